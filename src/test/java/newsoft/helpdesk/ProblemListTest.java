/*
 * Robolectric tests of the search screen and the full problem list, each started from a logged-in
 * activity with credit "300000". Both read the screen through assertRows, which expects the main
 * layout to hold an empty divider layout followed by a row for each problem, so n problems give 2n
 * children.
 */
package newsoft.helpdesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;

/** Search the problem list, and the problem list. */
public class ProblemListTest extends AppTestBase {

    @Test
    public void searchShowsOnlyMatchingProblems() {
        Activity activity = loggedIn("300000");
        assertTrue(menu(activity, R.id.menu_search) instanceof SearchFragment);
        TextView search = shown(activity).getView().findViewById(R.id.editTextSearch);

        search.setText("کار نمی‌کند");
        assertRows(activity, "کیبورد کار نمی‌کند", "ماوس کار نمی‌کند");
        search.setText("سیستم");
        // The three queries cover a phrase matching two entries, a single word matching four, and
        // a word with no match, which leaves the layout with no children at all.
        assertRows(activity, "سیستم خیلی کند است", "صفحه آبی (خطای سیستم)", "سیستم خودبه‌خود خاموش می‌شود", "ویروسی شدن سیستم");
        search.setText("پرینتر");
        assertEquals(0, mainLayout(activity).getChildCount());
    }

    @Test
    public void problemListShowsEveryProblemAndItsBackButtonGoesHome() {
        Activity activity = loggedIn("300000");
        assertTrue(menu(activity, R.id.menu_tree_problem) instanceof TreeProblemFragment);
        String[] problems = activity.getResources().getStringArray(R.array.list_pc);
        assertEquals(20, problems.length);
        assertRows(activity, problems);

        // a row is clickable but does nothing: same screen, nothing started
        LinearLayout row = (LinearLayout) ((LinearLayout) mainLayout(activity).getChildAt(5)).getChildAt(0);
        // Child 5 is the row of the third problem (2*2+1 for index 2), and its inner layout
        // carries id 2, that problem's zero-based position.
        assertEquals(2, row.getId());
        assertTrue(row.performClick());
        idle();
        assertTrue(shown(activity) instanceof TreeProblemFragment);
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(click(activity, R.id.back) instanceof HomeFragment);
    }

    /** Each problem is a divider followed by its row, in list order. */
    private static void assertRows(Activity activity, String... names) {
        LinearLayout list = mainLayout(activity);
        assertEquals(2 * names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            // Even indexes must be dividers with no children, and odd index 2i+1 must hold problem
            // i's text, so an entry out of order fails here.
            assertEquals(0, ((LinearLayout) list.getChildAt(2 * i)).getChildCount());
            assertEquals(names[i], findText(list.getChildAt(2 * i + 1), names[i]).getText().toString());
        }
    }
}
