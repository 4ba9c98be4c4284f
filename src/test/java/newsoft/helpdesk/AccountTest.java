/*
 * Exercises the activities a customer meets before the main screen, each built with Robolectric
 * and run against the test web service. Fields and buttons are driven through their views, and
 * started activities are read from the shadow's queue. Outcomes are checked in Help, the UserInfo
 * preferences, toasts and downloaded files. Several tests end with assertHttps, which fails unless
 * the named service received its requests only over https.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import helpClass.Help;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Entry screen, log in, register, forgotten password, update, back from the bank. */
public class AccountTest extends AppTestBase {
    static final String BAD_PHONE = "شماره موبایل خود را درست وارد نمایید";
    static final String UNKNOWN = "این شماره موبایل  در سیستم ثبت نگردیده است";

    @Override
    protected String extraData() {
        // A payment row for the seeded phone, added to the service's data for these tests.
        return "payment|09120000001|20000|1403/01/15|افزایش اعتبار\n";
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then runs the main looper, so work the click posted has happened before the test
     * goes on.
     */
    private static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls give successive
     * starts. A null intent fails the test.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next.getComponent().getClassName();
    }

    /**
     * Mode 0 is MODE_PRIVATE, the same preferences file the app writes the login into.
     */
    private static SharedPreferences userInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
    }

    /**
     * The folder under external storage where the app saves its downloads.
     */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory() + "/Android/data/newsoft.helpdesk/Files/" + name);
    }

    /** Entry screen: the three buttons open their screens; back shows the exit popup, "no" closes it. */
    @Test
    public void entryButtonsAndExitPopup() {
        MainActivityLoginRegister activity = Robolectric.buildActivity(MainActivityLoginRegister.class).setup().get();
        press(activity, R.id.btnEnter);
        assertEquals(MainActivityLogin.class.getName(), started(activity));
        press(activity, R.id.btnRegister);
        assertEquals(MainActivityRegister.class.getName(), started(activity));
        press(activity, R.id.btnForgetPass);
        assertEquals(MainActivityForgetPass.class.getName(), started(activity));
        // The entry activity finishes once it has opened another screen.
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(MainActivityLoginRegister.class).setup().get();
        // Back is sent as a down event followed by an up event, as a real key press arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no exit popup", popup);
        assertTrue(popup.isShowing());
        assertNotNull(findText(popup.getContentView(), "آیا شما می خواهید از برنامه خارج شوید؟"));
        // Choosing "no" closes the popup, and the activity keeps running.
        clickText(popup.getContentView(), "خیر");
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** Log in: a wrong password is refused, the right one opens the main screen and is remembered. */
    @Test
    public void logInWrongThenRightPassword() {
        MainActivityLogin activity = Robolectric.buildActivity(MainActivityLogin.class).setup().get();
        type(activity, R.id.editTextPhone, PHONE);
        type(activity, R.id.editTextPass, "secret9");
        press(activity, R.id.btnEnter);
        waitForToast("شماره موبایل و یا رمز عبور شما اشتباه می باشد");
        // A refused login must start no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.editTextPass, PASSWORD);
        press(activity, R.id.btnEnter);
        // The login reply arrives asynchronously, and the activity finishing marks the switch to
        // MainActivity.
        waitFor("main screen", activity::isFinishing);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals(PASSWORD, Help.password);
        // Help.amount comes from the login reply.
        assertEquals("320000", Help.amount);
        assertEquals(PHONE, userInfo().getString("phone", null));
        assertEquals(PASSWORD, userInfo().getString("password", null));
    }

    /** Register: form mistakes, a new customer, then the same phone again. */
    @Test
    public void registerNewThenSamePhone() {
        MainActivityRegister activity = Robolectric.buildActivity(MainActivityRegister.class).setup().get();
        type(activity, R.id.editTextName, "مشتری تازه");
        // Seven digits, so the form is refused locally as a bad phone number.
        type(activity, R.id.editTextPhone, "0912333");
        type(activity, R.id.editTextPass, "newpass1");
        type(activity, R.id.editTextPass2, "newpass1");
        ((android.widget.CheckBox) activity.findViewById(R.id.itemCheck)).setChecked(true);
        press(activity, R.id.btnRegister);
        assertTrue(ShadowToast.showedToast(BAD_PHONE));
        type(activity, R.id.editTextPhone, "09123330000");
        // Valid phone but a mismatched repeat password, so the mismatch toast shows.
        type(activity, R.id.editTextPass2, "newpass2");
        press(activity, R.id.btnRegister);
        assertTrue(ShadowToast.showedToast("رمز عبور انتخابی شما با هم یکسان نمی باشند"));

        type(activity, R.id.editTextPass2, "newpass1");
        // All fields are valid, so the customer is registered and moved to the main screen, with
        // phone and password saved.
        press(activity, R.id.btnRegister);
        waitForToast("شما با موفقیت در سیستم ثبت شده اید");
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("09123330000", Help.phone);
        assertEquals("09123330000", userInfo().getString("phone", null));
        assertEquals("newpass1", userInfo().getString("password", null));

        // The same phone from a fresh screen: the service refuses it, nothing starts and the
        // screen stays open.
        MainActivityRegister again = Robolectric.buildActivity(MainActivityRegister.class).setup().get();
        type(again, R.id.editTextName, "دیگری");
        type(again, R.id.editTextPhone, "09123330000");
        type(again, R.id.editTextPass, "otherpass");
        type(again, R.id.editTextPass2, "otherpass");
        ((android.widget.CheckBox) again.findViewById(R.id.itemCheck)).setChecked(true);
        press(again, R.id.btnRegister);
        waitForToast("این شماره موبایل قبلا در سیستم ثبت گردیده است");
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
        assertHttps("CustomerInsert.php");
    }

    /** Register: the rules PDF is written to the app's files folder and opened. */
    @Test
    public void readTheRulesPdf() throws Exception {
        MainActivityRegister activity = Robolectric.buildActivity(MainActivityRegister.class).setup().get();
        press(activity, R.id.showLaw);
        File law = downloaded("law.pdf");
        // The PDF is fetched first, and the viewer intent starts only once the file is written,
        // hence the wait.
        waitFor("rules viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Compared byte for byte with the copy that startServer gave the service.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/law.pdf")), Files.readAllBytes(law.toPath()));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(law), view.getData());

        // no app can show it: the customer is told
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(activity, R.id.showLaw);
        waitForToast("در دریافت فایل شما مشکلی به وجود آمده است");
    }

    /** Forgotten password: SMS code sent; a wrong code and an unknown phone are refused; the right code sets the password. */
    @Test
    public void forgottenPasswordBySmsCode() {
        MainActivityForgetPass activity = Robolectric.buildActivity(MainActivityForgetPass.class).setup().get();
        type(activity, R.id.editTextPhone, PHONE);
        press(activity, R.id.btnEnter);
        waitForToast("پیامک برای شما ارسال گردیده لطفا منتظر بمانید");
        // The service records the code it sent, so the test can read it back.
        String code = server.smsCode(PHONE);
        assertNotNull(code);

        // A code of zeros is refused as wrong.
        type(activity, R.id.editTextCode, "000000");
        type(activity, R.id.editTextPass, "newpass1");
        type(activity, R.id.editTextPass2, "newpass1");
        press(activity, R.id.btnChangePass);
        waitForToast("کد وارد شده اشتباه می باشد");
        // With an unknown phone, the unknown-number toast shows instead.
        type(activity, R.id.editTextPhone, "09129999999");
        press(activity, R.id.btnChangePass);
        waitForToast(UNKNOWN);
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.editTextPhone, PHONE);
        // With the right phone and code, the new password is set, saved and used to log in.
        type(activity, R.id.editTextCode, code);
        press(activity, R.id.btnChangePass);
        waitForToast("رمز شما با موفقیت تغییر پیدا کرد");
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("newpass1", Help.password);
        assertEquals("320000", Help.amount);
        assertEquals("newpass1", userInfo().getString("password", null));
        assertHttps("CustomerForgetPassSendSms.php");
        assertHttps("CustomerForgetPass.php");
    }

    /** Update: the downloaded package is opened only when signed like the app, else deleted. */
    @Test
    public void updateTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        File apk = downloaded("update.apk");
        MainActivityUpdateProgram activity = Robolectric.buildActivity(MainActivityUpdateProgram.class).setup().get();
        // the stand-in's file is no package: refused and removed
        press(activity, R.id.btnUpdate);
        waitForToast("در دریافت فایل شما مشکلی به وجود آمده است");
        // A file that does not read as a package is deleted, and no installer starts.
        assertFalse(apk.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a package of this app with the installed signature: kept and opened
        Signature[] sig = {new Signature("0a1b2c3d")};
        PackageManager pm = app.getPackageManager();
        // Gives the installed app a signature, then makes the downloaded file read as this app's
        // package with the same signature, the case the app accepts.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = sig;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = sig;
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
        press(activity, R.id.btnUpdate);
        waitFor("installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The accepted file stays on disk and is opened with the package-archive MIME type.
        assertTrue(apk.length() > 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Uri.fromFile(apk), view.getData());
    }

    /** Back from the bank: the bank's deep link refreshes the credit; another device goes to the entry screen. */
    @Test
    public void backFromTheBank() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("helpdesk://returnbank"));
        assertEquals(MainActivityReturnBank.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The static login state the return screen sends to check the customer with the service.
        Help.phone = PHONE;
        Help.password = PASSWORD;
        Help.amount = "300000";
        MainActivityReturnBank activity = Robolectric.buildActivity(MainActivityReturnBank.class, link).setup().get();
        waitFor("main screen", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The label shows 320000 although Help.amount was set to 300000 above, so the return
        // screen has fetched the credit from the service.
        assertEquals("اعتبار  320000 تومان", ((TextView) main.findViewById(R.id.customerCredit)).getText().toString());

        // startServer set ANDROID_ID to device-1. A different id makes this check send the
        // customer to the entry screen instead.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        MainActivityReturnBank other = Robolectric.buildActivity(MainActivityReturnBank.class, link).setup().get();
        waitFor("entry screen", other::isFinishing);
        assertEquals(MainActivityLoginRegister.class.getName(), started(other));
        assertHttps("CustomerCheckIdentify.php");
    }
}
