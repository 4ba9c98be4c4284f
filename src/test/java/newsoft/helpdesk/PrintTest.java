/*
 * Covers the print screens for a logged-in customer: ordering from an uploaded file through the
 * property form, the list of orders in progress with receipt and cancel, and the archive.
 * extraData() seeds five orders for the first customer. The three in sabt or ersal fill the
 * progress list, and the two in archive and laghv fill the archive. Each listed order adds a
 * divider and a card, so a layout's child count is twice its orders. Tests read the credit shown
 * on the main screen and, after a receipt, the order stored by the server.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import helpClass.Help;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Print hub, order printing, printing in progress, print archive. */
public class PrintTest extends AppTestBase {
    @Override
    protected String extraData() {
        // Orders 1 to 3, in sabt, sabt and ersal, make up the progress list, and orders 4 and 5
        // make up the archive. The credit or cash field decides whether a cancel refunds anything.
        return "print|1|09120000001|2|1|1|1|1|1|1|1||credit|1403/02/01|1403/02/05|sabt|p1.pdf\n"
                + "print|2|09120000001|3|1|1|1|1|2|1|2||cash|1403/02/02|1403/02/06|sabt|p2.pdf\n"
                + "print|3|09120000001|1|2|1|1|1|1|1|1||credit|1403/02/03|1403/02/07|ersal|p3.pdf\n"
                + "print|4|09120000001|5|1|1|1|1|2|1|1||credit|1403/01/01|1403/01/03|archive|p4.pdf\n"
                + "print|5|09120000001|4|1|1|1|1|2|1|1||cash|1403/01/02|1403/01/04|laghv|p5.pdf";
    }

    @Test
    public void printHubOpensItsScreens() {
        MainActivity a = loggedIn("300000");
        assertTrue(menu(a, R.id.menu_print) instanceof PrintManageFragment);
        assertTrue(click(a, R.id.insert) instanceof PrintUploadFragment);
        menu(a, R.id.menu_print);
        assertTrue(click(a, R.id.list) instanceof PrintRequestFlowFragment);
        // Six children are three orders, each a divider and a card.
        waitFor("orders", () -> mainLayout(a).getChildCount() == 6);
        back(a);
        assertTrue(click(a, R.id.archive) instanceof PrintRequestArchiveFragment);
        // Four children are the two orders in archive and laghv.
        waitFor("archive", () -> mainLayout(a).getChildCount() == 4);
        back(a);
        assertTrue(shown(a) instanceof PrintManageFragment);
        back(a);
        assertTrue(shown(a) instanceof HomeFragment);
    }

    /** 3 pages, 2 copies, black and white (500 a page), binding (5000 a copy): 2 x (3 x 500 + 5000). */
    @Test
    public void orderPrintingPaysFromCredit() throws Exception {
        MainActivity a = loggedIn("300000");
        fillPrintForm(a);
        // The click runs and then the app is left. The success toast and the new credit must still
        // arrive.
        leaveTheAppAfter(a, () -> click(a, R.id.nextLevel)); // the order goes on though the customer leaves the app
        waitForToast("درخواست شما با موفقیت ثبت شد");
        // 300000 - 2 x (3 x 500 + 5000) = 300000 - 13000 = 287000.
        assertEquals("اعتبار  287000 تومان", credit(a));
        assertTrue(shown(a) instanceof PrintRequestFlowFragment);
        waitFor("new order listed", () -> findText(mainLayout(a), "هزینه چاپ: 13000") != null);
        // row() finds the card that holds the cost, so the service and copy count are checked on
        // the new order's own card.
        assertNotNull(findText(row(a, "هزینه چاپ: 13000"), "خدمات جانبی: صحافی"));
        assertNotNull(findText(row(a, "هزینه چاپ: 13000"), "تعداد کپی: 2"));
        assertHttps("PrintSendRequest.php");
    }

    @Test
    public void poorCustomerCannotOrderPrinting() throws Exception {
        MainActivity a = loggedIn("5000");
        // Switched after login, so the order goes out for the customer holding only 5000, below
        // the 13000 cost.
        Help.phone = "09120000002";
        Help.password = "secret2";
        fillPrintForm(a);
        click(a, R.id.nextLevel);
        waitForToast("موجودی شما جهت پرداخت هزینه چاپ کافی نمی باشد");
        // The refused order keeps the form open and leaves the credit unchanged.
        assertTrue(shown(a) instanceof PrintPropertyFragment);
        assertEquals("اعتبار  5000 تومان", credit(a));
    }

