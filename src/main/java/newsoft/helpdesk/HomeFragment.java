/*
 * Shows the home screen and routes to the other screens. Three buttons each replace the contents
 * of frame_container with a new TranslateRequestFlowFragment, TranslateUploadFragment or
 * TranslateRequestArchiveFragment, all using the same slide animations. While resumed, the root
 * view holds focus, so releasing the back key builds an exit-confirmation PopupWindow entirely in
 * code. Its sizes come from a scale factor of display density plus 0.5, and from dp values
 * converted with TypedValue. The yes button finishes the activity and ends the process; the no
 * button only dismisses the popup.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Timer;

public class HomeFragment extends Fragment
{
    /**
     * Public and static, so one value is shared by every instance of this class and can be set
     * from other classes.
     */
    public static boolean timeSlide;
    /**
     * Static, so the pager reference and the page index below belong to the class rather than to
     * one fragment instance.
     */
    private  static ViewPager mPager;
    private  static int currentPage = 0;
    private Menu menu;
    private Timer swipeTimer;
    private ViewFlipper topSlideFlipper;
    private int lenTopSlide;
    private float lastX, initialXPoint;
    LinearLayout touch, topPanel, PanelConserve, PanelBox;
    ImageView listImage;
    private Handler handler;
    private Runnable Update;
    private ViewFlipper viewFlipper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as contributing options-menu items, so the host activity passes
        // it the menu callbacks.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // The factor is density plus 0.5, not a rounded product: at density 2.0 it is 2.5, so 100
        // * scale gives 250 px.
        final float scale = getActivity().getResources().getDisplayMetrics().density + 0.5f;

        // Each button swaps out this fragment; no addToBackStack is called, so the back stack
        // cannot bring the home screen back.
        rootView.findViewById(R.id.list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                Bundle args = new Bundle();
                // A fresh fragment is created on every click, so each visit starts from a new
                // instance.
                fragment = new TranslateRequestFlowFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit; the last two only
                // apply when a back-stack entry is popped.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                // None of the three target fragments is shown reading these arguments here; every
                // button builds the same bundle.
                args.putString("", "");
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.frame_container, fragment).commit();
            }
        });

        rootView.findViewById(R.id.insert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = null;
                Bundle args = new Bundle();
                fragment = new TranslateUploadFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down,R.anim.slide_out_up);
                args.putString("", "");
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.frame_container, fragment).commit();
            }
        });

        rootView.findViewById(R.id.archive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment = null;
                Bundle args = new Bundle();
                fragment = new TranslateRequestArchiveFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down,R.anim.slide_out_up);
                args.putString("", "");
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.frame_container, fragment).commit();
            }
        });


        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus in touch mode is required for the root view to receive the key events handled
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key shows a popup asking whether to exit the app
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release opens the popup, so one press creates one popup rather than
                // two.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // Recomputed from the current display, e.g. density 3.0 gives 3.5, and a 10 *
                    // scale margin becomes 35 px.
                    final float scale = getActivity().getResources().getDisplayMetrics().density + 0.5f;
                    // The popup's only content is the tree built below: linearBack holds a prompt
                    // row on top and a button row beneath it.
                    final PopupWindow pw = new PopupWindow(getActivity());
                    LinearLayout linearBack = new LinearLayout(v.getContext());
                    // The 100 * scale height passed here is replaced two lines down by 65 dp, e.g.
                    // 130 px at density 2.0, while the side margins become (int)(10 * 2.5) = 25
                    // px.
                    LinearLayout.LayoutParams linearLayoutBack = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
                    linearLayoutBack.setMargins((int) (10 * scale), (int) (0 * scale), (int) (10 * scale), (int) (7 * scale));
                    linearLayoutBack.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
                    linearBack.setLayoutParams(linearLayoutBack);
                    linearBack.setBackgroundColor(getResources().getColor(R.color.fragment_background));
                    // Vertical, so rows added to it stack in order: the prompt row first, then the
                    // button row.
                    linearBack.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout topLayout = new LinearLayout(v.getContext());
                    LinearLayout.LayoutParams linearLayoutTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
                    // 7 dp in pixels, e.g. 14 px at density 2.0, used as the top margin of both
                    // rows.
                    int width7dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, v.getResources().getDisplayMetrics());
                    linearLayoutTop.setMargins((int) (0 * scale), width7dp, (int) (0 * scale), (int) (0 * scale));
                    // WRAP_CONTENT overrides the 100 * scale height from the constructor, so the
                    // row is as tall as the prompt text.
                    linearLayoutTop.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearLayoutTop.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    topLayout.setLayoutParams(linearLayoutTop);
                    topLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView textView = new TextView(v.getContext());
                    LinearLayout.LayoutParams linearLayoutText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (100 * scale));
                    linearLayoutText.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    // Centres the prompt text inside the horizontal top row.
                    linearLayoutText.gravity = Gravity.CENTER;
                    textView.setText("آیا شما می خواهید از برنامه خارج شوید؟");
                    linearLayoutText.setMargins((int) (2 * scale), (int) (2 * scale), (int) (2 * scale), (int) (4 * scale));
                    textView.setLayoutParams(linearLayoutText);
                    textView.setTextColor(getResources().getColor(R.color.front_card_text));
                    // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing
                    // that value as sp would scale it a second time.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form));
                    topLayout.addView(textView);
                    linearBack.addView(topLayout);

                    LinearLayout centerLayout = new LinearLayout(v.getContext());
                    LinearLayout.LayoutParams linearLayoutCenter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
                    linearLayoutCenter.setMargins((int) (0 * scale), width7dp, (int) (0 * scale), (int) (0 * scale));
                    linearLayoutCenter.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    centerLayout.setLayoutParams(linearLayoutTop);
                    centerLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // Spacers have zero width and height, so their size comes only from the
                    // weights 0.40, 0.20 and 0.40 splitting the row's leftover width. For example,
                    // if the row were 375 px wide and the two buttons took 160 px each, the 55 px
                    // left over would split into 22, 11 and 22 px.
                    View leftView = new View(v.getContext());
                    LinearLayout.LayoutParams viewParam1 = new LinearLayout.LayoutParams((int) (1 * scale), (int) (100 * scale));
                    viewParam1.height = (int) (0 * scale);
                    viewParam1.width = (int) (0 * scale);
                    viewParam1.weight = 0.40F;
                    leftView.setLayoutParams(viewParam1);

                    centerLayout.addView(leftView);

                    // Fixed at 80 by 45 dp, replacing the 100 * scale sizes from the constructor;
                    // at density 2.0 that is 160 by 90 px.
                    LinearLayout leftOkLayout = new LinearLayout(v.getContext());
                    LinearLayout.LayoutParams linearLayoutLeftOk = new LinearLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
                    linearLayoutLeftOk.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
                    linearLayoutLeftOk.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                    linearLayoutLeftOk.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    leftOkLayout.setLayoutParams(linearLayoutLeftOk);
                    leftOkLayout.setOrientation(LinearLayout.VERTICAL);
                    // Made clickable so the whole button area, not just its text, receives taps
                    // and shows the drawable's pressed state.
                    leftOkLayout.setClickable(true);
                    leftOkLayout.setBackgroundResource(R.drawable.nice_button);

                    TextView textViewLeftOk = new TextView(v.getContext());
                    LinearLayout.LayoutParams linearLayoutLeftOkTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutLeftOkTxt.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearLayoutLeftOkTxt.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearLayoutLeftOkTxt.gravity = Gravity.CENTER_HORIZONTAL;
                    textViewLeftOk.setText("بلی");
                    // Margins of (int)(1 * scale), e.g. 2 px at density 2.0, keep the label off
                    // the button edges.
                    linearLayoutLeftOkTxt.setMargins((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
                    textViewLeftOk.setLayoutParams(linearLayoutLeftOkTxt);
                    textViewLeftOk.setTextColor(getResources().getColor(R.color.front_card_text));
                    textViewLeftOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_confirm));
                    leftOkLayout.addView(textViewLeftOk);

                    centerLayout.addView(leftOkLayout);

                    leftOkLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // finish closes this activity, and System.exit(0) then ends the whole
                            // process, so nothing else in the app keeps running.
                            getActivity().finish();
                            System.exit(0);
                        }
                    });

                    // Weight 0.20 makes the gap between the buttons half the width of each outer
                    // spacer.
                    View middleView = new View(v.getContext());
                    LinearLayout.LayoutParams viewParamMiddle = new LinearLayout.LayoutParams((int) (1 * scale), (int) (100 * scale));
                    viewParamMiddle.height = (int) (0 * scale);
                    viewParamMiddle.width = (int) (0 * scale);
                    viewParamMiddle.weight = 0.20F;
                    middleView.setLayoutParams(viewParamMiddle);

                    centerLayout.addView(middleView);

                    // Built the same way as the yes button, 80 by 45 dp with the same drawable, so
                    // both buttons match in size.
                    LinearLayout rightCancelLayout = new LinearLayout(v.getContext());
                    LinearLayout.LayoutParams linearLayoutRightCancel = new LinearLayout.LayoutParams((int) (100 * scale), (int) (100 * scale));
                    linearLayoutRightCancel.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
                    linearLayoutRightCancel.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                    linearLayoutRightCancel.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                    rightCancelLayout.setLayoutParams(linearLayoutRightCancel);
                    rightCancelLayout.setOrientation(LinearLayout.VERTICAL);
                    rightCancelLayout.setClickable(true);
                    rightCancelLayout.setBackgroundResource(R.drawable.nice_button);

                    TextView textViewRightCancel = new TextView(v.getContext());
                    LinearLayout.LayoutParams linearLayoutRightCancelTxt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutRightCancelTxt.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearLayoutRightCancelTxt.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearLayoutRightCancelTxt.gravity = Gravity.CENTER_HORIZONTAL;
                    textViewRightCancel.setText("خیر");
                    linearLayoutRightCancelTxt.setMargins((int) (1 * scale), (int) (1 * scale), (int) (1 * scale), (int) (1 * scale));
                    textViewRightCancel.setLayoutParams(linearLayoutRightCancelTxt);
                    textViewRightCancel.setTextColor(getResources().getColor(R.color.front_card_text));
                    textViewRightCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_confirm));
                    rightCancelLayout.addView(textViewRightCancel);

                    centerLayout.addView(rightCancelLayout);

                    rightCancelLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Closes only the popup; the home screen and its back-key listener
                            // stay as they were.
                            pw.dismiss();
                        }
                    });

                    View rightView = new View(v.getContext());
                    // Its width is zero from the constructor onward; like the left spacer, it
                    // takes its share through weight 0.40.
                    LinearLayout.LayoutParams viewParam2 = new LinearLayout.LayoutParams((int) (0 * scale), (int) (100 * scale));
                    viewParam2.height = (int) (0 * scale);
                    viewParam2.width = (int) (0 * scale);
                    viewParam2.weight = 0.40F;
                    rightView.setLayoutParams(viewParam2);

                    centerLayout.addView(rightView);

                    // Added after the prompt row, so in the vertical layout the buttons sit under
                    // the question.
                    linearBack.addView(centerLayout);

                    pw.setContentView(linearBack);
                    // The window is 150 * scale by 90 * scale, e.g. 375 by 225 px at density 2.0,
                    // while linearBack asks for 65 dp of height plus its margins.
                    pw.setWidth((int) (150 * scale));
                    pw.setHeight((int) (90 * scale));

                    // R.id.mainHome must be the fragment's root view or inside it, since v is that
                    // root view. The popup takes focus, so a back press while it shows closes it.
                    pw.setFocusable(true);
                    pw.showAtLocation((View) v.findViewById(R.id.mainHome), Gravity.CENTER, 0, 0);
                    // Applies the popup's current settings to the window that is now showing.
                    pw.update();

                    // Returning true consumes the back release, so the activity does not also
                    // handle it.
                    return true;
                }
                // Other keys, and the back key's down event, return false and continue to normal
                // handling.
                return false;
            }
        } );
    }
}
