/*
 * Robolectric tests of the two ways to order a translation. One uploads a file and picks the
 * target language. The other enters a page count, chooses a translator from a list and sends.
 * Helpers drive the screens: choose answers the FilePicker launch with a file_path extra, spinner
 * sets a language by position, and toArabic and untilSend fill the property form. Several tests
 * leave a screen before the server answers, or leave the app right after a send. They check that
 * late replies leave no progress dialog showing and that a send still ends on the flow list.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collection;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Order a translation by upload, or from a chosen translator. */
public class TranslateOrderTest extends AppTestBase {
    /**
     * DONE begins with a space, and toast texts are compared exactly, so the space must stay.
     */
    static final String DONE = " ثبت درخواست شما با موفقیت انجام شده است";
    static final String CHOOSE_FILE = "لطفا فایل مورد نظر خود را انتخاب نمایید";
    static final String SAME_LANG = "زبان مبدا و مقصد نباید یکی باشد";

    /**
     * The added row gives a third translator who works only with Arabic, so untilSend's
     * Persian-to-English list still shows exactly two, while toArabic's list includes it.
     */
    @Override
    protected String extraData() {
        return "translator|09350000003|حمید نوری|10000|1.5|2|1.8|1|0|0|1,3|*|*"; // from or to Arabic only
    }

    @Test
    public void uploadedOrderIsConfirmedAndListed() throws Exception {
        MainActivity activity = loggedIn("300000");
        assertTrue(click(activity, R.id.insert) instanceof TranslateUploadFragment);
        // Next with no file chosen shows CHOOSE_FILE, and the order goes no further.
        click(activity, R.id.nextLevel);
        assertEquals(CHOOSE_FILE, ShadowToast.getTextOfLatestToast());

        choose(activity, file("contract.pdf", 3000).getPath());
        // Position 1 of the target spinner is the language the new order later shows as English;
        // the source spinner keeps its default.
        spinner(activity, R.id.translateOut, 1);
        click(activity, R.id.nextLevel);
        waitForToast(DONE);
        waitFor("flow list", () -> shown(activity) instanceof TranslateRequestFlowFragment);
        // The list is filled by a later reply, so the test waits for the card numbered 1 instead
        // of reading the layout at once.
        waitFor("the new order", () -> findText(mainLayout(activity), "شماره درخواست: 1") != null);
        View row = mainLayout(activity);
        assertNotNull(findText(row, "زبان مبدا: فارسی"));
        assertNotNull(findText(row, "زبان مقصد: انگلیسی"));
        assertNotNull(findText(row, "مرحله کاری: ثبت شده - در انتظار برآورد هزینه توسط دفتر"));
        assertHttps("TranslateConfirm.php");
    }

