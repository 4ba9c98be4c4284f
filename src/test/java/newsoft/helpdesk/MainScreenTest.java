/*
 * Checks the main screen after login: the credit line, the fragment each side-menu item opens, the
 * three hub buttons that open the translation screens, and the exit popup that back raises on the
 * home screen. Every step runs on one activity through the base helpers loggedIn, menu, click,
 * back and shown.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The main screen (credit, menu), and the translation hub and its exit popup. */
public class MainScreenTest extends AppTestBase {
    /**
     * Toast shown when no translation order is in progress. Both the flow list and the archive
     * list raise it in this test.
     */
    static final String NO_ORDERS = "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است";

    @Test
    public void mainScreenShowsCreditAndMenuOpensEachScreen() {
        MainActivity activity = loggedIn("300000");
        // The label has two spaces between the word and the amount, and the comparison is exact.
        assertEquals("اعتبار  300000 تومان", ((TextView) activity.findViewById(R.id.customerCredit)).getText().toString());
        assertTrue(shown(activity) instanceof HomeFragment);

        // Runs parallel to screens: item i must open screens[i], so both arrays must keep the same
        // order and length.
        int[] items = {R.id.menu_translate_property, R.id.menu_type, R.id.menu_print, R.id.menu_message, R.id.menu_financial,
                R.id.menu_search, R.id.menu_tree_problem, R.id.menu_change_password, R.id.menu_home};
        Class<?>[] screens = {TranslatePropertyFragment.class, TypeManageFragment.class, PrintManageFragment.class,
                MessageManageFragment.class, FinancialManageFragment.class, SearchFragment.class, TreeProblemFragment.class,
                ChangePasswordFragment.class, HomeFragment.class};
        // Each menu call starts from the screen the previous item left, and the last item ends
        // back on home.
        for (int i = 0; i < items.length; i++)
            assertEquals(screens[i], menu(activity, items[i]).getClass());
    }

    @Test
    public void hubButtonsOpenTheTranslationScreensAndBackAsksToExit() {
        MainActivity activity = loggedIn("300000");

        assertTrue(click(activity, R.id.list) instanceof TranslateRequestFlowFragment);
        waitForToast(NO_ORDERS);
        back(activity);
        assertTrue(click(activity, R.id.insert) instanceof TranslateUploadFragment);
        back(activity);
        assertTrue(click(activity, R.id.archive) instanceof TranslateRequestArchiveFragment);
        waitForToast(NO_ORDERS);
        back(activity);
        assertTrue(shown(activity) instanceof HomeFragment);

        // Back on the home screen does not finish the activity. It opens the exit popup checked
        // below.
        back(activity);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("exit popup", popup);
        assertTrue(popup.isShowing());
        assertNotNull(findText(popup.getContentView(), "آیا شما می خواهید از برنامه خارج شوید؟"));
        assertNotNull(findText(popup.getContentView(), "بلی")); // not clicked: it calls System.exit
        // Choosing the negative answer closes the popup and leaves the activity running on the
        // home screen.
        clickText(popup.getContentView(), "خیر");
        assertFalse(popup.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(shown(activity) instanceof HomeFragment);
    }
}
