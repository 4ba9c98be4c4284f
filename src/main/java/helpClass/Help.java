package helpClass;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static state shared by the screens (the logged-in customer and the order being filled in),
 * plus small helpers: the device id sent as "identify", today's date, and the Gregorian to
 * Shamsi (Solar Hijri) conversion used to preselect the date spinners.
 */
public class Help {

    /** The app's versionCode, sent to CheckVersion. */
    public static int checkVersion = 1;

    // the logged-in customer
    public static String phone = "";
    public static String password = "";
    public static String name = "";
    /** Credit in toman, as the server sends it; fragments parse it as a number. */
    public static String amount = "0";

    /** Path of the file chosen for a print order; "" while none is chosen. */
    public static String fileUrl = "";

    // translation order (TranslatePropertyFragment -> TranslateSelectTranslatorFragment -> TranslateSendFragment)
    public static String TranslateIn = "";
    public static String TranslateInName = "";
    public static String TranslateOut = "";
    public static String TranslateOutName = "";
    public static String TranslateLang = "";
    public static String TranslateLangName = "";
    public static String TranslateSubject = "";
    public static String TranslateSubjectName = "";
    public static String TranslateNumberPage = "";
    public static String TranslateDate = "";
    public static String TranslatePrice = "";
    public static String TranslateSelectTranslator = "";
    /** Id of the translation request TranslateRequestShowFragment shows. */
    public static String TranslateShowId = "";

    // typing order (TypePropertyFragment -> TypeSelectTypistFragment -> TypeSendFragment)
    public static String TypeIn = "";
    public static String TypeLang = "";
    public static String TypeType = "";
    public static String TypeTypeName = "";
    public static String TypeNumberPage = "";
    public static String TypeDate = "";
    public static String TypePrice = "";
    public static String TypeSelectTypist = "";

    // print order (PrintPropertyFragment)
    public static String numberPage = "";
    public static String numberCopy = "";
    public static String paperSize = "";
    public static String paperJahat = "";
    public static String paperVajh = "";
    public static String paperHalat = "";
    public static String paperType = "";
    public static String serviceJanebi = "";
    public static String receiveDate = "";

    /** The device's Settings.Secure.ANDROID_ID. */
    public static String GetAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Today's Gregorian date as "yyyy/MM/dd" (Latin digits), the form MiladiToShamsi reads. */
    public static String getDateNow() {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
    }

    /**
     * Converts a Gregorian date "yyyy/MM/dd" to the Solar Hijri date "yyyy/MM/dd", zero-padded,
     * e.g. "2017/03/21" to "1396/01/01".
     */
    public static String MiladiToShamsi(String miladi) {
        String[] parts = miladi.split("/");
        int gy = Integer.parseInt(parts[0]);
        int gm = Integer.parseInt(parts[1]);
        int gd = Integer.parseInt(parts[2]);
        int[] j = gregorianToJalali(gy, gm, gd);
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    // ---- Solar Hijri arithmetic (Julian day numbers and the table of 33-year cycle breaks) ----

    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /** Returns {year, month, day} of the Solar Hijri date of the given Gregorian date. */
    static int[] gregorianToJalali(int gy, int gm, int gd) {
        int jdn = gregorianToJdn(gy, gm, gd);
        int jy = gy - 621;
        int[] cal = jalaliYearInfo(jy); // {leap, march}
        int farvardin1 = gregorianToJdn(gy, 3, cal[1]);
        int k = jdn - farvardin1;
        int jm, jd;
        if (k >= 0) {
            if (k <= 185) {
                // first six months have 31 days
                jm = 1 + k / 31;
                jd = k % 31 + 1;
                return new int[]{jy, jm, jd};
            }
            k -= 186;
        } else {
            // still in the previous Solar Hijri year
            jy -= 1;
            k += 179;
            if (cal[0] == 1) {
                // the previous year was a leap year: Esfand has 30 days
                k += 1;
            }
        }
        jm = 7 + k / 30;
        jd = k % 30 + 1;
        return new int[]{jy, jm, jd};
    }

    /**
     * For Solar Hijri year jy: {leap, march} where leap is the number of years since the last leap
     * year (0 = jy is a leap year) and march is the day of March (in Gregorian year jy + 621) on
     * which Farvardin 1 falls.
     */
    private static int[] jalaliYearInfo(int jy) {
        int gy = jy + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        if (jy < jp || jy >= BREAKS[BREAKS.length - 1]) {
            throw new IllegalArgumentException("Invalid Solar Hijri year " + jy);
        }
        int jump = 0;
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (jy < jm) {
                break;
            }
            leapJ = leapJ + (jump / 33) * 8 + (jump % 33) / 4;
            jp = jm;
        }
        int n = jy - jp;
        leapJ = leapJ + (n / 33) * 8 + ((n % 33) + 3) / 4;
        if ((jump % 33) == 4 && jump - n == 4) {
            leapJ += 1;
        }
        int leapG = gy / 4 - ((gy / 100 + 1) * 3) / 4 - 150;
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + ((jump + 4) / 33) * 33;
        }
        int leap = (((n + 1) % 33) - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    /** Julian day number of a Gregorian date. */
    private static int gregorianToJdn(int gy, int gm, int gd) {
        int d = ((gy + (gm - 8) / 6 + 100100) * 1461) / 4
                + (153 * ((gm + 9) % 12) + 2) / 5
                + gd - 34840408;
        d = d - (((gy + 100100 + (gm - 8) / 6) / 100) * 3) / 4 + 752;
        return d;
    }
}
