/*
 * Finance section hub: maps the three buttons to top-up, payment list and credit list screens.
 */
package newsoft.helpdesk;

import android.app.Fragment;

/** Finance hub: top up, payments, credit list. */
public class FinancialManageFragment extends ManageFragment {

    public FinancialManageFragment() {
        super(R.layout.fragment_financial_manage);
    }

    @Override
    protected Fragment screen(int buttonId) {
        if (buttonId == R.id.insert) return new IncreaseCreditFragment();
        if (buttonId == R.id.list) return new ListCashFragment();
        // Any other id, in practice archive, opens the credit list.
        return new ListCreditFragment();
    }
}
