/*
 * Robolectric tests of the translation order screens. They cover the in-progress list with its
 * deposit, rest, approve and objection buttons, the archive, one order's details and the download
 * of its files. extraData adds eight pipe-separated orders for two customers, in states such as
 * deposit, rest, delivered and archive. Each order takes two layout children in a list. card finds
 * an order's card by its number text and button finds a button by trimmed label. Both return null
 * rather than fail, so tests can assert that a state hides a button.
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
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import helpClass.Help;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Translation orders in progress, the archive, and one order's details and files. */
public class TranslateRequestTest extends AppTestBase {
    static final String DEPOSIT = "پرداخت پیش پرداخت", REST = "پرداخت باقیمانده هزینه";
    static final String APPROVE = "تایید ترجمه", OBJECT = "اعتراض به ترجمه", DETAILS = "مشاهده جزئیات";
    static final String DEPOSIT_PAID = "پیش پرداخت از حساب شما کم شد ";

    @Override
    protected String extraData() {
        // Orders 201 to 206 belong to the customer the default login uses, and 211 and 212 to the
        // one shortCreditPaysNothing switches to. The state name decides which list shows an order
        // and which buttons it gets. For example, 205 and 206 appear only in the archive.
        return "translate|201|09120000001|09350000001|1|2|1|1|1|1403/02/01|1403/02/20 10:00:00|deposit|10|20000|||doc201.pdf|\n"
                + "translate|202|09120000001|09350000001|1|2|1|1|1|1403/02/02|1403/02/22 12:00:00|rest|10|20000|12|20000|manual.pdf|manual-en.docx\n"
                + "translate|203|09120000001|09350000002|1|2|1|1|1|1403/02/03|1403/02/25 09:00:00|delivered|5|15000|5|15000|story.txt|story-en.txt\n"
                + "translate|204|09120000001|09350000002|1|2|1|1|1|1403/02/04|1403/02/26 16:00:00|delivered|4|15000|4|15000|note.txt|note-en.txt\n"
                + "translate|205|09120000001|09350000002|2|1|1|1|1|1403/01/20|1403/01/30 10:00:00|archive|3|15000|3|15000|letter.pdf|letter-fa.pdf\n"
                + "translate|206|09120000001|-|3|1|1|1|1|1403/01/10|1403/01/15 10:00:00|archive|2|10000|2|10000|cv.doc|cv-fa.doc\n"
                + "translate|211|09120000002|09350000001|1|2|1|1|1|1403/02/05|1403/02/28 10:00:00|deposit|20|20000|||thesis.pdf|\n"
                + "translate|212|09120000002|09350000001|1|2|1|1|1|1403/02/06|1403/02/29 10:00:00|rest|10|20000|10|20000|memo.pdf|memo-en.pdf\n";
    }

    /**
     * Deposit of 201 (50% of 10 x 20000), tapped twice before the progress dialog covers the button:
     * the second workId 3 no longer matches the order's state and is refused, so the credit drops once.
     * Then the rest of 202 (12 x 20000 - 100000).
     */
    @Test
    public void depositAndRestArePaidFromCredit() {
        MainActivity activity = flowList("300000");
        waitFor("four orders", () -> mainLayout(activity).getChildCount() == 8); // a line and a card each
        assertRow(card(activity, "201"), "زبان مبدا: فارسی", "زبان مقصد: انگلیسی", "زمان تحویل: 1403/02/20 10:00:00",
                "مرحله کاری: برآورد هزینه انجام شد - در انتظار پیش پرداخت");
        assertNull(button(activity, "201", REST));
        assertNotNull(button(activity, "202", REST));
        assertNull(button(activity, "202", DEPOSIT));

        Button deposit = button(activity, "201", DEPOSIT);
        deposit.performClick();
        deposit.performClick();
        // waitForReplies lets both answers arrive. One toast and one deduction show that the
        // refused second request changed nothing: 300000 - 100000 = 200000.
        waitForReplies();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(DEPOSIT_PAID, ShadowToast.getTextOfLatestToast());
        assertEquals("اعتبار  200000 تومان", credit(activity));
        // The static Help.amount follows the new credit, as does the screen text.
        assertEquals("200000", Help.amount);
        assertRow(card(activity, "201"), "مرحله کاری: پیش پرداخت انجام شد - در حال ترجمه");

        button(activity, "202", REST).performClick();
        // The rest of 202 is 12 x 20000 = 240000 less the 100000 deposit, 140000, which leaves
        // 200000 - 140000 = 60000.
        waitForToast(" باقیمانده مبلغ از حساب شما کم شد ");
        assertEquals("اعتبار  60000 تومان", credit(activity));
        // The list reloads after the payment, so the card is looked up again rather than kept.
        waitFor("reloaded list", () -> card(activity, "202") != null);
        assertRow(card(activity, "202"), "مرحله کاری: ترجمه تحویل شد - در انتظار تایید مشتری");
        assertNotNull(button(activity, "202", APPROVE));
        assertHttps("TranslateListFlow.php");
        assertHttps("TranslateWorkRequest.php");
    }

