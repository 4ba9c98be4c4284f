/*
 * Ticket section hub: maps the buttons to new ticket, sent tickets and received tickets.
 */
package newsoft.helpdesk;

import android.app.Fragment;

/** Ticket hub: new ticket, sent tickets, received tickets. */
public class MessageManageFragment extends ManageFragment {

    public MessageManageFragment() {
        super(R.layout.fragment_message_manage);
    }

    @Override
    protected Fragment screen(int buttonId) {
        if (buttonId == R.id.insert) return new MessageNewFragment();
        if (buttonId == R.id.list) return new MessageSendListFragment();
        // Any id other than insert and list, that is archive, opens received tickets.
        return new MessageReceiverListFragment();
    }
}
