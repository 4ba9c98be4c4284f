/*
 * The single activity: it shows the customer's credit in a header and swaps section fragments in
 * and out of frame_container. The first screen is HomeFragment; afterwards the options menu, and
 * the hubs and screens themselves, replace the container's fragment, without using the back stack.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import helpClass.Help;

/**
 * Main screen: shows the customer's credit above frame_container, where the fragments replace
 * each other; the options menu opens each section.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((TextView) findViewById(R.id.customerCredit)).setText("اعتبار  " + Help.amount + " تومان");
        // After recreation the FragmentManager restores the fragment that was shown, so
        // HomeFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null fragment means the item is not one of this menu's sections, so it goes to the
        // default handling and is reported unconsumed.
        Fragment fragment = fragmentFor(item.getItemId());
        if (fragment == null) {
            return super.onOptionsItemSelected(item);
        }
        Bundle args = new Bundle();
        args.putString("", "");
        fragment.setArguments(args);
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up)
                .replace(R.id.frame_container, fragment).commit();
        return true;
    }

    /**
     * Maps a menu item id to a new instance of its section screen; each selection builds a fresh
     * fragment, and unknown ids give null.
     */
    private static Fragment fragmentFor(int id) {
        if (id == R.id.menu_home) return new HomeFragment();
        if (id == R.id.menu_translate_property) return new TranslatePropertyFragment();
        if (id == R.id.menu_type) return new TypeManageFragment();
        if (id == R.id.menu_print) return new PrintManageFragment();
        if (id == R.id.menu_message) return new MessageManageFragment();
        if (id == R.id.menu_financial) return new FinancialManageFragment();
        if (id == R.id.menu_search) return new SearchFragment();
        if (id == R.id.menu_tree_problem) return new TreeProblemFragment();
        if (id == R.id.menu_change_password) return new ChangePasswordFragment();
        return null;
    }
}
