/*
 * Typing section hub: maps the buttons to upload for a new order, orders in progress and archive.
 */
package newsoft.helpdesk;

import android.app.Fragment;

/** Typing hub: new order, orders in progress, archive. */
public class TypeManageFragment extends ManageFragment {

    public TypeManageFragment() {
        super(R.layout.fragment_type_manage);
    }

    @Override
    protected Fragment screen(int buttonId) {
        if (buttonId == R.id.insert) return new TypeUploadFragment();
        if (buttonId == R.id.list) return new TypeRequestFlowFragment();
        // Any id other than insert and list, that is archive, opens the typing archive.
        return new TypeRequestArchiveFragment();
    }
}
