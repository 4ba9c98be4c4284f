/*
 * Base for the section hubs. A subclass passes its layout, which must contain views with ids
 * insert, list and archive, and maps each of those ids to a screen through screen. Each tap builds
 * a new fragment and replaces frame_container with it, and back replaces the hub with
 * HomeFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A section hub: the buttons insert, list and archive each replace frame_container with a screen of
 * the section; the back key returns to HomeFragment.
 */
public abstract class ManageFragment extends Fragment {

    /**
     * Layout resource inflated in onCreateView; findViewById on a missing button id returns null
     * and the listener setup then fails.
     */
    private final int layout;

    protected ManageFragment(int layout) {
        this.layout = layout;
    }

    /** The screen opened by the button with this id. */
    protected abstract Fragment screen(int buttonId);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(layout, container, false);
        // Each listener captures its own id, and screen is called at tap time, so every tap opens
        // a fresh instance.
        for (final int id : new int[]{R.id.insert, R.id.list, R.id.archive}) {
            rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(screen(id));
                }
            });
        }
        return rootView;
    }

    private void show(Fragment fragment) {
        Bundle args = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
        args.putString("", "");
        fragment.setArguments(args);
        // The transaction is not added to the back stack; the key listener in onResume supplies
        // the back step instead.
        fragmentTransaction.replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus, or it receives no key events and back
        // falls through to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts, so one press of back triggers one navigation;
                // consuming it keeps the activity from handling back itself.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    show(new HomeFragment());
                    return true;
                }
                return false;
            }
        });
    }
}