    @Test
    public void shortCreditPaysNothing() {
        // Credit 5000 is below both amounts due. Switching Help's phone and password after login
        // makes the list request fetch the second customer's orders 211 and 212.
        MainActivity activity = loggedIn("5000");
        Help.phone = "09120000002";
        Help.password = "secret2";
        assertTrue(click(activity, R.id.list) instanceof TranslateRequestFlowFragment);
        waitFor("two orders", () -> mainLayout(activity).getChildCount() == 4);

        button(activity, "211", DEPOSIT).performClick();
        waitForToast("موجودی شما جهت پرداخت پیش پرداخت کافی نمی باشد");
        button(activity, "212", REST).performClick();
        waitForToast("موجودی شما جهت پرداخت باقی مانده هزینه کافی نمی باشد");
        assertEquals("اعتبار  5000 تومان", credit(activity));
        // Exactly two toasts and an unchanged credit show that neither refused payment was
        // applied.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNotNull(button(activity, "211", DEPOSIT)); // still waiting, same screen
    }

    @Test
    public void approveMovesToArchiveAndObjectionIsRecorded() {
        MainActivity activity = flowList("300000");
        waitFor("order 203", () -> card(activity, "203") != null);
        button(activity, "203", APPROVE).performClick();
        waitForToast("درخواست ترجمه به بخش  پایان یافته منتقل گردید، با تشکر از شما");
        // Approving moves 203 out of the in-progress list, so four orders become three and the
        // child count drops from 8 to 6.
        waitFor("three orders left", () -> mainLayout(activity).getChildCount() == 6);
        assertNull(card(activity, "203"));

        button(activity, "204", OBJECT).performClick();
        waitForToast("درخواست اعتراض به ترجمه ثبت گردید و از طرف مدیریت پیگیری خواهد شد");
        // An objection keeps 204 in the list, so after the reload the count stays at 6 and only
        // its state and buttons change.
        waitFor("reloaded list", () -> mainLayout(activity).getChildCount() == 6);
        assertRow(card(activity, "204"), "مرحله کاری: اعتراض مشتری ثبت شد - در حال بررسی توسط مدیریت");
        assertNull(button(activity, "204", APPROVE));

        back(activity);
        assertTrue(click(activity, R.id.archive) instanceof TranslateRequestArchiveFragment);
        waitFor("order 203 archived", () -> card(activity, "203") != null);
        assertRow(card(activity, "203"), "مرحله کاری: تایید شده - پایان کار");
    }

    @Test
    public void archiveListsFinishedOrders() {
        MainActivity activity = loggedIn("300000");
        assertTrue(click(activity, R.id.archive) instanceof TranslateRequestArchiveFragment);
        waitFor("two archived orders", () -> mainLayout(activity).getChildCount() == 4);
        assertRow(card(activity, "205"), "زبان مبدا: انگلیسی", "زبان مقصد: فارسی", "زمان تحویل: 1403/01/30 10:00:00",
                "مرحله کاری: تایید شده - پایان کار");
        assertRow(card(activity, "206"), "زبان مبدا: عربی", "زمان تحویل: 1403/01/15 10:00:00");
        assertNull(card(activity, "201"));
        assertHttps("TranslateListArchive.php");
    }

    @Test
    public void detailsOfAnArchivedOrderDownloadItsFiles() throws Exception {
        MainActivity activity = loggedIn("300000");
        click(activity, R.id.archive);
        waitFor("order 205", () -> card(activity, "205") != null);
        button(activity, "205", DETAILS).performClick();
        // idle runs the main looper, so the screen change from the click takes place before it is
        // checked.
        idle();
        // The click stores the order id in the static Help.TranslateShowId before the details
        // screen opens.
        assertEquals("205", Help.TranslateShowId);
        assertTrue(shown(activity) instanceof TranslateRequestShowFragment);
        waitFor("details", () -> findText(mainLayout(activity), "شماره درخواست: 205") != null);
        // 205 costs 3 pages x 15000 = 45000, and its deposit is half of that, 22500.
        assertRow(mainLayout(activity), "کیفیت: معمولی", "کل مبلغ قابل پرداخت: 45000", "مبلغ پیش پرداخت: 22500",
                "مرحله کاری: تایید شده - پایان کار");

        download(activity, "letter-fa.pdf", "Stand-in file letter-fa.pdf: translated text of request 205\n");
        download(activity, "letter.pdf", "Stand-in file letter.pdf: translation request 205\n");
        assertHttps("TranslateListShow.php");
        assertHttps("TranslateDownloadFile.php");
    }

