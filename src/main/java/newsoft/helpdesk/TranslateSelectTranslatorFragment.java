/*
 * Asks a web service for the translators who match the order details already stored in Help's
 * static fields, and lists each one as a card with ratings, price, job counts and a select button.
 * onCreateView builds the request and shows a progress dialog; Volley later calls back on the main
 * thread, where the response listener fills mainLayout and the error listener shows a toast. Each
 * path ends by dismissing the shared progress dialog, and onDestroyView dismisses it too. Pressing
 * select writes the translator's phone and price back into Help and moves to
 * TranslateSendFragment. Two layout buttons and the back key lead to the earlier upload and
 * property pages.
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
 * Runs inside the activity's frame_container and moves to other steps by replacing itself there.
 * Its views are built in code at response time rather than taken from the layout, except for
 * mainLayout and the two navigation buttons.
 */
public class TranslateSelectTranslatorFragment extends Fragment {
    private LinearLayout mainLayout;
    private TextView searchText;
    private EditText degreeCustomer;
    private TextView customerCredit;
    private RadioGroup radioGroup;
    private RadioButton star0;
    private RadioButton star1;
    private RadioButton star2;
    private RadioButton star3;
    private RadioButton star4;
    private RadioButton star5;
    private String degree;
    /**
     * Screen density factor that turns the dp counts used below into pixels; at density 2.0, 10 *
     * dp gives 20 pixels, and the (int) cast drops any fraction.
     */
    private float dp;
    /**
     * 7dp in pixels. The separator code uses its own lineHeight instead.
     */
    private int px;
    private String[] ListPc;


    /**
     * Context of the inflated root view. Every card view is created with it inside the response
     * callback.
     */
    Context context;
    /**
     * Created in onCreateView before the request is queued. The success path, the JSON failure
     * path, the error listener and onDestroyView all dismiss it.
     */
    private ProgressDialog progress;