    /**
     * Left while the file goes up, then while its confirmation is on the way: the replies find the
     * screen gone. A confirmation answered once the user has left the app still moves on to the list.
     */
    @Test
    public void uploadLeftBeforeItsReplies() throws Exception {
        MainActivity activity = loggedIn("300000");
        click(activity, R.id.insert);
        choose(activity, file("contract.pdf", 3000).getPath());
        spinner(activity, R.id.translateOut, 1);
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.nextLevel)) instanceof TranslateUploadFragment);
        // The progress dialog closing marks the end of the first upload, so the next attempt
        // starts with no request in flight.
        waitFor("the upload's end", () -> !ShadowDialog.getLatestDialog().isShowing());

        click(activity, R.id.insert); // the chosen file is kept
        spinner(activity, R.id.translateOut, 1);
        shown(activity).getView().findViewById(R.id.nextLevel).performClick(); // the upload's reply waits for the looper
        // get(server, "uploads") yields the uploads the server has received. The loop polls every
        // 5 ms for up to 15 seconds until a second one arrives, and fails otherwise, so the screen
        // is left only once the confirmation step is pending.
        Collection<?> uploads = (Collection<?>) get(server, "uploads");
        for (long end = System.currentTimeMillis() + 15000; uploads.size() < 2; Thread.sleep(5))
            if (System.currentTimeMillis() > end) fail("no upload");
        assertTrue(leaveBeforeReply(activity, () -> waitFor("the confirmation sent",
                () -> !ShadowDialog.getLatestDialog().isShowing())) instanceof TranslateUploadFragment);
        assertTrue(shown(activity) instanceof HomeFragment);

        click(activity, R.id.insert);
        spinner(activity, R.id.translateOut, 1);
        leaveTheAppAfter(activity, () -> shown(activity).getView().findViewById(R.id.nextLevel).performClick());
        waitForToast(DONE);
        waitFor("flow list", () -> shown(activity) instanceof TranslateRequestFlowFragment);
    }

    /** The file checks run before anything is sent: size at most 12328960 bytes, a listed extension. */
    @Test
    public void uploadRefusesLargeFilesAndUnlistedExtensions() throws Exception {
        MainActivity activity = loggedIn("300000");
        click(activity, R.id.insert);
        // Each case is a file name, a size in bytes and the expected toast. 12328961 is one byte
        // over the limit and 12328960 exactly at it. The exe case expects its extension appended
        // to the message, and a name with no dot gets the bare message. The upper-case JPG passes
        // the extension check.
        String[][] cases = {
                {"big.pdf", "12328961", "حجم فایل شما نباید بیش از 10 مگ باشد"},
                {"setup.exe", "10", "نوع فایل خود را عوض کنید.exe"},
                {"noextension", "10", "نوع فایل خود را عوض کنید"},
                // both checks pass: the form's next check (default languages are equal) answers
                {"limit.pdf", "12328960", SAME_LANG},
                {"photo.JPG", "10", SAME_LANG},
                {"voice.mp3", "10", SAME_LANG}};
        for (String[] c : cases) {
            choose(activity, file(c[0], Integer.parseInt(c[1])).getPath());
            // The reset before each click keeps a toast from the previous case from satisfying the
            // assertion.
            ShadowToast.reset();
            click(activity, R.id.nextLevel);
            // The file name is the assertion message, so a failure names its case.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        // Every case stops at a check, so the upload screen is still the one shown.
        assertTrue(shown(activity) instanceof TranslateUploadFragment);
    }

    @Test
    public void chosenTranslatorOrderNeedsPagesAndAFile() {
        MainActivity activity = loggedIn("300000");
        assertTrue(menu(activity, R.id.menu_translate_property) instanceof TranslatePropertyFragment);
        // An empty page count is refused first, before any translator list is requested.
        click(activity, R.id.nextLevel);
        assertEquals("تعداد صفحهات شما باید بیش از یک برگ باشد", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof TranslatePropertyFragment);

        untilSend(activity, "علی رضایی");
        View send = shown(activity).getView();
        // 15000 per page times the 3 pages untilSend enters gives the 45000 estimate.
        assertNotNull(findText(send, "قیمت ترجمه هر برگ: 15000"));
        assertNotNull(findText(send, "کل مبلغ برآوردی: 45000 تومان"));
        ShadowToast.reset();
        // Send with no file chosen is refused with CHOOSE_FILE and stays on the send screen.
        click(activity, R.id.send);
        assertEquals(CHOOSE_FILE, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof TranslateSendFragment);
    }

    @Test
    public void chosenTranslatorOrderIsSentAndWaitsForDeposit() throws Exception {
        MainActivity activity = loggedIn("300000");
        menu(activity, R.id.menu_translate_property);
        // The file is picked on the upload screen reached through selectFile. It outlives the
        // screen change, so the send made after reopening the property menu has a file.
        assertTrue(click(activity, R.id.selectFile) instanceof TranslateUploadFragment);
        choose(activity, file("report.docx", 2000).getPath());

        menu(activity, R.id.menu_translate_property);
        untilSend(activity, "مریم احمدی");
        click(activity, R.id.send);
        waitForToast(DONE);
        waitFor("flow list", () -> shown(activity) instanceof TranslateRequestFlowFragment);
        waitFor("the new order", () -> findText(mainLayout(activity), "شماره درخواست: 1") != null);
        // An order from a chosen translator starts already priced and waiting for the deposit, so
        // its card offers the deposit button at once.
        assertNotNull(findText(mainLayout(activity), "مرحله کاری: برآورد هزینه انجام شد - در انتظار پیش پرداخت"));
        assertNotNull(findText(mainLayout(activity), "پرداخت پیش پرداخت"));
    }

    /**
     * The list of translators and the order, each left before its reply, leave no dialog behind. An
     * order sent just before the user leaves the app still moves on to the list.
     */
    @Test
    public void chosenTranslatorStepsLeftBeforeTheirReply() throws Exception {
        MainActivity activity = loggedIn("300000");
        menu(activity, R.id.menu_translate_property);
        assertTrue(leaveBeforeReply(activity, () -> toArabic(activity)) instanceof TranslateSelectTranslatorFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity) instanceof TranslatePropertyFragment);

        // The static path is set directly, so the send has a file without a trip through the
        // upload screen.
        TranslateUploadFragment.TranslateFileUrl = file("report.docx", 2000).getPath();
        toArabic(activity);
        waitFor("the translators", () -> findText(mainLayout(activity), "مریم احمدی") != null);
        // The card is the parent of the name text, and the choose button is searched within that
        // card only, so the other translator's button is never hit.
        clickText((View) findText(mainLayout(activity), "مریم احمدی").getParent(), "انتخاب");
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.send)) instanceof TranslateSendFragment);
        // Leaving the send screen brings the translator list back, and it must be filled again
        // before the same translator can be chosen.
        waitFor("the translators", () -> findText(mainLayout(activity), "مریم احمدی") != null);
        // Every dialog shown so far, not just the latest, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
        clickText((View) findText(mainLayout(activity), "مریم احمدی").getParent(), "انتخاب");
        leaveTheAppAfter(activity, () -> shown(activity).getView().findViewById(R.id.send).performClick());
        waitForToast(DONE);
        waitFor("flow list", () -> shown(activity) instanceof TranslateRequestFlowFragment);
    }

    /** Ratings of 1.8 and below show the lowest stars. */
    @Test
    public void lowRatingsShowTheLowestStars() {
        MainActivity activity = loggedIn("300000");
        menu(activity, R.id.menu_translate_property);
        toArabic(activity);
        waitFor("the low-rated translator", () -> findText(mainLayout(activity), "حمید نوری") != null);
        ViewGroup card = (ViewGroup) findText(mainLayout(activity), "حمید نوری").getParent();
        for (int i = 1; i <= 2; i++) { // the office's rating (1.8), the users' (1.5)
            // Child i of the card is a rating row whose first child is the star image, compared
            // through the resource id its drawable was created from.
            ImageView stars = (ImageView) ((ViewGroup) card.getChildAt(i)).getChildAt(0);
            assertEquals(R.drawable.star2, shadowOf(stars.getDrawable()).getCreatedFromResId());
        }
    }

    /** Property screen: 3 pages, Persian to Arabic, next. */
    private static void toArabic(Activity activity) {
        ((TextView) shown(activity).getView().findViewById(R.id.editTextNumberPage)).setText("3");
        spinner(activity, R.id.translateOut, 2);
        click(activity, R.id.nextLevel);
    }

    /** Property screen: 3 pages, Persian to English; both translators listed; picks one. */
    private static void untilSend(Activity activity, String translator) {
        ((TextView) shown(activity).getView().findViewById(R.id.editTextNumberPage)).setText("3");
        spinner(activity, R.id.translateOut, 1);
        assertTrue(click(activity, R.id.nextLevel) instanceof TranslateSelectTranslatorFragment);
        waitFor("two translators", () -> mainLayout(activity).getChildCount() == 4); // a card and a line each
        assertNotNull(findText(mainLayout(activity), "نام مترجم: مریم احمدی"));
        assertNotNull(findText(mainLayout(activity), "نام مترجم: علی رضایی"));
        // Cards and lines are scanned alike; only the card holding the name matches, and its
        // choose button is clicked.
        for (int i = 0; i < mainLayout(activity).getChildCount(); i++) {
            View card = mainLayout(activity).getChildAt(i);
            if (findText(card, translator) != null) {
                clickText(card, "انتخاب");
                break;
            }
        }
        assertTrue(shown(activity) instanceof TranslateSendFragment);
    }

    /** Browse on the upload screen, answered as FilePicker answers. */
    private static void choose(Activity activity, String path) {
        click(activity, R.id.browse);
        // Browse must have started FilePicker for a result, and the answer is delivered to that
        // same intent with RESULT_OK.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(helpClass.FilePicker.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", path));
        idle();
        // The path shown on screen proves the result was taken in.
        assertEquals(path, ((TextView) shown(activity).getView().findViewById(R.id.file_path)).getText().toString());
    }

    private static void spinner(Activity activity, int id, int position) {
        ((Spinner) shown(activity).getView().findViewById(id)).setSelection(position);
    }
}