    @Test
    public void translatedFileWaitsForTheRest() {
        MainActivity activity = flowList("300000");
        waitFor("order 202", () -> card(activity, "202") != null);
        button(activity, "202", DETAILS).performClick();
        idle();
        waitFor("details", () -> findText(mainLayout(activity), "شماره درخواست: 202") != null);
        // 202's remaining 140000 is unpaid, so its translated file is withheld: the name is absent
        // and only the source file has a button.
        assertRow(mainLayout(activity), "مبلغ باقی مانده: 140000", "وضعیت پرداخت: پرداخت نشده",
                "فایل ترجمه شده پس از پرداخت باقیمانده هزینه قابل دریافت است");
        assertNull(findText(mainLayout(activity), "manual-en.docx"));
        assertNotNull(button(mainLayout(activity), "manual.pdf"));
    }

    /**
     * The list, the archive, the details and a file download, each left before its reply: the reply
     * finds its screen gone and no progress dialog stays. A deposit answered once the user has left
     * the app still takes the list to its new state.
     */
    @Test
    public void screensLeftBeforeTheirReply() throws Exception {
        MainActivity activity = loggedIn("300000");
        // Each screen is left before its reply, and the progress dialog must be closed afterwards.
        // The archive is opened again between steps because leaving ends on the home screen.
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.list)) instanceof TranslateRequestFlowFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.archive)) instanceof TranslateRequestArchiveFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(activity, R.id.archive);
        waitFor("order 205", () -> card(activity, "205") != null);
        assertTrue(leaveBeforeReply(activity, () -> clickText(card(activity, "205"), DETAILS)) instanceof TranslateRequestShowFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(activity, R.id.archive);
        waitFor("order 205", () -> card(activity, "205") != null);
        clickText(card(activity, "205"), DETAILS);
        waitFor("its files", () -> findText(mainLayout(activity), "letter-fa.pdf") != null);
        assertTrue(leaveBeforeReply(activity, () -> clickText(mainLayout(activity), "letter-fa.pdf")) instanceof TranslateRequestShowFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(activity) instanceof HomeFragment);

        click(activity, R.id.list);
        waitFor("order 201", () -> card(activity, "201") != null);
        button(activity, "201", DEPOSIT).performClick();
        leaveTheApp(activity);
        waitForToast(DEPOSIT_PAID);
        // waitForReplies after the toast lets the list reload finish before the card's new state
        // is read.
        waitForReplies();
        assertRow(card(activity, "201"), "مرحله کاری: پیش پرداخت انجام شد - در حال ترجمه");
    }

    private void download(Activity activity, String name, String content) throws Exception {
        ShadowToast.reset();
        clickText(mainLayout(activity), name);
        // The expected path is the Files folder under the app's data directory on external
        // storage, and the toast must quote it exactly.
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/newsoft.helpdesk/Files/" + name);
        waitForToast("فایل در این آدرس ذخیره شده است: " + file.getPath());
        assertArrayEquals(content.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
        // The viewer intent is read from the application's shadow, not the activity's, so it is
        // found wherever it was started from in the app.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());
        assertEquals("application/pdf", view.getType());
    }

    private MainActivity flowList(String amount) {
        MainActivity activity = loggedIn(amount);
        assertTrue(click(activity, R.id.list) instanceof TranslateRequestFlowFragment);
        return activity;
    }

    /** The card of order id in the shown list, or null. */
    private static View card(Activity activity, String id) {
        // mainLayout is read again on each pass, so the scan follows the list as currently shown
        // even after a reload.
        for (int i = 0; i < mainLayout(activity).getChildCount(); i++) {
            View child = mainLayout(activity).getChildAt(i);
            if (findText(child, "شماره درخواست: " + id) != null) return child;
        }
        return null;
    }

    /** The button of order id labelled text, or null. */
    private static Button button(Activity activity, String id, String text) {
        // When the order is not shown, card gives null, and the search below returns null for a
        // null root because it is neither a Button nor a ViewGroup.
        return button(card(activity, id), text);
    }

    private static Button button(View root, String text) {
        // The search is depth-first: the root is tested first, then each child in order, and the
        // first match wins. Labels are trimmed before the exact comparison.
        if (root instanceof Button && ((Button) root).getText().toString().trim().equals(text)) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
    private static void assertRow(View row, String... texts) {
        // The text itself is the failure message, so a missing line is named in the failure.
        for (String text : texts) assertNotNull(text, findText(row, text));
    }
}