    /** PrintUploadFragment: no file, over 12328960 bytes, unknown extension; the limit itself passes. */
    @Test
    public void uploadChecksSizeAndExtension() throws Exception {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_print);
        Fragment upload = click(a, R.id.insert);
        // Pressing next with no file picked is refused before any size or type check.
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("لطفا فایل مورد نظر خود را انتخاب نمایید"));
        // One byte over 12328960 is refused; the limit itself passes at the end.
        pick(upload, file("big.pdf", 12328961));
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("حجم فایل شما نباید بیش از 10 مگ باشد"));
        pick(upload, file("tool.exe", 10));
        click(a, R.id.nextLevel);
        // The type toast ends with the rejected extension, here .exe.
        assertTrue(ShadowToast.showedToast("نوع فایل خود را عوض کنید.exe"));
        assertTrue(shown(a) instanceof PrintUploadFragment);
        // An upper-case JPG at exactly the limit passes both checks, so the extension check
        // ignores case.
        pick(upload, file("photo.JPG", 12328960));
        assertTrue(click(a, R.id.nextLevel) instanceof PrintPropertyFragment);
    }

    /** Printing in progress and the rating given at receipt: the ready order gets rating 3 and leaves the list. */
    @Test
    public void receiptWithRatingArchivesTheOrder() throws Exception {
        MainActivity a = openFlow();
        // Order 1 is still in sabt: it offers a cancel but no receipt button.
        assertNotNull(findText(row(a, "تاریخ ثبت سفارش: 1403/02/01"), "لغو درخواست"));
        assertNull(findText(row(a, "تاریخ ثبت سفارش: 1403/02/01"), "اعلام دریافت"));
        assertNotNull(findText(row(a, "تاریخ ثبت سفارش: 1403/02/03"), "آخرین وضعیت: چاپ شده - آماده تحویل"));
        // Kept so the reload can be told apart, since afterwards a different fragment instance is
        // shown.
        Fragment before = shown(a);
        clickText(row(a, "تاریخ ثبت سفارش: 1403/02/03"), "اعلام دریافت");
        View popup = popup(a);
        // The third star gives rating 3, which is checked below on the server's stored order.
        popup.findViewById(R.id.star3).performClick();
        ((EditText) popup.findViewById(R.id.DegreeCustomer)).setText("خوب بود");
        popup.findViewById(R.id.confirm).performClick();
        waitForToast("تایید دریافت شما انجام شد");
        // Two orders remain once the ersal order is archived, giving 4 children.
        waitFor("reload", () -> shown(a) != before && mainLayout(a).getChildCount() == 4);
        assertNull(findText(mainLayout(a), "تاریخ ثبت سفارش: 1403/02/03"));
        // The server's prints map is keyed by order id; 3 is the order just received.
        Object order = ((Map<?, ?>) get(server, "prints")).get(3);
        assertEquals(3, get(order, "rating"));
        assertEquals("archive", get(order, "state"));
        assertHttps("PrintListFlow.php");
        assertHttps("PrintReceiveRequest.php");
    }

    /** Cancel in sabt: a cash order gives nothing back, a credit-paid one refunds its amount. */
    @Test
    public void cancelRefundsOnlyCreditPaidOrders() throws Exception {
        MainActivity a = openFlow();
        Fragment first = shown(a);
        clickText(row(a, "تاریخ ثبت سفارش: 1403/02/02"), "لغو درخواست");
        // The leading space is part of the toast text.
        waitForToast(" لغو درخواست شما انجام شد");
        // Order 2 was paid in cash, so the credit stays at 300000.
        assertEquals("اعتبار  300000 تومان", credit(a));
        waitFor("reload", () -> shown(a) != first && mainLayout(a).getChildCount() == 4);
        Fragment second = shown(a);
        // Cancels the credit-paid order 1 while the app is left; the refund and the reload must
        // still happen.
        leaveTheAppAfter(a, () -> clickText(row(a, "تاریخ ثبت سفارش: 1403/02/01"), "لغو درخواست")); // and the customer leaves the app
        // 300000 + 4000 refunded = 304000. Matched by prefix because more text follows the amount.
        waitFor("refund", () -> credit(a).startsWith("اعتبار  304000"));
        // One order is left, giving 2 children.
        waitFor("reload", () -> shown(a) != second && mainLayout(a).getChildCount() == 2);
        assertHttps("PrintLaghvRequest.php");
    }

    @Test
    public void archiveListsDeliveredAndCancelledOrders() {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_print);
        click(a, R.id.archive);
        waitFor("two archived orders", () -> mainLayout(a).getChildCount() == 4);
        View delivered = row(a, "تاریخ ثبت سفارش: 1403/01/01");
        assertNotNull(findText(delivered, "آخرین وضعیت: تحویل شده - پایان کار"));
        assertNotNull(findText(delivered, "نحوه پرداخت هزینه: پرداخت از اعتبار"));
        View cancelled = row(a, "تاریخ ثبت سفارش: 1403/01/02");
        assertNotNull(findText(cancelled, "آخرین وضعیت: لغو شده"));
        assertNotNull(findText(cancelled, "نحوه پرداخت هزینه: پرداخت نقدی در دفتر"));
        assertHttps("PrintListArchive.php");
    }

    /** Leaving the archive, the list (also while a cancel is pending) or the order form before the reply. */
    @Test
    public void screensLeftBeforeTheirReply() throws Exception {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_print);
        // Both lists return their own fragment when left before the reply. The list is then opened
        // fully to test a pending cancel.
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.archive)) instanceof PrintRequestArchiveFragment);
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.list)) instanceof PrintRequestFlowFragment);
        click(a, R.id.list);
        waitFor("three orders", () -> mainLayout(a).getChildCount() == 6);
        // Leaving while the cancel is pending drops its reply and returns to the print hub.
        assertTrue(leaveBeforeReply(a, () -> clickText(row(a, "تاریخ ثبت سفارش: 1403/02/01"), "لغو درخواست")) instanceof PrintRequestFlowFragment);
        assertTrue(shown(a) instanceof PrintManageFragment);
        pick(click(a, R.id.insert), file("thesis.pdf", 100));
        ((EditText) click(a, R.id.nextLevel).getView().findViewById(R.id.editTextNumberPage)).setText("3");
        assertTrue(leaveBeforeReply(a, () -> click(a, R.id.nextLevel)) instanceof PrintPropertyFragment);
        // Every dialog shown during these steps must be closed by now.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    // ---------------------------------------------------------------- helpers

    /** Hub → upload a file → form: empty and unreadable page counts first, then 3 pages, 2 copies, black and white, binding. */
    private void fillPrintForm(MainActivity a) throws Exception {
        menu(a, R.id.menu_print);
        pick(click(a, R.id.insert), file("thesis.pdf", 100));
        assertTrue(click(a, R.id.nextLevel) instanceof PrintPropertyFragment);
        // Pressed while the page count is still empty, which gives the first toast.
        click(a, R.id.nextLevel);
        assertTrue(ShadowToast.showedToast("تعداد صفحهات شما باید بیش از یک برگ باشد"));
        View form = shown(a).getView();
        ((EditText) form.findViewById(R.id.editTextNumberPage)).setText("12a");
        // The count 12a is refused as well. The form stays open and a second toast brings the
        // total to two.
        assertTrue(click(a, R.id.nextLevel) instanceof PrintPropertyFragment);
        assertEquals(2, ShadowToast.shownToastCount());
        ((EditText) form.findViewById(R.id.editTextNumberPage)).setText("3");
        ((EditText) form.findViewById(R.id.editTextNumberCopy)).setText("2");
        ((Spinner) form.findViewById(R.id.paperHalat)).setSelection(1);
        ((Spinner) form.findViewById(R.id.serviceJanebi)).setSelection(1);
    }

    /**
     * Logs in with 300000 credit and opens the progress list. It waits until all three orders are
     * shown, so rows can then be found by their text.
     */
    private MainActivity openFlow() {
        MainActivity a = loggedIn("300000");
        menu(a, R.id.menu_print);
        click(a, R.id.list);
        waitFor("three orders", () -> mainLayout(a).getChildCount() == 6);
        return a;
    }
}
