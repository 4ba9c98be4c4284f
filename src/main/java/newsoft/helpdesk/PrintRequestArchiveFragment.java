/*
 * Shows an archive of the user's print requests as a list of cards built in code. When the view is
 * created, it shows a progress dialog and sends a POST request carrying the phone and password
 * held in Help, then clears the list container. The response callback walks the returned JSON
 * array, and for each row marked "true" it adds a thin divider and a card of labelled text lines
 * to that container. Both the response and error callbacks close the progress dialog, and so does
 * onDestroyView. Once the fragment is visible, a key listener swaps it for PrintManageFragment
 * when the back key is released.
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
import android.widget.LinearLayout;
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
 * The fields below are shared between onCreateView and the request callbacks, which run later, so
 * they must be set before the request is queued.
 */
public class PrintRequestArchiveFragment extends Fragment {
    /**
     * Taken from the inflated root view and used to construct every card view inside the response
     * callback.
     */
    Context context;
    private TextView searchText;
    private String[] ListPc;
    private ProgressDialog progress;
    private int px;
    /**
     * Receives every divider and card; it is emptied right after the request is queued.
     */
    private LinearLayout mainLayout;
    /**
     * Screen density factor used to turn dp literals into pixels, for example 10 * dp gives 20 px
     * at a density of 2.0.
     */
    private float dp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_print_request_archive, container, false);
        context=rootView.getContext();
        mainLayout = (LinearLayout)rootView.findViewById(R.id.mainLayout);
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());
        // These entries become the POST parameters of the request; both values are read from
        // static fields of Help when the view is created.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("password", Help.password);


        // Indeterminate dialog with an empty title; it stays up until one of the callbacks or
        // onDestroyView dismisses it.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);

        // Creating volley request obj
        CustomJsonArrayRequest jsonObjectRequest = new CustomJsonArrayRequest(Request.Method.POST,
                "https://www.printdesk.example/HelpDesk.WebServices/PrintListArchive.php", params,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // A response can arrive after the fragment is detached, when getActivity()
                        // is null and resources can't be read, so the callback returns at once;
                        // the dialog is then left to onDestroyView.
                        if (!isAdded()) return;
                        try {
                            // An empty array only shows the no-requests toast; the loop below then
                            // runs zero times and the dialog is still dismissed after it.
                            if (response.length()<1){
                                Toast.makeText(getActivity(),"برای شما هیچ درخواست ثبت نگردیده است", Toast.LENGTH_LONG).show();
                            }
                            // Each element is an object whose "result" field chooses the branch:
                            // "false" shows a connection error, "ENo" shows the no-requests toast,
                            // "true" builds one card, and any other value is passed over without a
                            // message. A toast is shown for every error element, not once per
                            // response.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = (JSONObject) response.get(i);
                                String result = person.getString("result");

                                if (result.equals("false")) {
                                    Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();
                                } else if (result.equals("ENo")) {
                                    Toast.makeText(getActivity(),"برای شما هیچ درخواست ثبت نگردیده است", Toast.LENGTH_LONG).show();
                                } else if (result.equals("true")) {
                                    // getString throws JSONException when a key is absent, so a
                                    // "true" row missing any of these fields jumps to the catch
                                    // block and stops the loop there.
                                    String amount = person.getString("amount");
                                    String date = person.getString("date");
                                    String officeName = person.getString("officeName");
                                    String numberPage = person.getString("numberPage");
                                    String numberCopy = person.getString("numberCopy");
                                    String typePayment = person.getString("typePayment");
                                    String serviceText = person.getString("serviceText");
                                    String lastState = person.getString("lastState");
                                    // These two reads keep their values nowhere, but a missing key
                                    // still throws and ends the loop in the catch block.
                                    person.getString("lastStateEn");
                                    person.getString("requestId");

                                    //fill back ground
                                    LinearLayout linearBack = new LinearLayout(context);
                                    // Outer card container with 10dp side margins and 3dp bottom
                                    // margin; it holds only linearTop.
                                    LinearLayout.LayoutParams layoutParamsBack = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                    layoutParamsBack.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                                    // The 40dp height passed to the constructor is overwritten
                                    // here, so the card fills its parent's height.
                                    layoutParamsBack.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    linearBack.setLayoutParams(layoutParamsBack);
                                    linearBack.setOrientation(LinearLayout.VERTICAL);

                                    //add top
                                    LinearLayout linearTop = new LinearLayout(context);
                                    // Inner vertical stack with 5dp above and below; each text
                                    // line is added to it in display order.
                                    LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                    layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                                    layoutParamsTop.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    linearTop.setLayoutParams(layoutParamsTop);
                                    linearTop.setOrientation(LinearLayout.VERTICAL);

                                    //add TextView officeName
                                    TextView textViewO = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    // Height and width are both reset to WRAP_CONTENT, replacing
                                    // the constructor values, so each line is only as large as its
                                    // text.
                                    layoutParamsTextO.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    // Inside a vertical LinearLayout, a right gravity on the child
                                    // aligns each line to the card's right edge.
                                    layoutParamsTextO.gravity = Gravity.RIGHT;
                                    textViewO.setText("نام دفتر: " + officeName);
                                    // Only this first line gets a 2dp top margin; every later line
                                    // uses 4dp.
                                    layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO.setLayoutParams(layoutParamsTextO);
                                    textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                                    // getDimension already returns pixels, so the size is given in
                                    // COMPLEX_UNIT_PX; passing it as sp would scale it a second
                                    // time.
                                    textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewO);

                                    //add TextView P
                                    TextView textViewP = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextP = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextP.gravity = Gravity.RIGHT;
                                    textViewP.setText("تعداد صفحات: " + numberPage);
                                    // Same settings as the office-name line except for its 4dp top
                                    // margin; the lines that follow repeat this pattern.
                                    layoutParamsTextP.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewP.setLayoutParams(layoutParamsTextP);
                                    textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewP);

                                    //add TextView C
                                    TextView textViewC = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextC.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.gravity = Gravity.RIGHT;
                                    textViewC.setText("تعداد کپی: " + numberCopy);
                                    layoutParamsTextC.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC.setLayoutParams(layoutParamsTextC);
                                    textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC);

                                    //add TextView A
                                    TextView textViewA = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextA.gravity = Gravity.RIGHT;
                                    textViewA.setText("هزینه چاپ: " + amount);
                                    layoutParamsTextA.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewA.setLayoutParams(layoutParamsTextA);
                                    textViewA.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewA);

                                    //add TextView T
                                    TextView textViewT = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextT = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextT.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextT.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextT.gravity = Gravity.RIGHT;
                                    textViewT.setText("نحوه پرداخت هزینه: " + typePayment);
                                    layoutParamsTextT.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewT.setLayoutParams(layoutParamsTextT);
                                    textViewT.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewT);

                                    //add TextView T1
                                    TextView textViewT1 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextT1 = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextT1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextT1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextT1.gravity = Gravity.RIGHT;
                                    textViewT1.setText("خدمات جانبی: " + serviceText);
                                    layoutParamsTextT1.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewT1.setLayoutParams(layoutParamsTextT1);
                                    textViewT1.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewT1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewT1);

                                    //add TextView L
                                    TextView textViewL = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextL = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextL.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextL.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextL.gravity = Gravity.RIGHT;
                                    // lastState is shown as the server sends it; the English state
                                    // field read above is not displayed.
                                    textViewL.setText("آخرین وضعیت: " + lastState);
                                    layoutParamsTextL.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewL.setLayoutParams(layoutParamsTextL);
                                    textViewL.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewL);

                                    //add TextView date
                                    TextView textViewDate = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextDate.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextDate.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextDate.gravity = Gravity.RIGHT;
                                    textViewDate.setText("تاریخ ثبت سفارش: " + date);
                                    layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewDate.setLayoutParams(layoutParamsTextDate);
                                    textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewDate);

                                    //add all
                                    linearBack.addView(linearTop);

                                    // One divider per card, built before the card is attached.
                                    LinearLayout line = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                                    // applyDimension converts 1dp into pixels, for example 2 px at
                                    // density 2.0, replacing the MATCH_PARENT height from the
                                    // constructor so the divider is a hairline.
                                    layoutParamLine.height = (int) TypedValue.applyDimension(
                                            TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                    line.setLayoutParams(layoutParamLine);
                                    // The background colour resource is the only thing that makes
                                    // this empty layout visible.
                                    line.setBackgroundResource(R.color.gap);
                                    // The divider is added before its card, so three rows give
                                    // line, card, line, card, line, card in mainLayout.
                                    mainLayout.addView(line);
                                    mainLayout.addView(linearBack);
                                }
                            }
                            // Reached after every element has been processed; cards already added
                            // stay on screen.
                            progress.dismiss();
                        } catch (JSONException e) {
                            // Any missing or mistyped field in any element ends up here; cards
                            // built before the failing element stay in the list.
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detachment guard as in the response callback, for the same reason.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                // Debug log of the endpoint and the Volley message; the user sees only the toast
                // above.
                VolleyLog.d("ErrorUrl: https://www.printdesk.example/HelpDesk.WebServices/PrintListArchive.php");
                VolleyLog.d("Error: " + error.getMessage());
                // Closes the dialog opened in onCreateView, so the screen is usable again after a
                // failure.
                progress.dismiss();
            }
        });

        // Adding request to volley request queue
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        // Volley delivers responses on the main thread, which is busy running this method, so no
        // card can be added before this call. Clearing here therefore removes only the views
        // inflated from the layout, not fetched results.
        mainLayout.removeAllViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the activity window; once the view is destroyed, the guarded
        // callbacks return early and don't dismiss it, so this call closes it.
        progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A View receives key events only while it has focus, so the root view is made focusable
        // in touch mode and asked for focus before the listener is attached.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key acts, so the swap runs once per press; every
                // other key event returns false and is passed on.
                if( event.getAction() == KeyEvent.ACTION_UP &&  keyCode == KeyEvent.KEYCODE_BACK ) {
                    Fragment mFragment = new PrintManageFragment();
                    Bundle args1 = new Bundle();
                    FragmentManager fragmentManager1 = getFragmentManager();
                    FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                    // Enter, exit, pop-enter and pop-exit animations, in the order
                    // setCustomAnimations takes them.
                    fragmentTransaction1.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    args1.putString("", "");
                    mFragment.setArguments(args1);
                    // The transaction replaces this fragment in frame_container and is not added
                    // to the back stack.
                    fragmentTransaction1.replace(R.id.frame_container, mFragment).commit();
                    // Returning true consumes the back release, so the activity does not handle it
                    // as well.
                    return true;
                }
                return false;
            }
        });
    }
}
