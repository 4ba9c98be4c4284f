/*
 * Builds a screen that lists typists matching the type-job options held in the static Help fields,
 * and lets the user pick one or go back to earlier steps. When the view is created it sends one
 * POST request, with the user's phone, password and the TypeIn, TypeLang, TypeType and TypeDate
 * selections, through the shared Volley queue in AppController, and shows a progress dialog while
 * it waits. The response listener turns each matching JSON object into a card of views built in
 * code and appends it to mainLayout, and each card's button stores that typist's phone and price
 * in Help before moving on to TypeSendFragment. Both the listener and onDestroyView dismiss the
 * dialog, and onResume makes the root view catch the hardware back key so it returns to
 * TypePropertyFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.Help;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each navigation here replaces the fragment in R.id.frame_container and never calls
 * addToBackStack, so this class handles the back key itself in onResume.
 */
public class TypeSelectTypistFragment extends Fragment {
    private EditText degreeCustomer;
    private TextView customerCredit;
    private String ListPc[];
    private String degree;
    private RadioGroup radioGroup;
    private RadioButton star0, star1, star2, star3, star4, star5;
    private TextView searchText;

    /**
     * Context of the inflated root view, used for every view the response listener creates; it is
     * set in onCreateView before the request can answer.
     */
    Context context;
    /**
     * Container that receives one card and one divider line per typist; it is emptied in
     * onCreateView before any response arrives.
     */
    private LinearLayout mainLayout;
    private int px;
    /**
     * Screen density, so a size written as n * dp is n density-independent pixels in real pixels,
     * for example 40 * dp is 80 px at density 2.0 after the int cast.
     */
    private float dp;
    /**
     * Spinner dialog shown for the single list request; it is created in onCreateView, so
     * onDestroyView can dismiss it without a null check.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The final false leaves attaching the view to the container to the fragment framework.
        View rootView = inflater.inflate(R.layout.fragment_type_select_typist, container, false);
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        // density is read from the activity's resources, so getActivity() must be non-null here,
        // which holds while onCreateView runs.
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());

        // Request parameters come only from static Help fields that earlier screens fill; a null
        // field is passed on as is to CustomJsonArrayRequest.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("password", Help.password);
        params.put("TypeIn", Help.TypeIn);
        params.put("TypeLang", Help.TypeLang);
        params.put("TypeType", Help.TypeType);
        params.put("TypeDate", Help.TypeDate);

        // The dialog is indeterminate (true) and shows no title; it stays up until one of the two
        // listeners, or onDestroyView, dismisses it.
        progress = ProgressDialog.show(rootView.getContext(), "",
                "در حال انجام عملیات", true);
        // POST request whose reply is parsed as a JSON array; the success and error listeners
        // below run later, after onCreateView has returned.
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(Request.Method.POST, "https://www.service-host.example/HelpDesk.WebServices/TypeListTypist.php",
                params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // is null and getResources() would throw; returning early skips all view
                        // work, and onDestroyView has already dismissed the dialog in that case.
                        if (!isAdded()) return;
                        try {
                            // An empty array shows the no-match toast, the loop below then runs
                            // zero times, and the dialog is still dismissed after it.
                            if (response.length() < 1) {
                                Toast.makeText(getActivity(),
                                        "هیچ تایپیستی با این ویژگی ها وجود ندارد", Toast.LENGTH_LONG).show();
                            }
                            // Each element carries its own "result" flag, so one reply can mix
                            // error, no-match and typist entries; one toast is shown per "false"
                            // or "ENo" element, and any other result value is skipped without
                            // output.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = (JSONObject) response.get(i);
                                // getString throws JSONException when the key is missing; the
                                // catch below then shows an error toast, and cards added for
                                // earlier elements stay on screen.
                                String result = person.getString("result");
                                if (result.equals("false")) {
                                    Toast.makeText(getActivity(),
                                            "خطا در ارتباط", Toast.LENGTH_LONG).show();
                                } else if (result.equals("ENo")) {
                                    Toast.makeText(getActivity(),
                                            "هیچ تایپیستی با این ویژگی ها وجود ندارد", Toast.LENGTH_LONG).show();
                                } else if (result.equals("true")) {
                                    // These three are final because the button's click listener
                                    // captures them, so each card remembers its own typist.
                                    final String expertName = person.getString("name");
                                    final String expertPhone = person.getString("phone");
                                    final String price = person.getString("price");
                                    // degree is the users' rating and degreeAdmin the management
                                    // rating, as the labels built below show; both must parse as
                                    // floats further down.
                                    String degree = person.getString("degree");
                                    String degreeAdmin = person.getString("degreeAdmin");
                                    String taid = person.getString("taid");
                                    String inwork = person.getString("inwork");
                                    String cancelExpert = person.getString("cancelExpert");

                                    // Outer card container; the 40 dp height given to the
                                    // constructor is replaced by MATCH_PARENT on the next lines,
                                    // as with the other params built this way below.
                                    LinearLayout linearBack = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsBack = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp)
                                    );
                                    // Margins in pixels are left 10 dp, top 0, right 5 dp and
                                    // bottom 3 dp; at density 2.0 that is 20, 0, 10 and 6 px.
                                    layoutParamsBack.setMargins((int) (10 * dp), (int) (0 * dp), (int) (5 * dp), (int) (3 * dp));
                                    layoutParamsBack.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    linearBack.setLayoutParams(layoutParamsBack);
                                    linearBack.setOrientation(LinearLayout.VERTICAL);

                                    // Inner vertical column holding, in order, the name, the
                                    // management rating row, the users' rating row, price, job
                                    // counts and the select button.
                                    LinearLayout linearTop = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp)
                                    );
                                    layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                                    layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    linearTop.setLayoutParams(layoutParamsTop);
                                    linearTop.setOrientation(LinearLayout.VERTICAL);

                                    // The name line is right-aligned inside the column through the
                                    // layout gravity.
                                    TextView textViewO = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.gravity = Gravity.RIGHT;
                                    textViewO.setText("نام تایپیست: " + expertName);
                                    layoutParamsTextO.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO.setLayoutParams(layoutParamsTextO);
                                    textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                                    // getDimension returns pixels, so the size unit is
                                    // COMPLEX_UNIT_PX to keep the dimension resource from being
                                    // scaled a second time.
                                    textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewO);

                                    // Horizontal row for the management rating; it holds the star
                                    // image first and the label text second, packed to the right
                                    // by its gravity.
                                    LinearLayout linearDegree = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsDegree = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * dp)
                                    );
                                    layoutParamsDegree.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (0 * dp));
                                    layoutParamsDegree.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsDegree.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    layoutParamsDegree.gravity = Gravity.RIGHT;
                                    linearDegree.setGravity(Gravity.RIGHT);
                                    linearDegree.setLayoutParams(layoutParamsDegree);
                                    linearDegree.setOrientation(LinearLayout.HORIZONTAL);

                                    // The star image is sized to 100 x 20 dp below, regardless of
                                    // the drawable's own size.
                                    ImageView imageDegree = new ImageView(context);
                                    LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (20 * dp)
                                    );
                                    layoutParamsTextA.height = (int) (20 * dp);
                                    layoutParamsTextA.width = (int) (100 * dp);

                                    imageDegree.setMaxHeight((int)(20*dp));
                                    layoutParamsTextA.gravity = Gravity.RIGHT;
                                    // parseFloat throws NumberFormatException, not JSONException,
                                    // when degreeAdmin is not a number, so the catch below does
                                    // not handle that case.
                                    float rating = Float.parseFloat(degreeAdmin);
                                    // Thresholds are checked from the top, so a value goes to the
                                    // first band it exceeds: 4.5 exceeds 4.3 and shows star4_5,
                                    // while 4.8 itself is not above 4.8 and also shows star4_5;
                                    // every value of 2.3 or below shows star2.
                                    if (rating > 4.8) {
                                        imageDegree.setImageResource(R.drawable.star5);
                                    } else if (rating > 4.3) {
                                        imageDegree.setImageResource(R.drawable.star4_5);
                                    } else if (rating > 3.8) {
                                        imageDegree.setImageResource(R.drawable.star4);
                                    } else if (rating > 3.3) {
                                        imageDegree.setImageResource(R.drawable.star3_5);
                                    } else if (rating > 2.8) {
                                        imageDegree.setImageResource(R.drawable.star3);
                                    } else if (rating > 2.3) {
                                        imageDegree.setImageResource(R.drawable.star2_5);
                                    } else if (rating > 1.8) {
                                        imageDegree.setImageResource(R.drawable.star2);
                                    } else {
                                        imageDegree.setImageResource(R.drawable.star2);
                                    }

                                    // All margins are zero, so the image sits directly beside the
                                    // label text in the row.
                                    layoutParamsTextA.setMargins((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
                                    imageDegree.setLayoutParams(layoutParamsTextA);
                                    linearDegree.addView(imageDegree);


                                    TextView textViewC = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (20 * dp)
                                    );
                                    layoutParamsTextC.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.gravity = Gravity.RIGHT;
                                    textViewC.setText("امتیاز از نظر مدیریت: ");
                                    // The 13 dp top margin moves the label text down inside the 20
                                    // dp row that holds the image.
                                    layoutParamsTextC.setMargins((int) (0 * dp), (int) (13 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC.setLayoutParams(layoutParamsTextC);
                                    textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearDegree.addView(textViewC);
                                    linearTop.addView(linearDegree);


                                    // Second rating row, built the same way as the first but from
                                    // the users' degree value.
                                    LinearLayout linearDegree1 = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsDegree1 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * dp)
                                    );
                                    layoutParamsDegree1.setMargins((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
                                    layoutParamsDegree1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsDegree1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    layoutParamsDegree1.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                                    linearDegree1.setLayoutParams(layoutParamsDegree1);
                                    linearDegree1.setGravity(Gravity.RIGHT);
                                    linearDegree1.setOrientation(LinearLayout.HORIZONTAL);

                                    // The imageDegree variable is reused for a new ImageView; the
                                    // first image is already attached to linearDegree, so that one
                                    // stays where it is.
                                    imageDegree = new ImageView(context);

                                    LinearLayout.LayoutParams layoutParamsTextA1 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (20 * dp)
                                    );
                                    layoutParamsTextA1.height = (int) (20 * dp);
                                    layoutParamsTextA1.width = (int) (100 * dp);

                                    layoutParamsTextA1.gravity = Gravity.RIGHT;
                                    // The same band mapping as for degreeAdmin, for example a
                                    // degree of 3.0 exceeds 2.8 and shows star3.
                                    rating = Float.parseFloat(degree);
                                    if (rating > 4.8) {
                                        imageDegree.setImageResource(R.drawable.star5);
                                    } else if (rating > 4.3) {
                                        imageDegree.setImageResource(R.drawable.star4_5);
                                    } else if (rating > 3.8) {
                                        imageDegree.setImageResource(R.drawable.star4);
                                    } else if (rating > 3.3) {
                                        imageDegree.setImageResource(R.drawable.star3_5);
                                    } else if (rating > 2.8) {
                                        imageDegree.setImageResource(R.drawable.star3);
                                    } else if (rating > 2.3) {
                                        imageDegree.setImageResource(R.drawable.star2_5);
                                    } else if (rating > 1.8) {
                                        imageDegree.setImageResource(R.drawable.star2);
                                    } else {
                                        imageDegree.setImageResource(R.drawable.star2);
                                    }

                                    layoutParamsTextA1.setMargins((int) (0 * dp), (int) (0 * dp), (int) (0 * dp), (int) (0 * dp));
                                    imageDegree.setLayoutParams(layoutParamsTextA1);
                                    linearDegree1.addView(imageDegree);


                                    // Label for the users' rating row, added after the image so it
                                    // follows the image in child order, as in the first row.
                                    TextView textViewC1 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC1 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextC1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC1.gravity = Gravity.RIGHT;
                                    textViewC1.setText("امتیاز از نظر کاربران: ");
                                    layoutParamsTextC1.setMargins((int) (0 * dp), (int) (13 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC1.setLayoutParams(layoutParamsTextC1);
                                    textViewC1.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearDegree1.addView(textViewC1);
                                    linearTop.addView(linearDegree1);

                                    // The price, the count of done jobs (taid), the count of jobs
                                    // in progress and the count of cancelled jobs are shown as the
                                    // server's raw strings after fixed labels.
                                    TextView textViewC2 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC2 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextC2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC2.gravity = Gravity.RIGHT;
                                    textViewC2.setText("قیمت تایپ هر برگ: " + price);
                                    layoutParamsTextC2.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC2.setLayoutParams(layoutParamsTextC2);
                                    textViewC2.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC2);

                                    TextView textViewC3 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC3 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextC3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC3.gravity = Gravity.RIGHT;
                                    textViewC3.setText("تعداد کار های انجام شده: " + taid);
                                    layoutParamsTextC3.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC3.setLayoutParams(layoutParamsTextC3);
                                    textViewC3.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC3);


                                    TextView textViewC4 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC4 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextC4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC4.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC4.gravity = Gravity.RIGHT;
                                    textViewC4.setText("تعداد کارهای درحال انجام: " + inwork);
                                    layoutParamsTextC4.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC4.setLayoutParams(layoutParamsTextC4);
                                    textViewC4.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC4);

                                    TextView textViewC5 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC5 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextC5.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC5.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC5.gravity = Gravity.RIGHT;
                                    textViewC5.setText("تعداد کار های لغو شده: " + cancelExpert);
                                    layoutParamsTextC5.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC5.setLayoutParams(layoutParamsTextC5);
                                    textViewC5.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC5.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC5);

                                    // The column is added to the card here, before the button that
                                    // is added to it further down; the button still appears,
                                    // because it is attached to the same linearTop object.
                                    linearBack.addView(linearTop);


                                    // Thin divider placed after each card in mainLayout, with 10
                                    // dp margins on both sides.
                                    LinearLayout line = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                                    );
                                    layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                                    // The height is exactly 1 dp in pixels, for example 3 px at
                                    // density 3.0, which replaces the MATCH_PARENT given to the
                                    // constructor.
                                    layoutParamLine.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                    line.setLayoutParams(layoutParamLine);
                                    line.setBackgroundResource(R.color.gap);

                                    // Select button, added as the last child of the card's column.
                                    Button buttonD = new Button(context);
                                    LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp)
                                    );
                                    layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextD.gravity = Gravity.RIGHT;
                                    buttonD.setText("انتخاب");
                                    layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                                    buttonD.setLayoutParams(layoutParamsTextD);
                                    buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                    buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    // setBackgroundDrawable and getDrawable without a theme are
                                    // older Android APIs; they still set the nice_button drawable
                                    // as the background.
                                    buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));

                                    linearTop.addView(buttonD);

                                    buttonD.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Stores the phone and price captured for this card in
                                            // the static Help fields, overwriting any typist
                                            // chosen before, before the screen switch.
                                            Help.TypeSelectTypist = expertPhone;
                                            Help.TypePrice = price;

                                            // Moves on to TypeSendFragment without a transition
                                            // animation, unlike the other navigation in this
                                            // class.
                                            Fragment fragment = new TypeSendFragment();
                                            Bundle args = new Bundle();
                                            args.putString("", "");
                                            fragment.setArguments(args);
                                            // getFragmentManager is called inside the click, so it
                                            // uses the manager of the fragment the card belongs to
                                            // at that time.
                                            FragmentManager fragmentManager = getFragmentManager();
                                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                                        }
                                    });

                                    // The card and its divider are appended in reply order, so
                                    // typists appear in the same order as the array.
                                    mainLayout.addView(linearBack);
                                    mainLayout.addView(line);
                                }
                            }
                            // Dismissed once after the whole array is handled, so the spinner
                            // stays up while all cards are built.
                            progress.dismiss();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as in the success listener: with no activity attached, the toast and
                // dismiss are skipped, and onDestroyView has dismissed the dialog.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                // The failing URL and message go to the Volley debug log, which prints only when
                // Volley logging is enabled.
                VolleyLog.d("ErrorUrl: https://www.service-host.example/HelpDesk.WebServices/TypeListTypist.php");
                VolleyLog.d("Error: " + error.getMessage());
                // hide the progress dialog
                progress.dismiss();
            }
        });
        // Clears every cached response in the shared queue, not just this request's, before this
        // request is queued.
        AppController.getInstance().getRequestQueue().getCache().clear();
        // Volley hands responses to the main thread, and this code is running on it, so no
        // listener can run before onCreateView returns.
        AppController.getInstance().addToRequestQueue(req);

        // Runs after queuing but before any listener, because of the main-thread delivery noted
        // above, so it removes only the views from the layout file and new cards appear in an
        // empty container.
        mainLayout.removeAllViews();

        // Goes back to the upload step with slide animations; the empty-key argument bundle is
        // passed the same way as in the other navigation calls.
        rootView.findViewById(R.id.selectFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TypeUploadFragment();
                Bundle args = new Bundle();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The four animations are for enter, exit, pop enter and pop exit; the pop pair
                // has no effect here because the transaction is not added to the back stack.
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_out_up);
                args.putString("", "");
                fragment.setArguments(args);
                transaction.replace(R.id.frame_container, fragment).commit();
            }
        });
        // Goes back to the property step, the same target the back key uses in onResume.
        rootView.findViewById(R.id.selectProperty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TypePropertyFragment();
                Bundle args = new Bundle();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_out_up);
                args.putString("", "");
                fragment.setArguments(args);
                transaction.replace(R.id.frame_container, fragment).commit();
            }
        });
        return rootView;
    }


    /**
     * Dismisses the spinner when the view is torn down, which covers a reply that arrives late and
     * is dropped by the isAdded() guards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progress.dismiss();
    }

    /**
     * The key listener is attached again on each resume to the current root view, replacing any
     * listener set earlier on that view.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A view gets key events only while it has focus, so the root is made focusable and asks
        // for focus; if a child such as a card button takes focus, this listener no longer
        // receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each press once, since a press sends both
                // ACTION_DOWN and ACTION_UP events.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        Fragment fragment = new TypePropertyFragment();
                        Bundle args = new Bundle();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                                R.anim.slide_out_down, R.anim.slide_out_up);
                        args.putString("", "");
                        fragment.setArguments(args);
                        transaction.replace(R.id.frame_container, fragment).commit();
                        // Returning true consumes the back key, so the activity does not also
                        // handle it.
                        return true;
                    }
                }
                // All other keys, and ACTION_DOWN of the back key, are passed on unhandled.
                return false;
            }
        });
    }


}
