/*
 * Drives the change-password screen of a logged-in customer against the test web service.
 * Mismatched, too short and wrong-old passwords must leave Help.password and the saved preferences
 * alone. An accepted change must update both, return home and be used by later requests, even when
 * the customer leaves the app before the reply.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.TextView;

import helpClass.Help;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password. */
public class AccountSettingsTest extends AppTestBase {
    static final String CHANGED = "رمز شما با موفقیت تغییر پیدا کرد";

    @Override
    protected String extraData() {
        // A payment of 20000 for the seeded phone, so the financial list can show that the new
        // password was accepted.
        return "payment|09120000001|20000|1403/03/01|شارژ اول\n";
    }

    @Test
    public void changedPasswordIsKeptAndAcceptedByTheService() throws Exception {
        Activity activity = loggedIn("300000");
        assertTrue(menu(activity, R.id.menu_change_password) instanceof ChangePasswordFragment);
        // Mismatched fields are refused locally, so the stored password stays PASSWORD.
        change(activity, "newpass1", "newpass2");
        assertTrue(ShadowToast.showedToast("رمز عبور انتخابی شما با هم یکسان نمی باشند"));
        assertEquals(PASSWORD, Help.password);

        change(activity, "newpass1", "newpass1");
        waitForToast(CHANGED);
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        assertEquals("newpass1", Help.password);
        SharedPreferences prefs = activity.getSharedPreferences("UserInfo", 0);
        assertEquals("newpass1", prefs.getString("password", null));

        // ListCash sends phone + password: it lists the payment only if the service took the new one
        menu(activity, R.id.menu_financial);
        click(activity, R.id.list);
        // The payment row appears only after the reply arrives, hence the wait for at least two
        // children.
        waitFor("payment row", () -> mainLayout(activity).getChildCount() >= 2);
        assertNotNull(findText(mainLayout(activity), "مبلغ: 20000"));
        assertFalse(ShadowToast.showedToast("خطا در ارتباط"));

        // changed again just before the customer leaves the app: kept all the same
        menu(activity, R.id.menu_change_password);
        // The service's reply is held back until the activity has paused and saved its state. The
        // change must still be stored when that reply runs.
        leaveTheAppAfter(activity, () -> change(activity, "newpass3", "newpass3"));
        waitFor("home", () -> shown(activity) instanceof HomeFragment);
        assertEquals("newpass3", prefs.getString("password", null));
    }

    @Test
    public void shortOrWrongOldPasswordChangesNothing() {
        Activity activity = loggedIn("300000");
        menu(activity, R.id.menu_change_password);
        // Five characters, under the length rule, so the change is refused before any request.
        change(activity, "abc12", "abc12");
        assertTrue(ShadowToast.showedToast("روز عبور انتخابی شما باید بیشتر از 6 کارکتر باشد"));

        // The service checks the old password, so a wrong one in Help makes it refuse the change.
        Help.password = "wrong-old";
        change(activity, "newpass1", "newpass1");
        waitForToast("مشکلی در تغییر رمز عبور شما به وجود آمده است");
        assertTrue(shown(activity) instanceof ChangePasswordFragment);
        assertEquals("wrong-old", Help.password);
        // The preferences are never written on failure, so the key stays absent.
        assertNull(activity.getSharedPreferences("UserInfo", 0).getString("password", null));
        assertFalse(ShadowToast.showedToast(CHANGED)); // neither the short one nor the wrong one went through
    }

    private static void change(Activity activity, String pass1, String pass2) {
        ((TextView) shown(activity).getView().findViewById(R.id.editTextPass1)).setText(pass1);
        ((TextView) shown(activity).getView().findViewById(R.id.editTextPass2)).setText(pass2);
        click(activity, R.id.changePass);
    }
}
