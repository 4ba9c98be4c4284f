/*
 * Drives the finance screens for a logged-in customer using the shared base helpers. menu and
 * click open fragments, amount() types into the amount field, and waitForIntent() polls for the
 * view intent that the top-up starts. extraData() seeds two payments for the customer, and both
 * the lists and the credit read after the bank return depend on them. The tests check amount
 * formatting, the local and server minimums, the bank page URL and its content, the payment and
 * credit rows, and that a reply is dropped when its screen is left first.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import helpClass.Help;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Finance hub, top-up through the bank page, payments list, credit list. */
public class FinanceTest extends AppTestBase {
    /**
     * Path of the bank page on the test server. The top-up URL must start with it, followed by a
     * non-empty token.
     */
    static final String PAY_PAGE = "/HelpDesk.WebServices/AndroidDoPay.php?par=";
    /**
     * Toast the app raises on its own when fewer than five digits are typed. Seeing it shows that
     * the request never went out.
     */
    static final String MINIMUM = "مبلغ باید حداقل 10.000 تومان باشد";

    @Override
    protected String extraData() {
        // Two payments of 20000 and 30000 for the logged-in customer. With a starting credit of
        // 300000 they give the 350000 read after the bank return, and the balances 320000 and
        // 350000 in the credit list.
        return "payment|09120000001|20000|1403/03/01|شارژ اول\n"
                + "payment|09120000001|30000|1403/03/05|شارژ دوم\n";
    }

    @Test
    public void topUpOpensTheBankPageWithTheServersToken() throws Exception {
        Activity activity = loggedIn("300000");
        assertTrue(menu(activity, R.id.menu_financial) instanceof FinancialManageFragment);
        assertTrue(click(activity, R.id.insert) instanceof IncreaseCreditFragment);
        assertEquals("250,000", amount(activity, "250000"));
        click(activity, R.id.btnEn);
        Intent bank = waitForIntent(activity);
        assertEquals(Intent.ACTION_VIEW, bank.getAction());
        String url = bank.getDataString();
        // Built from the running server's port, so the prefix check also proves that the app
        // called this server.
        String stub = "http://127.0.0.1:" + server.port() + PAY_PAGE;
        // The length check requires a token after par=. The URL is passed as the message so that a
        // failure shows it.
        assertTrue(url, url.startsWith(stub) && url.length() > stub.length());
        // the stand-in's billing page for a token it issued, for this customer and the amount without commas
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("پرداخت 250000 تومان برای 09120000001"));
        }
        // unpaid: back from the bank the credit is still the service's 350000 (300000 and two payments)
        Help.amount = "0";
        // Opened with the return deep link. setup() takes the activity through create, start and
        // resume, so its reload starts at once.
        MainActivityReturnBank back = Robolectric.buildActivity(MainActivityReturnBank.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("helpdesk://returnbank"))).setup().get();
        // Help.amount is read only after the return activity finishes, so the check sees the
        // reloaded value.
        waitFor("main screen", back::isFinishing);
        assertEquals("350000", Help.amount);
    }

    /** Rule: thousands separators as typed; under five digits refused locally; the service's own minimum. */
    @Test
    public void amountFormattingAndMinimum() {
        Activity activity = loggedIn("300000");
        menu(activity, R.id.menu_financial);
        click(activity, R.id.insert);
        assertEquals("1,234,567", amount(activity, "1234567"));
        // Three digits need no separator, so the text stays as typed.
        assertEquals("100", amount(activity, "100"));

        assertEquals("9,999", amount(activity, "9999"));
        click(activity, R.id.btnEn);
        assertTrue(ShadowToast.showedToast(MINIMUM));
        // No activity was started, so no bank page opened for the refused amount.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the check counts digits, not value: 5 digits under 10000 go out and the service refuses
        ShadowToast.reset();
        // The leading zero keeps five digits while the value is 1000. That passes the local check,
        // and the separator still goes three digits from the right.
        assertEquals("01,000", amount(activity, "01000"));
        click(activity, R.id.btnEn);
        waitForToast("در افزایش مبلغ اعتبار شما مشکلی به وجود آمده است");
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowToast.reset();
        // 10000 is the smallest amount both checks accept: it has five digits and equals the
        // service's minimum.
        assertEquals("10,000", amount(activity, "10000"));
        click(activity, R.id.btnEn);
        assertTrue(waitForIntent(activity).getDataString().contains(PAY_PAGE));
        // After the reset, this shows that no minimum toast was raised for 10000.
        assertFalse(ShadowToast.showedToast(MINIMUM));
    }

    @Test
    public void paymentsAndCreditListsShowTheCustomersRows() {
        Activity activity = loggedIn("350000");
        menu(activity, R.id.menu_financial);
        assertTrue(click(activity, R.id.list) instanceof ListCashFragment);
        waitFor("payment rows", () -> mainLayout(activity).getChildCount() >= 4);
        assertEquals(4, mainLayout(activity).getChildCount()); // a divider and a card per payment
        // Cards sit at odd indexes after their dividers, newest first, so index 1 is the 30000
        // payment.
        assertRow(activity, 1, "مبلغ: 30000", "مرتبط با: شارژ دوم", "تاریخ: 1403/03/05");
        assertRow(activity, 3, "مبلغ: 20000", "مرتبط با: شارژ اول", "تاریخ: 1403/03/01");

        back(activity);
        assertTrue(click(activity, R.id.archive) instanceof ListCreditFragment);
        waitFor("credit rows", () -> mainLayout(activity).getChildCount() >= 4);
        assertEquals(4, mainLayout(activity).getChildCount());
        // Remaining credit after each payment: 300000 + 20000 = 320000, then + 30000 = 350000,
        // listed newest first.
        assertRow(activity, 1, "مبلغ: 30000", "باقیمانده: 350000", "توضیحات: شارژ دوم");
        assertRow(activity, 3, "مبلغ: 20000", "باقیمانده: 320000", "توضیحات: شارژ اول");
    }

    /** Leaving a finance screen before its reply arrives: the reply is dropped, the progress dialog closed. */
    @Test
    public void screensLeftBeforeTheirReply() {
        Activity activity = loggedIn("350000");
        menu(activity, R.id.menu_financial);
        // leaveBeforeReply returns the fragment that was left. Afterwards the finance hub must be
        // showing again.
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.list)) instanceof ListCashFragment);
        assertTrue(shown(activity) instanceof FinancialManageFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.archive)) instanceof ListCreditFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(activity, R.id.insert);
        amount(activity, "250000");
        // Leaving the top-up form while its request is pending must not open the bank page, which
        // is checked two lines below.
        assertTrue(leaveBeforeReply(activity, () -> click(activity, R.id.btnEn)) instanceof IncreaseCreditFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Types the amount into the field; returns the text the field shows. */
    private static String amount(Activity activity, String typed) {
        // Looked up in the fragment now shown, so the top-up form must already be open.
        EditText field = shown(activity).getView().findViewById(R.id.editTextAmount);
        field.setText(typed);
        // Read back after setText, so the result includes any reformatting the field applies on
        // change.
        return field.getText().toString();
    }

    private static Intent waitForIntent(Activity activity) {
        // A one-slot array lets the lambda keep the intent. getNextStartedActivity removes it from
        // the queue, so it must be saved when first seen.
        Intent[] next = new Intent[1];
        waitFor("bank page", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void assertRow(Activity activity, int index, String... texts) {
        // Each text must appear somewhere in the row's view tree. The text itself serves as the
        // failure message.
        for (String text : texts)
            assertNotNull(text, findText(mainLayout(activity).getChildAt(index), text));
    }
}
