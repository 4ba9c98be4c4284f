/*
 * Fetches the signed-in customer's in-progress print requests from a web service when the view is
 * created, then builds one card per request in code inside mainLayout. Each card lists the
 * request's fields. Depending on its lastStateEn value, a card may also get a button that either
 * opens a rating popup and posts a receipt confirmation, or posts a cancellation directly. After
 * either action succeeds, the fragment replaces itself with a new instance, which fetches the list
 * again. All three requests share one progress dialog field, check isAdded in their callbacks, and
 * send the credentials held in Help; the Back key returns to PrintManageFragment.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
 * The whole visible content is built at runtime from the list response; the inflated layout only
 * supplies the mainLayout container that the cards go into.
 */
public class PrintRequestFlowFragment extends Fragment{
    /**
     * Holds whichever progress dialog was shown last. Each request overwrites it and every
     * callback dismisses through the field, so a callback closes the most recent dialog rather
     * than necessarily the one its own request opened.
     */
    private ProgressDialog progress;
    /**
     * Screen density used to convert dp to pixels by plain multiplication: at density 2.0 a 10 dp
     * margin becomes (int)(10 * 2.0) = 20 px and the 40 dp constructor heights become 80 px.
     */
    private float dp;
    private int px;
    /**
     * Rating picked in the popup, kept as a string because it goes straight into the request
     * parameters; it is set on every confirm click before it is read.
     */
    private String degree;
    private TextView searchText;
    /**
     * Comment box of the most recently inflated rating popup; its text is sent as degreeText with
     * the receipt request.
     */
    private EditText degreeCustomer;
    /**
     * Credit label found in the activity's layout rather than the fragment's, so a refund after a
     * cancellation can update it in place without reloading the activity.
     */
    private TextView customerCredit;
    /**
     * Radio buttons of the most recently opened rating popup; the confirm handler compares their
     * ids with the group's checked id to derive the rating.
     */
    private RadioButton star0,star1,star2,star3,star4,star5;
	private String [] ListPc;
    /**
     * Radio group of the latest popup, reassigned on every popup open so the confirm handler reads
     * the popup that is showing.
     */
    private RadioGroup radioGroup;
    /**
     * Context of the inflated root view, used to construct every card, text row, separator and
     * button.
     */
    Context context;
    /**
     * Receives one separator and one card per request row; it is emptied in onCreateView before
     * any response can add to it.
     */
    private LinearLayout mainLayout;
	/**
	 * Inflates the layout, captures the views and density, posts the list request and returns at
	 * once; the cards are created later, inside the response listener, and the method's own return
	 * value never contains them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_print_request_flow, container, false);
        context=rootView.getContext();
        mainLayout=(LinearLayout)rootView.findViewById(R.id.mainLayout);
        // Looked up through the activity because the credit label is outside this fragment's view;
        // the cancel handler later writes to it.
        customerCredit=(TextView)getActivity().findViewById(R.id.customerCredit);
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());
        String url="https://www.service-host.example/HelpDesk.WebServices/PrintListFlow.php";
        Map<String, String> params = new HashMap<String, String>();
        // Help's static phone and password fields are the credentials for all three requests in
        // this fragment.
        params.put("phone",Help.phone);
        params.put("password",Help.password);
        // Indeterminate dialog that stays up until the list's response or error listener dismisses
        // it, or until onDestroyView does if the view is torn down first.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        // The response is a JSON array whose elements each carry their own result flag, so the
        // listener inspects every row rather than a single top-level status.
        CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray >() {
            public void onResponse(JSONArray response) {
                // Once the fragment is detached, getActivity and getResources can no longer be
                // used, so the response is dropped here; the dialog is left for onDestroyView to
                // close.
                if (!isAdded()) return;
                try {
                    // An empty array shows the no-requests toast, and the loop below then runs
                    // zero times.
                    if(response.length()<1){
                        Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است", Toast.LENGTH_LONG).show();
                    }
                    // "false" and "ENo" rows each show a toast, "true" rows build a card, and any
                    // other value is skipped silently. Several "false" rows therefore queue
                    // several toasts.
                    for(int i=0;i<response.length();i++){
                        // getString throws JSONException when a key is missing; that jumps to the
                        // catch at the end, and cards already added for earlier rows stay on
                        // screen.
                        JSONObject person = (JSONObject) response.get(i);
                        String result = person.getString("result");
                        if (result.equals("false")) {
                            Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();
                        } else if  (result.equals("ENo")) {
                            Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است", Toast.LENGTH_LONG).show();
                        } else if (result.equals("true")) {
                            String amount = person.getString("amount");
                            String date = person.getString("date");
                            String officeName = person.getString("officeName");
                            String numberPage = person.getString("numberPage");
                            String numberCopy= person.getString("numberCopy");
                            // Read without being stored; typePaymentEn below is the value the
                            // cancel handler checks to decide on a refund.
                            person.getString("typePayment");
                            String serviceText  = person.getString("serviceText");
                            String lastState = person.getString("lastState");
                            String lastStateEn = person.getString("lastStateEn");
                            String typePaymentEn = person.getString("typePaymentEn");
                            // Declared final so that the button listeners created for this card
                            // capture this row's id; each card posts only its own request id.
                            final String requestId = person.getString("requestId");

                            // Outer card wrapper. The 40 dp height given to the constructor is
                            // replaced by MATCH_PARENT two lines later, so only the 10 dp side
                            // margins and the 3 dp bottom margin from these values take effect.
                            LinearLayout linearBack = new LinearLayout(context);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (40 * dp));
                            layoutParams.setMargins((int)(10 * dp), (int) (0 * dp),(int)(10 * dp), (int) (3 * dp));
                            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            linearBack.setLayoutParams(layoutParams);
                            linearBack.setOrientation(LinearLayout.VERTICAL);

                            // Vertical block holding the text rows and, for two of the states, an
                            // action button; it has 5 dp margins above and below.
                            LinearLayout linearTop = new LinearLayout(context);
                            LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (40 * dp));
                            layoutParamsTop.setMargins((int)(0 * dp), (int) (5 * dp),(int)(0 * dp), (int) (5 * dp));
                            layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            linearTop.setLayoutParams(layoutParamsTop);
                            linearTop.setOrientation(LinearLayout.VERTICAL);

                            // Every text row follows one pattern. The 40 dp constructor height is
                            // overwritten with WRAP_CONTENT, and gravity RIGHT aligns the row
                            // inside the vertical block. The size comes from getDimension, which
                            // already returns pixels, so it is applied with COMPLEX_UNIT_PX to
                            // avoid scaling it a second time.
                            TextView textViewO = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextO.gravity = Gravity.RIGHT;
                            textViewO.setText("نام دفتر: " + officeName);
                            // Only the first row gets a 2 dp top margin; every following row uses
                            // 4 dp.
                            layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewO.setLayoutParams(layoutParamsTextO);
                            textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewO);

                            TextView textViewP = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextP.gravity = Gravity.RIGHT;
                            textViewP.setText("تعداد صفحات: "+numberPage);
                            layoutParamsTextP.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewP.setLayoutParams(layoutParamsTextP);
                            textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewP);

                            TextView textViewC = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextC.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextC.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextC.gravity = Gravity.RIGHT;
                            textViewC.setText("تعداد کپی: "+numberCopy);
                            layoutParamsTextC.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewC.setLayoutParams(layoutParamsTextC);
                            textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewC);

                            TextView textViewA = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextA.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextA.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextA.gravity = Gravity.RIGHT;
                            textViewA.setText("هزینه چاپ: "+amount);
                            layoutParamsTextA.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewA.setLayoutParams(layoutParamsTextA);
                            textViewA.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewA);

                            TextView textViewT = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextT = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextT.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextT.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextT.gravity = Gravity.RIGHT;
                            textViewT.setText("خدمات جانبی: "+serviceText);
                            layoutParamsTextT.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewT.setLayoutParams(layoutParamsTextT);
                            textViewT.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewT.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewT);

                            TextView textViewL = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextL.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextL.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextL.gravity = Gravity.RIGHT;
                            textViewL.setText("آخرین وضعیت: "+lastState);
                            layoutParamsTextL.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewL.setLayoutParams(layoutParamsTextL);
                            textViewL.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewL);

                            final TextView textViewDate = new TextView(context);
                            LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * dp));
                            layoutParamsTextDate.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextDate.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextDate.gravity = Gravity.RIGHT;
                            textViewDate.setText("تاریخ ثبت سفارش: "+date);
                            layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewDate.setLayoutParams(layoutParamsTextDate);
                            textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewDate);
                            // linearTop is attached here, but the buttons added to it further down
                            // still appear, because they go into the same object.
                            linearBack.addView(linearTop);



                            // Separator with 10 dp side margins whose height is 1 dp converted by
                            // applyDimension, for example 2 px at density 2.0; the MATCH_PARENT
                            // height in the constructor is replaced.
                            LinearLayout line=new LinearLayout(context);
                            LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
                            layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                            layoutParamLine.height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                            line.setLayoutParams(layoutParamLine);
                            line.setBackgroundResource(R.color.gap);

                           // Only rows whose lastStateEn is "ersal" get the receipt button. This
                           // check and the "sabt" check below are independent, so a state matching
                           // neither gets no button at all.
                           if(lastStateEn.equals("ersal")) {
                               Button buttonD = new Button(context);
                               LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                               layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                               layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                               layoutParamsTextD.gravity = Gravity.RIGHT;
                               buttonD.setText("      اعلام دریافت      ");
                               layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                               buttonD.setLayoutParams(layoutParamsTextD);
                               buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                               buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                               buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                               linearTop.addView(buttonD);
                               buttonD.setOnClickListener(new View.OnClickListener() {
                                   // A new popup is built on every click. Making it focusable lets
                                   // the comment box inside it receive keyboard input.
                                   public void onClick(View view) {
                                            final PopupWindow pw = new PopupWindow(getActivity());
                                          pw.setFocusable(true);
                                          // inflate the rating popup layout
                                          LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
                                          // Inflated with the fragment's container only so that
                                          // the layout parameters resolve; attachToRoot false
                                          // keeps it out of that container until it becomes the
                                          // popup's content.
                                          final View view2 = inflater.inflate(R.layout.popup_degree_office, container, false);
                                          // These assignments overwrite the shared fields so that
                                          // the confirm handler below reads the views of this
                                          // popup.
                                          radioGroup = (RadioGroup)view2.findViewById(R.id.radio);
                                          star0=(RadioButton)view2.findViewById(R.id.star0);
                                          star1=(RadioButton)view2.findViewById(R.id.star1);
                                          star2=(RadioButton)view2.findViewById(R.id.star2);
                                          star3=(RadioButton)view2.findViewById(R.id.star3);
                                          star4=(RadioButton)view2.findViewById(R.id.star4);
                                          star5=(RadioButton)view2.findViewById(R.id.star5);
                                          degreeCustomer=(EditText)view2.findViewById(R.id.DegreeCustomer);
                                          Button btnSelect=(Button)view2.findViewById(R.id.confirm);
                                        btnSelect.setOnClickListener(new View.OnClickListener() {
                                            // Reads the rating and comment, then posts the receipt
                                            // confirmation for this card's request id.
                                            public void onClick(View v) {
                                                // The popup closes first; its views are still
                                                // readable after dismissal, so the values below come
                                                // from the popup the user just confirmed.
                                                pw.dismiss();
                                                // Default rating. If no button is checked,
                                                // getCheckedRadioButtonId returns -1, no branch
                                                // matches and "5" is sent. With star3 checked, the
                                                // chain stops at the fourth comparison and degree
                                                // becomes "3".
                                                degree="5";
                                                int selectedId = radioGroup.getCheckedRadioButtonId();
                                                if(star0.getId() == selectedId){
                                                    degree="0";
                                                }else if(star1.getId() == selectedId){
                                                    degree="1";
                                                }else if(star2.getId() == selectedId){
                                                    degree="2";
                                                }else if(star3.getId() == selectedId){
                                                    degree="3";
                                                }else if(star4.getId() == selectedId){
                                                    degree="4";
                                                }else if(star5.getId() == selectedId){
                                                    degree="5";
                                                }
                                                String url="https://www.service-host.example/HelpDesk.WebServices/PrintReceiveRequest.php";
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("phone",String.valueOf(Help.phone));
                                                params.put("password",Help.password);
                                                params.put("requestId",String.valueOf(requestId));
                                                params.put("degree",String.valueOf(degree));
                                                params.put("degreeText",String.valueOf(degreeCustomer.getText().toString()));
                                                // Overwrites the shared progress field, so the
                                                // listeners below dismiss this dialog.
                                                progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                                CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray >() {
                                                    // Same detach guard as the list listener, then a
                                                    // single result flag read from the first element.
                                                    public void onResponse(JSONArray response) {
                                                        if (!isAdded()) return;
                                                        try {
                                                            // Only element 0 is read. An empty array makes
                                                            // get(0) throw JSONException, which goes to the
                                                            // catch below with its toast and dismissal.
                                                            String result = ((JSONObject) response.get(0)).getString("result");
                                                            if (result.equals("false")) {
                                                                Toast.makeText(getActivity(), "مشکلی در تایید دریافت شما به وجود آمده است", Toast.LENGTH_LONG).show();
                                                            }
                                                            else if (result.equals("true")) {
                                                                Toast.makeText(getActivity(), "تایید دریافت شما انجام شد", Toast.LENGTH_LONG).show();
                                                                //Back To Request Show
                                                                Fragment fragment = new PrintRequestFlowFragment();
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("", "");//key and value
                                                                fragment.setArguments(bundle);
                                                                FragmentManager fragmentManager = getFragmentManager();
                                                                // commitAllowingStateLoss lets the replace proceed
                                                                // even after the activity's state has been saved, at
                                                                // the cost of the transaction being forgotten if
                                                                // that saved state is later restored.
                                                                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                                                // Back To Request Show End
                                                            }
                                                            // Reached for "true", "false" and any other result
                                                            // value, so the dialog closes in every non-exception
                                                            // case.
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
                                                        if (!isAdded()) return;
                                                        Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                        VolleyLog.d("ErrorUrl: " + "https://www.service-host.example/HelpDesk.WebServices/PrintReceiveRequest.php");
                                                        VolleyLog.d("Error: " + error.getMessage());
                                                        progress.dismiss();
                                                    }
                                                });
                                                // Empties the whole response cache of the shared
                                                // queue before enqueueing, so no stored response
                                                // from an earlier call can be served; this affects
                                                // every request that uses that queue.
                                                AppController.getInstance().getRequestQueue().getCache().clear();
                                                AppController.getInstance().addToRequestQueue(request);
                                            }});
                                          pw.setContentView(view2);
                                          // set height and width of popup window
                                          pw.setWidth((int) (200 * dp));
                                          pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                          // display the popup in the center
                                          pw.showAtLocation((View) getActivity().findViewById(R.id.mainLayout), Gravity.CENTER, 17, 17);
                                          pw.update();
                                   }
                               });
                           }
                            // Rows in state "sabt" get a cancel button instead; it posts
                            // immediately with no popup or confirmation step.
                            if(lastStateEn.equals("sabt")) {
                                Button buttonD = new Button(context);
                                LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextD.gravity = Gravity.RIGHT;
                                buttonD.setText("      لغو درخواست     ");
                                layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                                buttonD.setLayoutParams(layoutParamsTextD);
                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                                linearTop.addView(buttonD);
                                buttonD.setOnClickListener(new View.OnClickListener() {
                                    // Posts the cancellation for this card's request id; only
                                    // phone, password and requestId are sent.
                                    public void onClick(View view) {
                                        String url="https://www.service-host.example/HelpDesk.WebServices/PrintLaghvRequest.php";
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("phone",String.valueOf(Help.phone));
                                        params.put("password",Help.password);
                                        params.put("requestId",String.valueOf(requestId));
                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                        CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray >() {
                                            // Same detach guard and first-element result check as
                                            // the receipt listener.
                                            public void onResponse(JSONArray response) {
                                                if (!isAdded()) return;
                                                try {
                                                    String result = ((JSONObject) response.get(0)).getString("result");
                                                    if (result.equals("false")) {
                                                        Toast.makeText(getActivity(), "مشکلی در  لغو درخواست شما به وجود آمده است", Toast.LENGTH_LONG).show();
                                                    }
                                                    else if (result.equals("true")) {
                                                        // refund the amount to the customer's credit when paid by credit
                                                        if(typePaymentEn.equals("credit")){
                                                            // Both strings are parsed as doubles and summed, and
                                                            // the sum is stored back as text. For Help.amount
                                                            // "1000" and amount "250", the new value is
                                                            // "1250.0", which is then written into the
                                                            // activity's credit label.
                                                            Help.amount=String.valueOf(Double.parseDouble(Help.amount)+Double.parseDouble(amount));
                                                            customerCredit.setText("اعتبار  "+Help.amount+" تومان");
                                                        }
                                                        Toast.makeText(getActivity(), " لغو درخواست شما انجام شد", Toast.LENGTH_LONG).show();
                                                        // Reloads the list through a fresh instance, exactly
                                                        // as after a receipt confirmation.
                                                        Fragment fragment = new PrintRequestFlowFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("", "");//key and value
                                                        fragment.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                                    }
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
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                VolleyLog.d("ErrorUrl: " + "https://www.service-host.example/HelpDesk.WebServices/PrintLaghvRequest.php");
                                                VolleyLog.d("Error: " + error.getMessage());
                                                progress.dismiss();
                                            }
                                        });
                                        // Same cache clearing as the receipt request before the
                                        // cancellation is queued.
                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                        AppController.getInstance().addToRequestQueue(request);
                                    }
                                });
                            }
                            // The separator goes in before its card, so each card is preceded by a
                            // line.
                            mainLayout.addView(line);
                            mainLayout.addView(linearBack);
                        }
                    }
                    // Dismissed once, after every row has been handled.
                    progress.dismiss();
                } catch (JSONException e) {
                    // A parse failure partway through the array leaves the cards for earlier rows
                    // in place.
                    Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            // On a network or server error no card is added, so mainLayout stays empty apart from
            // the toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                VolleyLog.d("ErrorUrl: " + "https://www.service-host.example/HelpDesk.WebServices/PrintListFlow.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        });
                AppController.getInstance().getRequestQueue().getCache().clear();
                // The removeAllViews call after this line comes before the cards, provided
                // responses are delivered on the main thread, as Volley does by default. That
                // thread is busy in this method until it returns.
                AppController.getInstance().addToRequestQueue(request);

                // Clear the layout before the response fills it
                mainLayout.removeAllViews();
        // Returned before any card exists; the listener fills mainLayout later.
        return rootView;
	}
    /**
     * Dismisses the current dialog so a request still pending does not leave it over a destroyed
     * view. Responses that arrive later are dropped by their isAdded checks, so only this call
     * closes their dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progress.dismiss();
    }

    /**
     * Makes the root view focusable and gives it focus so that it receives key events, then
     * installs a listener that handles Back.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Without focus, the view's key listener would get no key events, and Back would fall
        // through to the activity.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of Back, and returning true consumes it. The press and
                // all other keys return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new PrintManageFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Enter, exit, pop-enter and pop-exit animations; they are set before replace
                    // so that they apply to this transaction.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("","");
                    fragment.setArguments(bundle);
                    // Uses plain commit and adds no back-stack entry, so this fragment is not
                    // brought back by popping the stack.
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
}
