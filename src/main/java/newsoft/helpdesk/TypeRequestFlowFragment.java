/*
 * Lists the signed-in customer's in-progress typing requests and offers the actions allowed on
 * each one. On view creation it posts the stored phone and password to a list service. For every
 * entry whose result is "true" it builds a card of text rows, plus buttons chosen by the entry's
 * lastStateEn value. Each button posts the entry's requestId to its own service, and success on
 * the state-changing ones puts a fresh instance of this fragment into frame_container so the list
 * reloads. One ProgressDialog field is shared by all these requests and is dismissed by their
 * callbacks and by onDestroyView.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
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
import helpClass.FileOpen;
import helpClass.Help;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request below runs from anonymous listeners that capture this fragment, so fields such as
 * progress, degree and the popup widgets are shared by all cards and overwritten by whichever
 * action ran last.
 */
public class TypeRequestFlowFragment extends Fragment {
    private String[] ListPc;
    /**
     * Screen density factor used to turn dp sizes into pixels by multiplication; on a density of
     * 2.0, a 10 * dp margin becomes 20 pixels.
     */
    private float dp;
    /**
     * Holds 7dp converted to pixels, computed once in onCreateView.
     */
    private int px;
    /**
     * A single reference reassigned each time an action shows a dialog, so every dismiss() call
     * acts on the dialog shown most recently.
     */
    private ProgressDialog progress;
    /**
     * Rating string sent with a receipt confirmation; the confirm handler always sets it to one of
     * "0" through "5" before it is read.
     */
    private String degree;
    private LinearLayout mainLayout;
    private TextView searchText;
    /**
     * The six star fields, the radio group and degreeCustomer are re-bound each time a rating
     * popup is inflated, so they always point at the widgets of the newest popup.
     */
    private RadioButton star0;
    private RadioButton star1;
    private RadioButton star2;
    private RadioButton star3;
    private RadioButton star4;
    private RadioButton star5;
    private RadioGroup radioGroup;
    /**
     * Free-text field in the rating popup, sent as degreeText.
     */
    private EditText degreeCustomer;
    /**
     * Credit label taken from the activity's layout rather than this fragment's, rewritten after a
     * successful cancellation refunds the request amount.
     */
    private TextView customerCredit;
    /**
     * Taken from the root view in onCreateView and used to construct every card view built in the
     * response handler.
     */
    Context context;

