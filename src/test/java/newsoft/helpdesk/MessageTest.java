/*
 * Exercises the ticket screens for a logged-in customer: sending from the new-ticket form, the
 * sent list that follows, and the list of tickets from the office. extraData() seeds two incoming
 * tickets. fill() types a subject and body and presses send on whichever fragment is shown. Each
 * listed ticket adds a divider and a card, so the cards sit at indexes 1 and 3, newest first.
 * Other tests leave screens before their replies arrive and switch to a customer who has no
 * tickets.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import helpClass.Help;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tickets hub, new ticket, sent tickets, tickets from the office. */
public class MessageTest extends AppTestBase {
    /**
     * Toast from the local check when the subject or the body is empty; no request is made in that
     * case.
     */
    static final String EMPTY = "لطفا موضوع و متن تیکت را وارد نمایید";
    /**
     * Success toast after the server accepts a ticket. The app then moves on to the sent list.
     */
    static final String SENT = "تیکت با موفقیت ارسال گردید";

    @Override
    protected String extraData() {
        // Two incoming tickets for the first customer. The later one is listed first, at index 1.
        return "ticket|09120000001|1403/02/10|پاسخ پرینتر|پرینتر شما آماده است\n"
                + "ticket|09120000001|1403/02/12|اطلاعیه|دفتر جمعه تعطیل است\n";
    }

    @Test
    public void sendTwoTicketsThenListSentAndReceived() {
        MainActivity activity = loggedIn("300000");
        assertTrue(menu(activity, R.id.menu_message) instanceof MessageManageFragment);
        assertTrue(click(activity, R.id.insert) instanceof MessageNewFragment);

        // either field empty: the toast, nothing sent
        fill(activity, "", "متن بدون موضوع");
        assertTrue(ShadowToast.showedToast(EMPTY));
        // Reset so that the second empty-field case has to raise its own toast.
        ShadowToast.reset();
        fill(activity, "موضوع بدون متن", "");
        assertTrue(ShadowToast.showedToast(EMPTY));
        // The form stays open after both refusals.
        assertTrue(shown(activity) instanceof MessageNewFragment);

        fill(activity, "خرابی کیبورد", "کیبورد کار نمی کند");
        waitForToast(SENT);
        waitFor("sent list", () -> shown(activity) instanceof MessageSendListFragment);
        // At least a divider and a card means the first ticket was stored and fetched back.
        waitFor("one sent row", () -> mainLayout(activity).getChildCount() >= 2);
        back(activity);
        assertTrue(click(activity, R.id.insert) instanceof MessageNewFragment);
        // Reset so that waitForToast needs a new success toast for the second ticket.
        ShadowToast.reset();
        fill(activity, "درخواست چاپ", "لطفا تماس بگیرید");
        waitForToast(SENT);
        waitFor("sent list", () -> shown(activity) instanceof MessageSendListFragment);
        waitFor("two sent rows", () -> mainLayout(activity).getChildCount() >= 4);
        assertEquals(4, mainLayout(activity).getChildCount()); // a divider and a card per ticket
        // The second ticket is newest, so it sits at index 1. The body label begins with a space
        // and is matched exactly.
        assertRow(activity, 1, "موضوع: درخواست چاپ", " متن پیام: لطفا تماس بگیرید");
        assertRow(activity, 3, "موضوع: خرابی کیبورد", " متن پیام: کیبورد کار نمی کند");

        back(activity);
        assertTrue(click(activity, R.id.archive) instanceof MessageReceiverListFragment);
        waitFor("two received rows", () -> mainLayout(activity).getChildCount() >= 4);
        assertEquals(4, mainLayout(activity).getChildCount());
        assertRow(activity, 1, "موضوع: اطلاعیه", "تاریخ  : 1403/02/12");
        assertRow(activity, 3, "موضوع: پاسخ پرینتر", " متن پیام: پرینتر شما آماده است");
        // Checked for the two service pages this test used: sending and the received list.
        assertHttps("MessageSend.php");
        assertHttps("MessageReceiverList.php");
    }

    /** Leaving a ticket screen before its reply arrives: the reply is dropped, the progress dialog closed; leaving the app is not leaving it. */
    @Test
    public void ticketScreensLeftBeforeTheirReply() throws Exception {
        MainActivity activity = loggedIn("300000");
        menu(activity, R.id.menu_message);
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.list)) instanceof MessageSendListFragment);
        assertTrue(shown(activity) instanceof MessageManageFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.archive)) instanceof MessageReceiverListFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(activity, R.id.insert);
        assertTrue(leaveBeforeReply(activity, () -> fill(activity, "خرابی کیبورد", "کیبورد کار نمی کند")) instanceof MessageNewFragment);
        // Leaving the form during the send returns to the ticket hub, not on to the sent list.
        assertTrue(shown(activity) instanceof MessageManageFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // sent just before the customer leaves the app: the sent list still follows
        click(activity, R.id.insert);
        // Unlike leaving the screen, leaving the app while the send is pending still lets the
        // reply move the form on to the sent list.
        leaveTheAppAfter(activity, () -> fill(activity, "درخواست چاپ", "لطفا تماس بگیرید"));
        waitFor("sent list", () -> shown(activity) instanceof MessageSendListFragment);
    }

    @Test
    public void customerWithoutTicketsGetsTheEmptyListToast() {
        MainActivity activity = loggedIn("5000");
        // Switched after login, so the next request goes out for the second customer.
        Help.phone = "09120000002";
        Help.password = "secret2";
        menu(activity, R.id.menu_message);
        assertTrue(click(activity, R.id.archive) instanceof MessageReceiverListFragment);
        waitForToast("برای شما چیزی ثبت نگردیده است");
        // An empty reply adds no rows to the layout.
        assertEquals(0, mainLayout(activity).getChildCount());
        // The empty reply must count as having no tickets, not as a connection failure.
        assertFalse(ShadowToast.showedToast("در اتصال شما به سرور مشکلی به وجود آمده است"));
    }

    /**
     * Sets both fields on the shown fragment and presses send, so the new-ticket form must be
     * open. Empty strings trigger the local check.
     */
    private static void fill(Activity activity, String subject, String body) {
        ((TextView) shown(activity).getView().findViewById(R.id.txtSubject)).setText(subject);
        ((TextView) shown(activity).getView().findViewById(R.id.txtBody)).setText(body);
        click(activity, R.id.btnMessageSend);
    }

    private static void assertRow(Activity activity, int index, String... texts) {
        for (String text : texts)
            assertNotNull(text, findText(mainLayout(activity).getChildAt(index), text));
    }
}
