/*
 * Print section hub: maps the buttons to upload for a new order, orders in progress and archived
 * orders.
 */
package newsoft.helpdesk;

import android.app.Fragment;

/** Print hub: new order, orders in progress, archive. */
public class PrintManageFragment extends ManageFragment {

    public PrintManageFragment() {
        super(R.layout.fragment_print_manage);
    }

    @Override
    protected Fragment screen(int buttonId) {
        if (buttonId == R.id.insert) return new PrintUploadFragment();
        if (buttonId == R.id.list) return new PrintRequestFlowFragment();
        // Any id other than insert and list, that is archive, opens the print archive.
        return new PrintRequestArchiveFragment();
    }
}
