/*
 * Drives the typing screens of MainActivity against the test server through the base class's
 * helpers, with the typing records that extraData adds for customer 09120000001: four open orders
 * (1 sabt, 2 and 3 ersal, 4 daryaft), two closed ones (5 archive, 6 laghv) and one more typist.
 * Each test logs in with a starting credit and moves through menus, clicks and back presses. It
 * then checks the shown fragment, the row texts, the toasts and the HTTPS calls, and for money and
 * ratings it also reads the server's maps directly. Lists load asynchronously, so waitFor polls
 * the main layout's child count. Each order row adds two children, so four open orders give 8.
 * toTypeSend and openFlow are the shared ways into the order form and the in-progress list.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import helpClass.Help;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Typing hub, order typing, typing in progress, typing archive. */
public class TypeTest extends AppTestBase {
    @Override
    protected String extraData() {
        // Type fields are
        // ID|PHONE|TYPIST|TYPE_IN|LANG|TYPE|PAGES|PAGES_FINAL|PAID|DATE|STATE|FILE|DONE_FILE. An
        // empty PAID lets the server charge pages × the typist's price, or final pages × price
        // from daryaft on. Order 3 has 200 final pages against 2 paid, which gives the remainder
        // that the receipt test expects to be refused. The typist line gives price 2000, customer
        // degree 1.5 over 3 votes and office degree 1.2. Its '*' lists accept any type-in,
        // language and type, so every order query lists this typist.
        return "type|1|09120000001|09360000001|1|1|1|2|||1403/01/10|sabt|t1.pdf|\n"
                + "type|2|09120000001|09360000001|1|1|1|2|4||1403/01/11|ersal|t2.pdf|done2.txt\n"
                + "type|3|09120000001|09360000002|1|1|1|2|200||1403/01/12|ersal|t3.pdf|done3.txt\n"
                + "type|4|09120000001|09360000001|1|1|1|3|3||1403/01/13|daryaft|t4.pdf|done4.txt\n"
                + "type|5|09120000001|09360000002|1|1|1|5|5||1403/01/01|archive|t5.pdf|done5.txt\n"
                + "type|6|09120000001|09360000001|1|1|1|1|0||1403/01/02|laghv|t6.pdf|\n"
                + "typist|09360000003|رضا نوری|2000|1.5|3|1.2|1|0|0|*|*|*";
    }

    @Test
    public void typingHubOpensItsScreens() {
        MainActivity a = loggedIn("300000");
        assertTrue(menu(a, R.id.menu_type) instanceof TypeManageFragment);
        assertTrue(click(a, R.id.insert) instanceof TypeUploadFragment);
        back(a);
        assertTrue(click(a, R.id.list) instanceof TypeRequestFlowFragment);
        waitFor("orders", () -> mainLayout(a).getChildCount() == 8);
        back(a);
        assertTrue(click(a, R.id.archive) instanceof TypeRequestArchiveFragment);
        waitFor("archive", () -> mainLayout(a).getChildCount() == 4);
        back(a);
        assertTrue(shown(a) instanceof TypeManageFragment);
        back(a);
        assertTrue(shown(a) instanceof HomeFragment);
    }

    @Test
    public void orderTypingChargesPagesTimesPrice() throws Exception {
        MainActivity a = loggedIn("300000");
        toTypeSend(a);
        // 6000 is the 2 pages entered in toTypeSend times a price of 3000 for the first listed
        // typist; the server charges pages × price when the order is sent.
        assertNotNull(findText(shown(a).getView(), "کل مبلغ قابل پرداخت: 6000 تومان"));
        leaveTheAppAfter(a, () -> click(a, R.id.send)); // the order goes on though the customer leaves the app
        waitForToast(" ثبت درخواست شما با موفقیت انجام شده است");
        assertTrue(shown(a) instanceof TypeRequestFlowFragment);
        // The server numbers a new order as the highest existing id plus one, so it follows the
        // seeded 6 as 7.
        waitFor("new order listed", () -> findText(mainLayout(a), "شماره درخواست: 7") != null);
        assertNotNull(findText(row(a, "شماره درخواست: 7"), "نام تایپیست: زهرا کریمی"));
        // 300000 − 6000: the charge is deducted at order time, not at receipt.
        assertEquals("اعتبار  294000 تومان", credit(a));
        assertHttps("TypeListTypist.php");
        assertHttps("TypeSendRequest.php");
    }

    @Test
    public void poorCustomerCannotOrderTyping() throws Exception {
        MainActivity a = loggedIn("5000");
        Help.phone = "09120000002";
        Help.password = "secret2";
        toTypeSend(a);
        click(a, R.id.send);
        // The server answers noMoney when the credit is below pages × price, so nothing is charged
        // and the form stays open.
        waitForToast("موجودی شما جهت پرداخت هزینه تایپ کافی نمی باشد");
        assertTrue(shown(a) instanceof TypeSendFragment);
        assertEquals("اعتبار  5000 تومان", credit(a));
    }