    /**
     * Inflates the layout, queues the translator search, clears mainLayout and wires the two
     * navigation buttons, then returns at once. The cards arrive later through the response
     * listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_translate_select_translator, container, false);
        context = rootView.getContext();

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);

        // Must be set before the response arrives, because every card size and margin in the
        // listener multiplies by it.
        dp = this.getActivity().getResources().getDisplayMetrics().density;
        px =(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,7, rootView.getResources().getDisplayMetrics());
        // Request body sent by the POST below. It carries the login and order criteria read from
        // Help's static fields, and the page count goes out under the key numberPage.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("password", Help.password);
        params.put("TranslateIn", Help.TranslateIn);
        params.put("TranslateOut", Help.TranslateOut);
        params.put("TranslateLang", Help.TranslateLang);
        params.put("TranslateSubject", Help.TranslateSubject);
        params.put("TranslateDate", Help.TranslateDate);
        params.put("numberPage", Help.TranslateNumberPage);

        // Showing progress dialog before making http request
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);

        // Creating volley request obj
        CustomJsonArrayRequest jsonArrayReq = new CustomJsonArrayRequest(Request.Method.POST,
                "https://www.helpdesk.example/HelpDesk.WebServices/TranslateListTranslator.php", params,
                new Response.Listener<JSONArray>() {
                    // Gets one JSON array. Each element carries a result flag, and only elements
                    // whose flag is "true" produce a card.
                    @Override
                    public void onResponse(JSONArray response) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity() and getResources() no longer work. In that case it returns
                        // without dismissing the dialog and relies on onDestroyView for that.
                        if (!isAdded()) return;
                        try {
                            // loop through each json object
                            // An empty array only shows this message, and the loop below then adds
                            // no views.
                            if(response.length()<1) {
                                Toast.makeText(getActivity(), "هیچ مترجمی با این ویژگی ها وجود ندارد", Toast.LENGTH_LONG).show();
                            }
                            // Each element is handled on its own. A "false" or "ENo" element shows
                            // its toast and the loop moves on to the next element, so cards and
                            // error toasts can appear together.
                            for (int i = 0; i < response.length(); i++) {

                                // getString below throws JSONException when a key is missing. The
                                // catch then reports the failure, but any cards already added for
                                // earlier elements stay on screen.
                                JSONObject person = (JSONObject) response
                                        .get(i);
                                // The result string picks the branch: "false" shows a
                                // connection-error toast, "ENo" shows the same no-results toast as
                                // an empty array, "true" builds a card, and any other value is
                                // skipped silently.
                                String result = person.getString("result");

                                if(result.equals("false")) {
                                    Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();
                                }else if(result.equals("ENo")) {
                                    Toast.makeText(getActivity(),  "هیچ مترجمی با این ویژگی ها وجود ندارد", Toast.LENGTH_LONG).show();
                                }else if(result.equals("true")){
                                    String expertName = person.getString("name");
                                    String expertPhone = person.getString("phone");
                                    String price = person.getString("price");
                                    // This local hides the degree field. It holds the users'
                                    // rating text, and the field is left unchanged.
                                    String degree = person.getString("degree");
                                    // Both rating strings must be numeric, because
                                    // Float.parseFloat reads them below.
                                    String degreeAdmin = person.getString("degreeAdmin");
                                    String taid = person.getString("taid");
                                    String inwork = person.getString("inwork");

                                    String cancelExpert = person.getString("cancelExpert");

                                    // Outer card. It holds linearTop, and the separator line is
                                    // added to mainLayout right after it.
                                    LinearLayout linearBack = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(40 * dp));
                                    layoutParams.setMargins((int)(10 * dp),(int)(0 * dp),(int)(5 * dp),(int)(3 * dp));
                                    // This replaces the 40 * dp height given to the constructor,
                                    // so only MATCH_PARENT takes effect. linearTop below does the
                                    // same.
                                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    linearBack.setLayoutParams(layoutParams);
                                    linearBack.setOrientation(LinearLayout.VERTICAL);


                                    // Vertical column that receives, in order, the name, the two
                                    // rating rows, price, done, in-progress and cancelled counts,
                                    // and the select button.
                                    LinearLayout linearTop = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(40 * dp));
                                    layoutParamsTop.setMargins((int)(0 * dp),(int)(5 * dp),(int)(0 * dp),(int)(5 * dp));
                                    layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    linearTop.setLayoutParams(layoutParamsTop);
                                    linearTop.setOrientation(LinearLayout.VERTICAL);

                                    TextView textViewO = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    // Right gravity places the text on the right edge, for
                                    // right-to-left labels.
                                    layoutParamsTextO.gravity = Gravity.RIGHT;
                                    textViewO.setText("نام مترجم: "+expertName);
                                    layoutParamsTextO.setMargins((int)(0 * dp),(int)(4 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewO.setLayoutParams(layoutParamsTextO);
                                    textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                                    // getDimension already returns pixels, so the size is set in
                                    // COMPLEX_UNIT_PX to avoid scaling it a second time.
                                    textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewO);


                                    // Horizontal row with its gravity set to the right. The star
                                    // image is added first and the label second.
                                    LinearLayout linearDegree = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsDegree = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(20 * dp));
                                    layoutParamsDegree.setMargins((int)(0 * dp),(int)(5 * dp),(int)(0 * dp),(int)(0 * dp));
                                    layoutParamsDegree.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsDegree.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    layoutParamsDegree.gravity=Gravity.RIGHT;
                                    linearDegree.setGravity(Gravity.RIGHT);
                                    linearDegree.setLayoutParams(layoutParamsDegree);
                                    linearDegree.setOrientation(LinearLayout.HORIZONTAL);


                                    // The star image gets a fixed 100dp by 20dp box, set in its
                                    // layout params.
                                    ImageView imageDegree = new ImageView(context);
                                    LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(20 * dp));
                                    layoutParamsTextA.height = (int)(20 * dp);
                                    layoutParamsTextA.width = (int)(100 * dp);
                                    imageDegree.setMaxHeight((int)(20 * dp));
                                    layoutParamsTextA.gravity = Gravity.RIGHT;
                                    // map the admin rating to a star image
                                    float rating = Float.parseFloat(degreeAdmin) ;
                                    // Thresholds fall in half-star steps. For example, 4.5 is not
                                    // above 4.8 but is above 4.3, so it shows star4_5. Exactly 4.8
                                    // also shows star4_5, because each test is strictly greater.
                                    if(rating>4.8){
                                        imageDegree.setImageResource(R.drawable.star5);
                                    } else if(rating>4.3){
                                        imageDegree.setImageResource(R.drawable.star4_5);
                                    } else if(rating>3.8){
                                        imageDegree.setImageResource(R.drawable.star4);
                                    } else if(rating>3.3){
                                        imageDegree.setImageResource(R.drawable.star3_5);
                                    } else if(rating>2.8){
                                        imageDegree.setImageResource(R.drawable.star3);
                                    } else if(rating>2.3){
                                        imageDegree.setImageResource(R.drawable.star2_5);
                                    } else if(rating>1.8){
                                        imageDegree.setImageResource(R.drawable.star2);
                                    } else {
                                        imageDegree.setImageResource(R.drawable.star2);
                                    }
                                    layoutParamsTextA.setMargins((int)(0 * dp),(int)(0 * dp),(int)(0 * dp),(int)(0 * dp));
                                    imageDegree.setLayoutParams(layoutParamsTextA);
                                    linearDegree.addView(imageDegree);


                                    TextView textViewC = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(20 * dp));
                                    layoutParamsTextC.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.gravity = Gravity.RIGHT;
                                    textViewC.setText("امتیاز از نظر مدیریت: ");
                                    layoutParamsTextC.setMargins((int)(0 * dp),(int)(13 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewC.setLayoutParams(layoutParamsTextC);
                                    textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearDegree.addView(textViewC);

                                    linearTop.addView(linearDegree);


                                    // Second rating row, built the same way as the admin row but
                                    // from the users' degree value.
                                    LinearLayout linearDegree1 = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsDegree1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(20 * dp));
                                    layoutParamsDegree1.setMargins((int)(0 * dp),(int)(0 * dp),(int)(0 * dp),(int)(0 * dp));
                                    layoutParamsDegree1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsDegree1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    layoutParamsDegree1.gravity=Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                                    linearDegree1.setLayoutParams(layoutParamsDegree1);
                                    linearDegree1.setGravity(Gravity.RIGHT);
                                    linearDegree1.setOrientation(LinearLayout.HORIZONTAL);

                                    // Reuses the imageDegree variable for a new view. The first
                                    // image is already held by linearDegree, so it is unaffected.
                                    imageDegree = new ImageView(context);
                                    LinearLayout.LayoutParams layoutParamsTextA1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(20 * dp));
                                    layoutParamsTextA1.height = (int)(20 * dp);
                                    layoutParamsTextA1.width = (int)(100 * dp);
                                    layoutParamsTextA1.gravity = Gravity.RIGHT;
                                    // map the users' rating to a star image
                                    rating = Float.parseFloat(degree) ;
                                    if(rating>4.8){
                                        imageDegree.setImageResource(R.drawable.star5);
                                    } else if(rating>4.3){
                                        imageDegree.setImageResource(R.drawable.star4_5);
                                    } else if(rating>3.8){
                                        imageDegree.setImageResource(R.drawable.star4);
                                    } else if(rating>3.3){
                                        imageDegree.setImageResource(R.drawable.star3_5);
                                    } else if(rating>2.8){
                                        imageDegree.setImageResource(R.drawable.star3);
                                    } else if(rating>2.3){
                                        imageDegree.setImageResource(R.drawable.star2_5);
                                    } else if(rating>1.8){
                                        imageDegree.setImageResource(R.drawable.star2);
                                    } else {
                                        imageDegree.setImageResource(R.drawable.star2);
                                    }
                                    layoutParamsTextA1.setMargins((int)(0 * dp),(int)(0 * dp),(int)(0 * dp),(int)(0 * dp));
                                    imageDegree.setLayoutParams(layoutParamsTextA1);
                                    linearDegree1.addView(imageDegree);


                                    TextView textViewC1 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextC1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC1.gravity = Gravity.RIGHT;
                                    textViewC1.setText("امتیاز از نظر کاربران: ");
                                    layoutParamsTextC1.setMargins((int)(0 * dp),(int)(13 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewC1.setLayoutParams(layoutParamsTextC1);
                                    textViewC1.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearDegree1.addView(textViewC1);

                                    linearTop.addView(linearDegree1);

                                    // Price is shown exactly as the server sent it, and the same
                                    // string is stored in Help on selection.
                                    TextView textViewC2 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextC2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC2.gravity = Gravity.RIGHT;
                                    textViewC2.setText("قیمت ترجمه هر برگ: "+price);
                                    layoutParamsTextC2.setMargins((int)(0 * dp),(int)(4 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewC2.setLayoutParams(layoutParamsTextC2);
                                    textViewC2.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC2);


                                    // taid, inwork and cancelExpert are shown as raw strings from
                                    // the response, with no parsing.
                                    TextView textViewC3 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextC3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC3.gravity = Gravity.RIGHT;
                                    textViewC3.setText("تعداد کار های انجام شده: "+taid);
                                    layoutParamsTextC3.setMargins((int)(0 * dp),(int)(4 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewC3.setLayoutParams(layoutParamsTextC3);
                                    textViewC3.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC3);

                                    TextView textViewC4 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextC4.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC4.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC4.gravity = Gravity.RIGHT;
                                    textViewC4.setText("تعداد کارهای درحال انجام: "+inwork);
                                    layoutParamsTextC4.setMargins((int)(0 * dp),(int)(4 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewC4.setLayoutParams(layoutParamsTextC4);
                                    textViewC4.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC4);


                                    TextView textViewC5 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextC5.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC5.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC5.gravity = Gravity.RIGHT;
                                    textViewC5.setText("تعداد کار های لغو شده: "+cancelExpert);
                                    layoutParamsTextC5.setMargins((int)(0 * dp),(int)(4 * dp),(int)(0 * dp),(int)(0 * dp));
                                    textViewC5.setLayoutParams(layoutParamsTextC5);
                                    textViewC5.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC5.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC5);

                                    // linearTop is attached before the select button is added to
                                    // it. The button still ends up last in the column because
                                    // children keep the order of addView.
                                    linearBack.addView(linearTop);



                                    // Separator between cards. It is attached to mainLayout, not
                                    // to the card, so it sits after each card.
                                    LinearLayout line = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                                    layoutParamLine.setMargins((int)(10 * dp),(int)(0 * dp),(int)(10 * dp),(int)(0 * dp));
                                    // lineHeight holds 1dp in pixels, so the separator is always
                                    // one density-independent pixel high.
                                    // The 10 * dp side margins are ten density-independent pixels.
                                    int lineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1, getResources().getDisplayMetrics());
                                    layoutParamLine.height = lineHeight;
                                    line.setLayoutParams(layoutParamLine);
                                    line.setBackgroundResource(R.color.gap);



                                    // Select button for this translator. Its listener captures
                                    // this element's expertPhone and price, so each button carries
                                    // its own values.
                                    Button buttonD = new Button(context);
                                    LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int)(40 * dp));
                                    layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextD.gravity = Gravity.RIGHT;
                                    buttonD.setText("انتخاب");
                                    layoutParamsTextD.setMargins((int)(0 * dp),(int)(7 * dp),(int)(0 * dp),(int)(0 * dp));
                                    buttonD.setLayoutParams(layoutParamsTextD);
                                    buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                    buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    // The nice_button drawable replaces the default button
                                    // background.
                                    buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                                    linearTop.addView(buttonD);
                                    buttonD.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Help's static fields carry the choice out of this
                                            // fragment. They must be set before the replace below
                                            // creates the next screen.
                                            Help.TranslateSelectTranslator=expertPhone;
                                            Help.TranslatePrice=price;
                                            Fragment fragment = new TranslateSendFragment();
                                            Bundle args=new Bundle();

                                            args.putString("", "");

                                            fragment.setArguments(args);

                                            FragmentManager fragmentManager = getFragmentManager();
                                            // No addToBackStack is called, so the replaced
                                            // fragment is dropped rather than kept for a back
                                            // press. No custom animations are set here, unlike the
                                            // other navigation paths.
                                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                                        }
                                    });

                                // Card then separator, once per "true" element, so the list ends
                                // with a separator after the last card.
                                mainLayout.addView(linearBack);
                               mainLayout.addView(line);
                                }
                            }

                            // Reached only when every element parsed, after all cards are in
                            // place.
                            progress.dismiss();
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            // Network or HTTP failure. It gets the same detached-fragment guard as the success
            // path, then a toast, debug logs of the URL and message, and dismissal of the dialog.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                VolleyLog.d("ErrorUrl: " + "https://www.helpdesk.example/HelpDesk.WebServices/TranslateListTranslator.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().clear();
        // Queueing only schedules the request. The listeners run later on the main thread, after
        // onCreateView has returned.
        AppController.getInstance().addToRequestQueue(jsonArrayReq);

        // Runs before any response can be delivered, so it only clears views left from the layout
        // and never removes cards added by the listener.
        mainLayout.removeAllViews();


        // Goes back to the file upload step. It uses the same slide animations and replace pattern
        // as the property button and the back key.
        View.OnClickListener selectFile = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new TranslateUploadFragment();
                Bundle args = new Bundle();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Arguments are enter, exit, popEnter and popExit. They must be set before
                // replace, because they apply only to operations added after this call.
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_out_up);
                args.putString("", "");
                fragment.setArguments(args);
                transaction.replace(R.id.frame_container, fragment).commit();
            }
        };
        // selectFile and selectProperty are views from the inflated layout, not built in code.
        rootView.findViewById(R.id.selectFile).setOnClickListener(selectFile);

        // Opens the property step, which the back key in onResume also returns to.
        View.OnClickListener selectProperty = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment fragment = new TranslatePropertyFragment();
                Bundle args = new Bundle();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                        R.anim.slide_out_down, R.anim.slide_out_up);
                args.putString("", "");
                fragment.setArguments(args);
                transaction.replace(R.id.frame_container, fragment).commit();
            }
        };
        rootView.findViewById(R.id.selectProperty).setOnClickListener(selectProperty);




        // The root view comes back right away, and the cards are filled into its mainLayout when
        // the response arrives.
        return rootView;
    }

    /**
     * Dismisses the dialog even if the request has not finished, or if a late callback returned
     * early at its isAdded check.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progress.dismiss();
    }

    /**
     * Sets the back-key handling every time the fragment becomes visible, since getView() exists
     * only between onCreateView and onDestroyView.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or key events go to other
        // views and this listener never runs.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the key-up half of a back press is handled, so one press replaces the
                // fragment once, not once on down and again on up.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // back key returns to the property page
                    Fragment fragment = new TranslatePropertyFragment();
                    Bundle args = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                            R.anim.slide_out_down, R.anim.slide_out_up);
                    args.putString("", "");
                    fragment.setArguments(args);
                    transaction.replace(R.id.frame_container, fragment).commit();
                    // Returning true consumes the back press, so the activity's own back handling
                    // does not also run.
                    return true;
                }else{
                    // Any other key, or the key-down of back, is passed on unhandled.
                    return false;
                }
            }
        } );
    }
}