    /**
     * Inflates an empty list layout, queues the list request and returns at once; the cards are
     * added later, when the response listener runs.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_type_request_flow, container, false);
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        // Looked up through getActivity() because the credit label belongs to the hosting
        // activity, not to this fragment's inflated view.
        customerCredit = (TextView) getActivity().findViewById(R.id.customerCredit);

        dp = getActivity().getResources().getDisplayMetrics().density;
        // Converts 7dp to pixels with the platform helper; for density 2.0 this gives 14.
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());
        // The list request carries only the credentials held in static fields of Help; every
        // action request below sends the same two values plus requestId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("password", Help.password);


        // Shown before the request is queued and dismissed by either listener; being
        // indeterminate, it only signals that a reply is pending.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        // POSTs the credentials and expects a JSON array; the first listener handles a parsed
        // reply and the second handles transport or parse failures.
        CustomJsonArrayRequest customRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeListFlow.php", params,

                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // A reply can arrive after the fragment has been detached, when
                        // getActivity() would be null; returning early leaves the dialog to
                        // onDestroyView.
                        if (!isAdded()) return;
                        try {
                            // An empty array produces the same "no requests" message as an
                            // explicit "ENo" entry; the loop below then adds nothing.
                            if (response.length() < 1) {
                                Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است", Toast.LENGTH_LONG).show();
                            }
                            // Each element is handled on its own, so a reply may mix error markers
                            // and request entries; any result other than "false", "ENo" or "true"
                            // is skipped without a message.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = (JSONObject) response.get(i);
                                // getString throws JSONException when a key is missing, which
                                // jumps to the catch below and abandons the remaining entries
                                // while keeping cards already added.
                                String result = person.getString("result");
                                if (result.equals("false")) {
                                    Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();

                                } else {
                                    if (result.equals("ENo")) {
                                        Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است", Toast.LENGTH_LONG).show();


                                    } else {
                                        if (result.equals("true")) {
                                            // Declared final because the cancel button's listener
                                            // reads it later to refund this request's amount into
                                            // the customer's credit.
                                            final String amount = person.getString("amount");
                                            String date = person.getString("date");
                                            String expertName = person.getString("expertName");
                                            String numberPageFinish = person.getString("numberPageFinish");
                                            String numberPage = person.getString("numberPage");
                                            String lastState = person.getString("lastState");
                                            String lastStateEn = person.getString("lastStateEn");
                                            // Final so every button listener on this card can send
                                            // this request's id when clicked, long after the loop
                                            // has moved on.
                                            final String requestId = person.getString("requestId");
                                            // Outer card container; it holds linearTop, and is
                                            // added to mainLayout after the divider line.
                                            LinearLayout linearBack = new LinearLayout(context);
                                            LinearLayout.LayoutParams layoutParamsL = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp)
                                            );
                                            // Ten dp of side margin and three dp below; with
                                            // density 2.0 that is 20, 0, 20 and 6 pixels.
                                            layoutParamsL.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                                            layoutParamsL.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                            linearBack.setLayoutParams(layoutParamsL);
                                            linearBack.setOrientation(LinearLayout.VERTICAL);
                                            // Vertical column that receives the six text rows
                                            // first and then any action buttons, so buttons always
                                            // appear below the details.
                                            LinearLayout linearTop = new LinearLayout(context);
                                            LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp)
                                            );
                                            layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                                            layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                            linearTop.setLayoutParams(layoutParamsTop);
                                            linearTop.setOrientation(LinearLayout.VERTICAL);

                                            TextView textViewO = new TextView(context);
                                            // Each text row repeats the same pattern: a
                                            // wrap-content size that overrides the 40dp
                                            // constructor height, right gravity, a small top
                                            // margin, the shared card text color and the form font
                                            // size.
                                            LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextO.gravity = Gravity.RIGHT;
                                            textViewO.setText("شماره درخواست: " + String.valueOf(requestId));
                                            layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewO.setLayoutParams(layoutParamsTextO);
                                            textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                                            // getDimension returns pixels already scaled for the
                                            // screen, so the size is applied with COMPLEX_UNIT_PX
                                            // to avoid scaling it a second time.
                                            textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewO);

                                            TextView textViewO1 = new TextView(context);
                                            LinearLayout.LayoutParams layoutParamsTextO1 = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextO1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextO1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextO1.gravity = Gravity.RIGHT;
                                            textViewO1.setText("نام تایپیست: " + expertName);
                                            layoutParamsTextO1.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewO1.setLayoutParams(layoutParamsTextO1);
                                            textViewO1.setTextColor(getResources().getColor(R.color.front_card_text));
                                            textViewO1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewO1);

                                            // The page-count rows and those after them use a 4dp
                                            // top margin, where the first two rows use 2dp.
                                            TextView textViewP = new TextView(context);
                                            LinearLayout.LayoutParams layoutParamsTextP = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextP.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextP.gravity = Gravity.RIGHT;
                                            textViewP.setText("تعداد صفحات: " + numberPage);
                                            layoutParamsTextP.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewP.setLayoutParams(layoutParamsTextP);
                                            textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                                            textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewP);


                                            TextView textViewC = new TextView(context);
                                            LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextC.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextC.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextC.gravity = Gravity.RIGHT;
                                            textViewC.setText("تعداد صفحات نهایی: " + numberPageFinish);
                                            layoutParamsTextC.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewC.setLayoutParams(layoutParamsTextC);
                                            textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                            textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewC);


                                            TextView textViewA = new TextView(context);
                                            LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextA.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextA.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextA.gravity = Gravity.RIGHT;
                                            // Shows the amount string exactly as the server sent
                                            // it; the same string is later parsed as a double if
                                            // the request is cancelled.
                                            textViewA.setText("هزینه تایپ: " + amount);
                                            layoutParamsTextA.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewA.setLayoutParams(layoutParamsTextA);
                                            textViewA.setTextColor(getResources().getColor(R.color.front_card_text));
                                            textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewA);


                                            TextView textViewL = new TextView(context);
                                            LinearLayout.LayoutParams layoutParamsTextL = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextL.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextL.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextL.gravity = Gravity.RIGHT;
                                            textViewL.setText("آخرین وضعیت: " + lastState);
                                            layoutParamsTextL.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewL.setLayoutParams(layoutParamsTextL);
                                            textViewL.setTextColor(getResources().getColor(R.color.front_card_text));
                                            textViewL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewL);


                                            TextView textViewDate = new TextView(context);
                                            LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                            layoutParamsTextDate.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextDate.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                            layoutParamsTextDate.gravity = Gravity.RIGHT;
                                            textViewDate.setText("تاریخ ثبت سفارش: " + date);
                                            layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                            textViewDate.setLayoutParams(layoutParamsTextDate);
                                            textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                                            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                            linearTop.addView(textViewDate);


                                            // linearTop is attached before the buttons are
                                            // created, but later addView calls on it still show,
                                            // because it is the same view instance.
                                            linearBack.addView(linearTop);
                                            // Divider line placed above each card, inset 10dp on
                                            // both sides.
                                            LinearLayout line = new LinearLayout(context);
                                            LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams
                                                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                            layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                                            // Height is replaced with exactly 1dp in pixels,
                                            // overriding the MATCH_PARENT given to the
                                            // constructor.
                                            layoutParamLine.height = (int) TypedValue.applyDimension(
                                                    TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                            line.setLayoutParams(layoutParamLine);
                                            line.setBackgroundResource(R.color.gap);
                                            // The four state checks below are independent ifs, so
                                            // a state can match more than one; "daryaft" matches
                                            // two of them and gets two buttons.
                                            if (lastStateEn.equals("ersal")) {
                                                // Action buttons share one style: wrap-content size,
                                                // right gravity, a 7dp top margin and the
                                                // nice_button background.
                                                Button buttonD = new Button(context);
                                                LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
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
                                                // Sends this card's requestId to a service whose
                                                // reply is a one-element array carrying a result
                                                // string.
                                                buttonD.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View view) {

                                                        Map<String, String> params = new HashMap<String, String>();
                                                        // String.valueOf(Help.phone) yields the text "null"
                                                        // if the field is null, while Help.password is put
                                                        // as is.
                                                        params.put("phone", String.valueOf(Help.phone));
                                                        params.put("password", Help.password);
                                                        params.put("requestId", String.valueOf(requestId));

                                                        // Shown from getActivity() and stored in the shared
                                                        // field, so the dismiss calls in this request's
                                                        // callbacks close it.
                                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                                        CustomJsonArrayRequest customRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeReceiveRequest.php", params,

                                                                new Response.Listener<JSONArray>() {


                                                                    @Override
                                                                    public void onResponse(JSONArray response) {
                                                                        if (!isAdded()) return;
                                                                        try {
                                                                            // Only the first element is read; an empty reply
                                                                            // throws JSONException, which the catch turns into a
                                                                            // connection-problem toast.
                                                                            JSONObject person = (JSONObject) response.get(0);
                                                                            String result = person.getString("result");
                                                                            // "noMoney" only informs the user; nothing is
                                                                            // reloaded, so the card and its button stay as they
                                                                            // were.
                                                                            if (result.equals("noMoney")) {
                                                                                Toast.makeText(getActivity(), "موجودی شما جهت پرداخت مابفی هزینه تایپ کم می باشد", Toast.LENGTH_LONG).show();

                                                                            } else {
                                                                                // On "Ok" a new instance of this fragment replaces
                                                                                // the current one in frame_container, which re-runs
                                                                                // onCreateView and fetches the list again.
                                                                                if (result.equals("Ok")) {
                                                                                    Toast.makeText(getActivity(), "تایید دریافت شما انجام شد", Toast.LENGTH_LONG).show();
                                                                                    Fragment fragment = new TypeRequestFlowFragment();
                                                                                    Bundle bundle = new Bundle();
                                                                                    // The bundle carries a single empty-key entry; the
                                                                                    // new fragment never reads its arguments in this
                                                                                    // class.
                                                                                    bundle.putString("", "");
                                                                                    fragment.setArguments(bundle);
                                                                                    FragmentManager fragmentManager = getFragmentManager();
                                                                                    // commitAllowingStateLoss lets the replacement go
                                                                                    // through even if the activity has already saved its
                                                                                    // state by the time the network reply lands.
                                                                                    fragmentManager.beginTransaction()
                                                                                            .replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                                                                }
                                                                            }
                                                                            // Reached for every result value, including
                                                                            // unrecognised ones, so the dialog always closes
                                                                            // once the reply has been parsed.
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
                                                                // Same guard as the success path: a detached
                                                                // fragment has no activity to show a toast on.
                                                                if (!isAdded()) return;
                                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                // Logs the failing endpoint and Volley's message
                                                                // through VolleyLog's debug output.
                                                                VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/TypeReceiveRequest.php");
                                                                VolleyLog.d("Error: " + error.getMessage());
                                                                progress.dismiss();

                                                            }
                                                        });
                                                        // Empties the shared queue's response cache before
                                                        // each request, so no stored reply is handed back in
                                                        // place of a fresh server answer.
                                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                                        AppController.getInstance().addToRequestQueue(customRequest);
                                                    }

                                                });
                                            }
                                            // First "daryaft" button: opens a rating popup, and
                                            // its confirm button posts the rating for this
                                            // request.
                                            if (lastStateEn.equals("daryaft")) {
                                                Button buttonD = new Button(context);
                                                LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                                layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                layoutParamsTextD.gravity = Gravity.RIGHT;
                                                buttonD.setText("      تایید دریافت      ");
                                                layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                                                buttonD.setLayoutParams(layoutParamsTextD);
                                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                                                linearTop.addView(buttonD);
                                                buttonD.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View view) {

                                                        // Focusable so the popup takes input and can be
                                                        // dismissed by outside touches or the back key
                                                        // before the user confirms.
                                                        final PopupWindow pw = new PopupWindow(getActivity());
                                                        pw.setFocusable(true);
                                                        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
                                                        // container supplies layout parameters only;
                                                        // attachToRoot is false, and the view is handed to
                                                        // the PopupWindow below.
                                                        View popupLayout = inflater.inflate(R.layout.popup_degree_office, container, false);
                                                        // These lookups overwrite the shared fields, so the
                                                        // confirm handler reads the widgets of this popup as
                                                        // long as it is the newest one opened.
                                                        radioGroup = (RadioGroup) popupLayout.findViewById(R.id.radio);
                                                        star0 = (RadioButton) popupLayout.findViewById(R.id.star0);
                                                        star1 = (RadioButton) popupLayout.findViewById(R.id.star1);
                                                        star2 = (RadioButton) popupLayout.findViewById(R.id.star2);
                                                        star3 = (RadioButton) popupLayout.findViewById(R.id.star3);
                                                        star4 = (RadioButton) popupLayout.findViewById(R.id.star4);
                                                        star5 = (RadioButton) popupLayout.findViewById(R.id.star5);
                                                        degreeCustomer = (EditText) popupLayout.findViewById(R.id.DegreeCustomer);

                                                        // Only this confirm button sends anything; closing
                                                        // the popup another way posts nothing.
                                                        Button btnSelect = (Button) popupLayout.findViewById(R.id.confirm);

                                                        btnSelect.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {

                                                                // The popup closes before the rating is read; the
                                                                // widgets remain readable after dismissal.
                                                                pw.dismiss();
                                                                // Default used when no radio button is checked:
                                                                // getCheckedRadioButtonId returns -1, matches no
                                                                // star, and "5" is sent.
                                                                degree = "5";
                                                                // get selected radio button from radioGroup
                                                                int selectedId = radioGroup.getCheckedRadioButtonId();

                                                                // find the radiobutton by returned id
                                                                if (star0.getId() == selectedId) {
                                                                    degree = "0";
                                                                } else if (star1.getId() == selectedId) {
                                                                    degree = "1";
                                                                } else if (star2.getId() == selectedId) {
                                                                    degree = "2";
                                                                } else if (star3.getId() == selectedId) {
                                                                    degree = "3";
                                                                } else if (star4.getId() == selectedId) {
                                                                    degree = "4";
                                                                } else if (star5.getId() == selectedId) {
                                                                    degree = "5";
                                                                }

                                                                Map<String, String> params = new HashMap<String, String>();
                                                                params.put("phone", String.valueOf(Help.phone));
                                                                params.put("password", Help.password);
                                                                params.put("requestId", String.valueOf(requestId));
                                                                params.put("degree", String.valueOf(degree));
                                                                // Sends whatever the user typed, which may be an
                                                                // empty string.
                                                                params.put("degreeText", String.valueOf(degreeCustomer.getText().toString()));

                                                                progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                                                // The reply uses "true" and "false" rather than the
                                                                // "Ok" and "noMoney" values of the receive service
                                                                // above.
                                                                CustomJsonArrayRequest customRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeTaidRequest.php", params,

                                                                        new Response.Listener<JSONArray>() {


                                                                            @Override
                                                                            public void onResponse(JSONArray response) {
                                                                                if (!isAdded()) return;
                                                                                try {
                                                                                    JSONObject person = (JSONObject) response.get(0);
                                                                                    String result = person.getString("result");
                                                                                    if (result.equals("false")) {
                                                                                        Toast.makeText(getActivity(), "مشکلی در تایید دریافت شما به وجود آمده است", Toast.LENGTH_LONG).show();

                                                                                    } else {
                                                                                        // Success reloads the list through a new fragment
                                                                                        // instance, as the other state-changing actions do.
                                                                                        if (result.equals("true")) {
                                                                                            Toast.makeText(getActivity(), "تایید دریافت شما انجام شد", Toast.LENGTH_LONG).show();
                                                                                            Fragment fragment = new TypeRequestFlowFragment();
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putString("", "");
                                                                                            fragment.setArguments(bundle);
                                                                                            FragmentManager fragmentManager = getFragmentManager();
                                                                                            fragmentManager.beginTransaction()
                                                                                                    .replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                                                                        }
                                                                                    }
                                                                                    // Closes the dialog for every parsed reply,
                                                                                    // recognised or not.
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
                                                                        VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/TypeTaidRequest.php");
                                                                        VolleyLog.d("Error: " + error.getMessage());
                                                                        progress.dismiss();

                                                                    }
                                                                });
                                                                AppController.getInstance().getRequestQueue().getCache().clear();
                                                                AppController.getInstance().addToRequestQueue(customRequest);
                                                            }


                                                        });

                                                        // Content and size are set after the confirm
                                                        // listener is wired; the width is fixed at 200dp and
                                                        // the height follows the content.
                                                        pw.setContentView(popupLayout);
                                                        pw.setWidth((int) (200 * dp));
                                                        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                                                        // Anchored to the activity's mainLayout view, found
                                                        // through getActivity(), to supply the window token
                                                        // the popup needs.
                                                        pw.showAtLocation((View) getActivity().findViewById(R.id.mainLayout), Gravity.CENTER, Gravity.CENTER, Gravity.CENTER);
                                                        pw.update();
                                                    }

                                                });
                                            }
                                            // "sabt" entries get a button whose success reply also
                                            // refunds the request amount into the displayed
                                            // credit.
                                            if (lastStateEn.equals("sabt")) {
                                                Button buttonD = new Button(context);
                                                LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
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
                                                    @Override
                                                    public void onClick(final View view) {

                                                        // Sends only the credentials and this card's
                                                        // requestId; the amount to refund is not sent and is
                                                        // taken from the card's own data.
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        params.put("phone", String.valueOf(Help.phone));
                                                        params.put("password", Help.password);
                                                        params.put("requestId", String.valueOf(requestId));

                                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                                        CustomJsonArrayRequest customRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeLaghvRequest.php", params,

                                                                new Response.Listener<JSONArray>() {


                                                                    @Override
                                                                    public void onResponse(JSONArray response) {
                                                                        if (!isAdded()) return;
                                                                        try {
                                                                            JSONObject person = (JSONObject) response.get(0);
                                                                            String result = person.getString("result");
                                                                            if (result.equals("false")) {
                                                                                Toast.makeText(getActivity(), "مشکلی در  لغو درخواست شما به وجود آمده است", Toast.LENGTH_LONG).show();

                                                                            } else {
                                                                                if (result.equals("true")) {
                                                                                    // Adds the card's amount to the stored credit as
                                                                                    // doubles and stores the result as text; for "1000"
                                                                                    // plus "250" Help.amount becomes "1250.0".
                                                                                    Help.amount = String.valueOf(Double.parseDouble(Help.amount) + Double.parseDouble(amount));
                                                                                    // Updates the activity's label at once so the new
                                                                                    // credit shows without another request.
                                                                                    customerCredit.setText("اعتبار  " + Help.amount + " تومان");

                                                                                    Toast.makeText(getActivity(), " لغو درخواست شما انجام شد", Toast.LENGTH_LONG).show();
                                                                                    // The list is reloaded afterwards so the cancelled
                                                                                    // request's new state comes from the server.
                                                                                    Fragment fragment = new TypeRequestFlowFragment();
                                                                                    Bundle bundle = new Bundle();
                                                                                    bundle.putString("", "");
                                                                                    fragment.setArguments(bundle);
                                                                                    FragmentManager fragmentManager = getFragmentManager();
                                                                                    fragmentManager.beginTransaction()
                                                                                            .replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                                                                }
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
                                                                VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/TypeLaghvRequest.php");
                                                                VolleyLog.d("Error: " + error.getMessage());
                                                                progress.dismiss();

                                                            }
                                                        });
                                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                                        AppController.getInstance().addToRequestQueue(customRequest);
                                                    }

                                                });
                                            }
                                            // Second "daryaft" button: fetches the finished file,
                                            // reusing a local copy when one already exists.
                                            if (lastStateEn.equals("daryaft")) {
                                                Button buttonD = new Button(context);
                                                LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                                layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                                layoutParamsTextD.gravity = Gravity.RIGHT;
                                                buttonD.setText("      دانلود فایل انجام شده      ");
                                                layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                                                buttonD.setLayoutParams(layoutParamsTextD);
                                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                                                linearTop.addView(buttonD);
                                                buttonD.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View view) {

                                                        // Both download requests send the same credentials
                                                        // and requestId; the first asks only for a file
                                                        // name.
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        params.put("phone", String.valueOf(Help.phone));
                                                        params.put("password", Help.password);
                                                        params.put("requestId", String.valueOf(requestId));
                                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                                        // First stage: the reply names the file; the body is
                                                        // fetched only when no local copy is found.
                                                        CustomJsonArrayRequest customRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeDownloadNameFileRequest.php", params,

                                                                new Response.Listener<JSONArray>() {

                                                                    @Override
                                                                    public void onResponse(JSONArray response) {
                                                                        if (!isAdded()) return;
                                                                        try {
                                                                            JSONObject person = (JSONObject) response.get(0);
                                                                            String result = person.getString("result");
                                                                            // Read before result is checked, so a reply without
                                                                            // fileName throws JSONException even when result is
                                                                            // "false".
                                                                            String fileName = person.getString("fileName");



                                                                            if (result.equals("false")) {
                                                                                Toast.makeText(getActivity(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                                                            } else {
                                                                                if (result.equals("true")) {
                                                                                    Toast.makeText(getActivity(), "در حال دریافت فایل شما", Toast.LENGTH_LONG).show();
                                                                                    // Target path is the external storage root, then
                                                                                    // Android/data/<package>/Files, then the name sent
                                                                                    // by the server.
                                                                                    String file2=Environment.getExternalStorageDirectory()
                                                                                            + "/Android/data/"
                                                                                            + getActivity().getApplicationContext().getPackageName()
                                                                                            + "/Files" + File.separator + fileName;
                                                                                    File myFile = new File(file2);
                                                                                    File filesDir = new File(Environment.getExternalStorageDirectory()
                                                                                            + "/Android/data/"
                                                                                            + getActivity().getApplicationContext().getPackageName()
                                                                                            + "/Files");
                                                                                    // Rejects a server-sent name that resolves outside
                                                                                    // Files; for example "../x" canonicalises to
                                                                                    // Android/data/<package>/x and fails the check.
                                                                                    if (!isInsideFolder(filesDir, myFile)) {
                                                                                        Toast.makeText(getActivity(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                                    } else if(myFile.exists()){
                                                                                        // Shows the full local path to the user before
                                                                                        // opening it.
                                                                                        Toast.makeText(getActivity(), file2, Toast.LENGTH_LONG).show();
                                                                                        try {
                                                                                            // Any exception while opening is only printed; the
                                                                                            // user sees no error message.
                                                                                            FileOpen.openFile(getActivity().getApplicationContext(), myFile);
                                                                                        } catch (Exception e) {
                                                                                            e.printStackTrace();
                                                                                        }
                                                                                    }else {


                                                                                        // Second stage: asks for the file body using the
                                                                                        // same credentials and requestId.
                                                                                        Map<String, String> params = new HashMap<String, String>();
                                                                                        params.put("phone", String.valueOf(Help.phone));
                                                                                        params.put("password", Help.password);
                                                                                        params.put("requestId", String.valueOf(requestId));

                                                                                        // This inner request shows no dialog of its own; it
                                                                                        // is queued while the outer dialog is still open.
                                                                                        CustomJsonArrayRequest customRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeDownloadAnjamRequest.php", params,

                                                                                                new Response.Listener<JSONArray>() {

                                                                                                    @Override
                                                                                                    public void onResponse(JSONArray response) {
                                                                                                        if (!isAdded()) return;
                                                                                                        try {
                                                                                                            JSONObject person = (JSONObject) response.get(0);
                                                                                                            String result = person.getString("result");
                                                                                                            // The inner reply repeats the file name, and that
                                                                                                            // name, not the one from the first stage, decides
                                                                                                            // where the body is written.
                                                                                                            String fileName = person.getString("fileName");
                                                                                                            // Decoded before result is checked; a missing "file"
                                                                                                            // key throws JSONException, and malformed Base64
                                                                                                            // throws IllegalArgumentException, which is not
                                                                                                            // caught here.
                                                                                                            byte[] fileData = Base64.decode(person.getString("file"), Base64.DEFAULT);



                                                                                                            if (result.equals("false")) {
                                                                                                                Toast.makeText(getActivity(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                                                                                            } else {
                                                                                                                if (result.equals("true")) {
                                                                                                                    Toast.makeText(getActivity(), "در حال دریافت فایل شما", Toast.LENGTH_LONG).show();
                                                                                                                    // Same Files folder as the first stage, rebuilt here
                                                                                                                    // because the inner listener has no access to the
                                                                                                                    // outer local variables.
                                                                                                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                                                                                                                            + "/Android/data/"
                                                                                                                            + getActivity().getApplicationContext().getPackageName()
                                                                                                                            + "/Files");


                                                                                                                    // Create the storage directory if it does not exist
                                                                                                                    if (!mediaStorageDir.exists()) {
                                                                                                                        // A failed mkdirs is only logged; the write below
                                                                                                                        // then fails with FileNotFoundException and nothing
                                                                                                                        // is opened.
                                                                                                                        if (!mediaStorageDir.mkdirs()) {
                                                                                                                            VolleyLog.d("Error: makdir " );
                                                                                                                        }
                                                                                                                    }

                                                                                                                    // Joins the folder path and the server's name with
                                                                                                                    // the platform separator.
                                                                                                                    File myFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
                                                                                                                    if (myFile == null) {
                                                                                                                        Toast.makeText(getActivity().getApplicationContext(),
                                                                                                                                "Error creating  file, check storage permissions: ",
                                                                                                                                Toast.LENGTH_SHORT).show();

                                                                                                                    }


                                                                                                                    // Repeats the containment check, since the inner
                                                                                                                    // reply's fileName is checked nowhere else.
                                                                                                                    if (!isInsideFolder(mediaStorageDir, myFile)) {
                                                                                                                        Toast.makeText(getActivity(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                                                                    } else {
                                                                                                                        // Records whether the bytes reached disk, so the
                                                                                                                        // file is opened only after a complete write.
                                                                                                                        boolean written = true;
                                                                                                                        // try-with-resources closes the stream on both
                                                                                                                        // success and failure.
                                                                                                                        try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                                                                                                            fos.write(fileData);
                                                                                                                        } catch (FileNotFoundException e) {
                                                                                                                            e.printStackTrace();
                                                                                                                            written = false;
                                                                                                                        } catch (IOException e) {
                                                                                                                            e.printStackTrace();
                                                                                                                            written = false;
                                                                                                                            // A write that fails midway leaves a partial file;
                                                                                                                            // deleting it stops the exists() check in the first
                                                                                                                            // stage from opening a truncated copy later.
                                                                                                                            myFile.delete();
                                                                                                                        }
                                                                                                                        if (written) {
                                                                                                                            // Shows the saved path, then hands the file to
                                                                                                                            // FileOpen.openFile.
                                                                                                                            Toast.makeText(getActivity(), myFile.getPath(), Toast.LENGTH_LONG).show();
                                                                                                                            try {
                                                                                                                                FileOpen.openFile(getActivity().getApplicationContext(), myFile);
                                                                                                                            } catch (Exception e) {
                                                                                                                                e.printStackTrace();
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }

                                                                                                                }
                                                                                                            }






                                                                                                            // Dismisses the shared dialog, which the outer
                                                                                                            // callback has already closed, so this call has no
                                                                                                            // visible effect.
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
                                                                                // Same detach guard as the other error listeners;
                                                                                // the endpoint itself is not logged here.
                                                                                if (!isAdded()) return;
                                                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                                VolleyLog.d("ErrorUrl:bug " );
                                                                                progress.dismiss();

                                                                            }
                                                                        });
                                                                        // Queued from inside the first stage's response
                                                                        // handler, so the two requests always run one after
                                                                        // the other.
                                                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                                                        AppController.getInstance().addToRequestQueue(customRequest);

                                                                                                                }


                                                                            }
                                                                            }
                                                                            // Runs right after the inner request is queued, so
                                                                            // the dialog closes while the file body is still
                                                                            // downloading.
                                                                            progress.dismiss();

                                                                        } catch (JSONException e) {
                                                                            // Covers a missing result or fileName in the
                                                                            // first-stage reply; no second request is made.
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
                                                                // Logs a fixed marker only; error.getMessage() is
                                                                // not recorded for this endpoint.
                                                                VolleyLog.d("ErrorUrl:bug " );
                                                                progress.dismiss();

                                                            }
                                                        });
                                                        // Clears the cache and queues the first-stage
                                                        // request when the download button is tapped.
                                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                                        AppController.getInstance().addToRequestQueue(customRequest);

                                                    }

                                                });
                                            }
                                            // The divider is added first, so each card sits below
                                            // its own line and the list starts with a divider.
                                            mainLayout.addView(line);
                                            mainLayout.addView(linearBack);
                                        }
                                    }
                                }

                            }
                            // Closes the initial dialog after all entries are processed, including
                            // when the reply held no cards.
                            progress.dismiss();
                        } catch (JSONException e) {
                            // A missing key in any entry lands here; cards already built stay on
                            // screen and later entries are skipped.
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progress.dismiss();

                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures on the initial list show a toast and leave the layout empty.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/TypeListFlow.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();

            }
        });
        // Clears the cache, then queues the list request; the network work happens off this
        // method.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(customRequest);
        // Empties the freshly inflated list layout before the method returns, leaving it for the
        // response handler to fill.
        mainLayout.removeAllViews();


        // The returned view is still empty; cards appear only when the list response is handled.
        return rootView;
    }

    /**
     * Closes whatever dialog the shared field holds, since callbacks that return early on a
     * detached fragment never dismiss it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progress.dismiss();
    }

    /**
     * Re-installs the back-key handler each time the fragment resumes.
     */
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus, or it receives no key
        // events for the listener below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key release is handled, so one back press swaps fragments once rather
                // than on both down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                    // Back leads to TypeManageFragment instead of popping the back stack, which
                    // these replacements never add to.
                    Fragment fragment = new TypeManageFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Slide animations apply to the entering and exiting fragments of this replace
                    // only.
                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("", "");
                    fragment.setArguments(bundle);
                    // Uses commit(), which throws if called after the activity has saved its
                    // state, unlike the commitAllowingStateLoss used in the network callbacks.
                    transaction.replace(R.id.frame_container, fragment).commit();


                    // Returning true consumes the back key so the activity does not also handle
                    // it.
                    return true;
                } else {
                    // Any other key, or the key press itself, is left to the default handling.
                    return false;
                }
            }
        });
    }

    /**
     * Checks that file resolves to a path strictly inside folder after "..", "." and symbolic
     * links are resolved.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling with the same prefix from passing; for Files,
            // a file under FilesOld would otherwise match.
            String base = folder.getCanonicalPath() + File.separator;
            // Because the prefix ends with a separator, the folder itself does not count as
            // inside, only entries below it.
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // If either path cannot be resolved, the file is treated as outside and the caller
            // shows its error toast.
            return false;
        }
    }
}