    /** TypeUploadFragment: no file, over 12328960 bytes, unknown extension; the limit itself passes. */
    @Test
    public void uploadChecksSizeAndExtension() throws Exception {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_type);
        Fragment upload = click(a, R.id.insert);
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("لطفا فایل مورد نظر خود را انتخاب نمایید"));
        // One byte over 12328960, the size that passes below.
        pick(upload, file("big.pdf", 12328961));
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("حجم فایل شما نباید بیش از 10 مگ باشد"));
        pick(upload, file("tool.exe", 10));
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("نوع فایل خود را عوض کنید.exe"));
        assertTrue(shown(a) instanceof TypeUploadFragment);
        // An upper-case extension at exactly the size limit passes, so the extension check ignores
        // case.
        pick(upload, file("photo.JPG", 12328960));
        assertTrue(click(a, R.id.nextLevel) instanceof TypePropertyFragment);
    }

    @Test
    public void typingInProgressAnnouncesReceipt() {
        MainActivity a = openFlow();
        // A sabt order offers cancelling but not announcing receipt; only ersal orders do.
        assertNotNull(findText(row(a, "شماره درخواست: 1"), "لغو درخواست"));
        assertNull(findText(row(a, "شماره درخواست: 1"), "اعلام دریافت"));
        assertHttps("TypeListFlow.php");
        assertNotNull(findText(row(a, "شماره درخواست: 4"), "دانلود فایل انجام شده"));
        // Order 3 owes 200 × price − the 2 × price already paid, which is more than the 300000
        // credit, so the server refuses with noMoney.
        clickText(row(a, "شماره درخواست: 3"), "اعلام دریافت");
        waitForToast("موجودی شما جهت پرداخت مابفی هزینه تایپ کم می باشد");
        // Taken after the refused receipt, so the reload checked below can only come from order
        // 2's receipt.
        Fragment before = shown(a);
        // Order 2 owes only (4 − 2) × price, so the server charges it and moves the order to
        // daryaft, where the row shows the confirm button.
        clickText(row(a, "شماره درخواست: 2"), "اعلام دریافت");
        waitForToast("تایید دریافت شما انجام شد");
        waitFor("reload", () -> shown(a) != before && mainLayout(a).getChildCount() == 8);
        assertNotNull(findText(row(a, "شماره درخواست: 2"), "دریافت شده - در انتظار تایید"));
        assertNotNull(findText(row(a, "شماره درخواست: 2"), "تایید دریافت"));
        assertHttps("TypeReceiveRequest.php");
    }

    @Test
    public void cancelInSabtRefundsThePrice() throws Exception {
        MainActivity a = openFlow();
        Fragment before = shown(a);
        leaveTheAppAfter(a, () -> clickText(row(a, "شماره درخواست: 1"), "لغو درخواست")); // and the customer leaves the app
        waitForToast(" لغو درخواست شما انجام شد");
        // The refund is the order's paid amount: with PAID empty that is 2 pages × price, and the
        // expected 306000 gives 6000. The server refunds only from the sabt state.
        assertTrue(credit(a), credit(a).startsWith("اعتبار  306000"));
        // Reads the server's own customer record as well, so a credit shown only on screen would
        // not pass.
        assertEquals(306000L, get(((Map<?, ?>) get(server, "customers")).get(PHONE), "credit"));
        // With order 1 cancelled, three open orders remain, which gives six children.
        waitFor("reload", () -> shown(a) != before && mainLayout(a).getChildCount() == 6);
        assertNull(findText(mainLayout(a), "شماره درخواست: 1"));
        assertHttps("TypeLaghvRequest.php");
    }

    @Test
    public void confirmSendsTheRating() throws Exception {
        MainActivity a = openFlow();
        clickText(row(a, "شماره درخواست: 4"), "تایید دریافت");
        View popup = popup(a);
        popup.findViewById(R.id.star2).performClick();
        ((EditText) popup.findViewById(R.id.DegreeCustomer)).setText("دیر تحویل شد");
        popup.findViewById(R.id.confirm).performClick();
        waitForToast("تایید دریافت شما انجام شد");
        Object typist = ((Map<?, ?>) get(server, "typists")).get("09360000001");
        // The server's rating keeps a running mean, (degree × votes + r) / (votes + 1). With 4.6
        // over 20 votes and the second star as r = 2, that is 94 / 21 ≈ 4.476.
        assertEquals((4.6 * 20 + 2) / 21, (Double) get(typist, "degree"), 1e-9);
        // The typings map has Integer keys, so 4 is autoboxed to match.
        Object order = ((Map<?, ?>) get(server, "typings")).get(4);
        assertEquals("archive", get(order, "state"));
        assertEquals("دیر تحویل شد", get(order, "degreeText"));
        assertHttps("TypeTaidRequest.php");
    }

    @Test
    public void downloadWritesTheResultAndOpensIt() throws Exception {
        MainActivity a = openFlow();
        clickText(row(a, "شماره درخواست: 4"), "دانلود فایل انجام شده");
        Intent[] view = new Intent[1];
        // The one-element array lets the lambda keep the started intent; waitFor repeats until
        // some activity start has been recorded.
        waitFor("ACTION_VIEW", () -> (view[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        File out = new File(Environment.getExternalStorageDirectory(), "Android/data/newsoft.helpdesk/Files/done4.txt");
        // When done4.txt is missing from the server's data folder, the server generates this text
        // for order 4's result file, and the test expects it byte for byte in UTF-8.
        assertEquals("Stand-in file done4.txt: typed result of request 4\n",
                new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals(Uri.fromFile(out), view[0].getData());
        assertHttps("TypeDownloadNameFileRequest.php");
        assertHttps("TypeDownloadAnjamRequest.php");
    }

    @Test
    public void archiveListsFinishedAndCancelledOrders() {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_type);
        click(a, R.id.archive);
        // Only orders 5 (archive) and 6 (laghv) count as archived, which gives four children.
        waitFor("two archived orders", () -> mainLayout(a).getChildCount() == 4);
        assertNotNull(findText(row(a, "شماره درخواست: 5"), "آخرین وضعیت: تایید شده - پایان کار"));
        assertNotNull(findText(row(a, "شماره درخواست: 5"), "نام تایپیست: حسن محمدی"));
        assertNotNull(findText(row(a, "شماره درخواست: 6"), "آخرین وضعیت: لغو شده"));
    }

    /** Leaving the order, the typists, the archive or the list (also while a cancel is pending) before the reply. */
    @Test
    public void screensLeftBeforeTheirReply() throws Exception {
        MainActivity a = loggedIn("300000");
        toTypeSend(a);
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.send)) instanceof TypeSendFragment);
        back(a);
        ((EditText) shown(a).getView().findViewById(R.id.editTextNumberPage)).setText("2");
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.nextLevel)) instanceof TypeSelectTypistFragment);
        menu(a, R.id.menu_type);
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.archive)) instanceof TypeRequestArchiveFragment);
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.list)) instanceof TypeRequestFlowFragment);
        click(a, R.id.list);
        // Ten children means five open orders: the four seeded ones and number 7, which the send
        // left before its reply still created on the server.
        waitFor("five orders, one just sent", () -> mainLayout(a).getChildCount() == 10);
        assertTrue(leaveBeforeReply(a, () -> clickText(row(a, "شماره درخواست: 1"), "لغو درخواست")) instanceof TypeRequestFlowFragment);
        assertTrue(shown(a) instanceof TypeManageFragment);
        // Whatever dialogs these screens opened, none may still be showing after its screen was
        // left.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    /** Hub → upload a file → form (empty and too large page counts first, then 2 pages) → three typists → choose the first. */
    private void toTypeSend(MainActivity a) throws Exception {
        menu(a, R.id.menu_type);
        pick(click(a, R.id.insert), file("notes.pdf", 100));
        assertTrue(click(a, R.id.nextLevel) instanceof TypePropertyFragment);
        // Nothing has been typed in the page count yet, so the first toast comes from an empty
        // count.
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("تعداد صفحهات شما باید بیش از یک برگ باشد"));
        ((EditText) shown(a).getView().findViewById(R.id.editTextNumberPage)).setText("99999999999");
        assertTrue(click(a, R.id.nextLevel) instanceof TypePropertyFragment);
        assertEquals(2, ShadowToast.shownToastCount());
        ((EditText) shown(a).getView().findViewById(R.id.editTextNumberPage)).setText("2");
        assertTrue(click(a, R.id.nextLevel) instanceof TypeSelectTypistFragment);
        // Three typists fit this order, two views each.
        waitFor("three typists", () -> mainLayout(a).getChildCount() == 6);
        View low = row(a, "نام تایپیست: رضا نوری"); // rated 1.2 by the office, 1.5 by customers: the fewest stars
        assertEquals(R.drawable.star2, stars(low, "امتیاز از نظر مدیریت"));
        assertEquals(R.drawable.star2, stars(low, "امتیاز از نظر کاربران"));
        assertNotNull(findText(mainLayout(a), "نام تایپیست: حسن محمدی"));
        // Chooses the first listed typist, whose price the 6000 total in
        // orderTypingChargesPagesTimesPrice depends on.
        clickText(mainLayout(a).getChildAt(0), "انتخاب");
        assertTrue(shown(a) instanceof TypeSendFragment);
    }

    /** The star image shown beside the rating label in a typist's card. */
    private static int stars(View card, String label) {
        // The card puts the star image as the first child of the group that holds the label's text
        // view.
        ImageView image = (ImageView) ((ViewGroup) findText(card, label).getParent()).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the in-progress list and waits until the four seeded open orders, 1 to 4, are shown.
     */
    private MainActivity openFlow() {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_type);
        click(a, R.id.list);
        waitFor("four orders", () -> mainLayout(a).getChildCount() == 8);
        return a;
    }
}
