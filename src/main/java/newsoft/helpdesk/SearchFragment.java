/*
 * Builds a filterable list of rows in code from a string array. onCreateView loads the array, the
 * display density and a 7dp pixel size once into fields, then registers a TextWatcher whose
 * onTextChanged clears mainLayout and adds a separator and a row for each matching entry. The rows
 * are sized by multiplying dp values by the density, with several sizes then replaced by
 * WRAP_CONTENT or by applyDimension. onResume makes the back key replace this screen with
 * HomeFragment, passing a "ListName" argument.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows each entry of R.array.list_pc that contains the search text as a row, with an icon and a
 * separator line. The rows are rebuilt in code on each change of the search text.
 */
public class SearchFragment extends Fragment {
    private LinearLayout mainLayout;
    private TextView searchText;

    /**
     * 7dp in pixels, used as the top margin of each row's horizontal layout; at a density of 2.0
     * it is 14.
     */
    private int px = 0;
    private String[] ListPc;
    /**
     * Display density factor; each "n * dp" cast to int truncates, so 40 * 1.5 gives 60 and 5 *
     * 1.3 gives 6.
     */
    private float dp;
    /**
     * Taken from the root view and used to construct every row view inside the watcher.
     */
    Context context;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_search,
                container, false);
        context = rootView.getContext();

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        searchText = (TextView) rootView.findViewById(R.id.editTextSearch);

        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());

        // Read once; each rebuild filters this array instead of reloading the resource.
        ListPc = getResources().getStringArray(R.array.list_pc);

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Without clearing, every keystroke would append a further copy of the matching
                // rows.
                mainLayout.removeAllViews();
                // Ids 0 to n-1 repeat on each rebuild, which works only because the previous rows
                // were removed.
                for (int i = 0; i < ListPc.length; i++) {
                    final String name = ListPc[i];
                    // String.contains is a case-sensitive substring test, so an empty search text
                    // matches every entry.
                    if (!name.contains(s)) continue;

                    /**
                     * Creating a new LinearLayout
                     */

                    LinearLayout linearBack = new LinearLayout(context);
                    LinearLayout.LayoutParams paramsCode = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                    paramsCode.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (5 * dp));
                    // Replaces the truncated 40 * dp height set in the constructor with the value
                    // from applyDimension; margins are 10dp at the sides and 5dp below.
                    paramsCode.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                    linearBack.setLayoutParams(paramsCode);
                    linearBack.setOrientation(LinearLayout.VERTICAL);

                    LinearLayout linearTop = new LinearLayout(context);
                    LinearLayout.LayoutParams linearTopParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                    linearTopParams.setMargins((int) (0 * dp), px, (int) (0 * dp), (int) (0 * dp));
                    // The 40dp height given to the constructor is overridden, so the row is as
                    // tall as its contents.
                    linearTopParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    linearTop.setLayoutParams(linearTopParams);
                    linearTop.setOrientation(LinearLayout.HORIZONTAL);
                    // The id is the entry's index in ListPc, not its position among the shown
                    // rows, so a filtered list can have ids 3 and 7 with nothing between.
                    linearTop.setId(i);
                    final int id_ = linearTop.getId();

                    /**
                     * Creating a new view
                     */

                    View spacer = new View(context);
                    LinearLayout.LayoutParams dateViewParam = new LinearLayout.LayoutParams((int) (1 * dp), (int) (40 * dp));
                    dateViewParam.height = (int) (0 * dp);
                    dateViewParam.width = (int) (0 * dp);
                    // With width 0 and the only weight in the horizontal row, the spacer takes all
                    // leftover width whatever the weight value, pushing the text and icon to the
                    // end of the row.
                    dateViewParam.weight = 0.7f;
                    spacer.setLayoutParams(dateViewParam);

                    linearTop.addView(spacer);

                    // Setting a click listener also marks the row as clickable.
                    linearTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    /**
                     * Creating a new linearLayout
                     */

                    LinearLayout linearCenter = new LinearLayout(context);
                    LinearLayout.LayoutParams linearCenterParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));

                    linearCenterParams.gravity = Gravity.CENTER;
                    linearCenterParams.setMargins((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
                    linearCenterParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    linearCenterParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    // The 40dp height and zero margins given above are replaced by wrap sizes, and
                    // gravity centres the block inside the horizontal row.
                    linearCenter.setLayoutParams(linearCenterParams);
                    linearCenter.setOrientation(LinearLayout.VERTICAL);

                    /******************** text liner ******************/

                    TextView textViewDate = new TextView(context);
                    LinearLayout.LayoutParams textViewParamsDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            (int) (40 * dp));

                    textViewParamsDate.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    textViewParamsDate.width = LinearLayout.LayoutParams.MATCH_PARENT;

                    textViewParamsDate.gravity = Gravity.CENTER;
                    textViewDate.setText(name);
                    textViewParamsDate.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                    textViewDate.setLayoutParams(textViewParamsDate);
                    textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                    // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX;
                    // the default unit would scale it a second time.
                    textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                    linearCenter.addView(textViewDate);

                    linearTop.addView(linearCenter);

                    /**
                     * Creating a ImageView
                     */

                    ImageView imageView = new ImageView(context);
                    LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    lay.width = (int) (20 * dp);
                    lay.height = (int) (20 * dp);
                    lay.gravity = Gravity.CENTER_VERTICAL;
                    // The icon is 20dp square, centred vertically, with 5dp before it and 10dp
                    // after it.
                    lay.setMargins((int) (5 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));

                    imageView.setImageResource(R.drawable.pc);
                    imageView.setLayoutParams(lay);

                    linearTop.addView(imageView);

                    linearBack.addView(linearTop);

                    /**
                     * Add line
                     */
                    LinearLayout line = new LinearLayout(context);
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    lineParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                    // The separator is 3dp high between 10dp side margins, and is coloured with
                    // R.color.gap.
                    lineParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                    line.setLayoutParams(lineParams);
                    line.setBackgroundResource(R.color.gap);

                    // The separator is added before its row, so the first row also has a line
                    // above it.
                    mainLayout.addView(line);
                    /**
                     * End add line
                     */

                    mainLayout.addView(linearBack);
                }
            }

            // TextWatcher requires all three methods; only onTextChanged rebuilds the list.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and hold focus to receive the back key; getView() is set
        // by then because onResume follows onCreateView.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on the key-up gives one transaction per press; true consumes it and
                // any other key returns false for normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    // handle back button event
                    Fragment fragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("ListName", "DogConserveOffer");
                    // set Fragmentclass Arguments
                    fragment.setArguments(bundle);
                    // replace() with no back stack entry shows HomeFragment directly, whatever
                    // screen led here.
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                    return true;
                }
                return false;
            }
        });
    }
}
