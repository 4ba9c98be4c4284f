/*
 * Shows the customer's in-progress translation requests and lets them move each one to its next
 * step. On view creation it posts the phone number and device id to the list service. The response
 * callback builds one card per returned record, with detail lines, a details button and action
 * buttons chosen by the record's next-step id. Each action button posts the request id and a work
 * code to the work service; on success it refreshes the shared credit text and reloads the screen
 * with a fresh instance of this fragment. One progress dialog field serves the initial load and
 * every action, and the back key returns to the home screen.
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
 * Builds its whole list in code inside network callbacks, so the layout file only has to supply an
 * empty container with the id mainLayout.
 */
public class TranslateRequestFlowFragment extends android.app.Fragment {
    /**
     * The single dialog shown while any request runs. Each action click overwrites it, so only the
     * most recently shown dialog can be dismissed through this field.
     */
    private ProgressDialog progress;
    /**
     * Container that receives a divider and a card for every record whose result is "true".
     */
    private LinearLayout mainLayout;
    private EditText degreeCustomer;
    private RadioButton star0, star1, star2, star3, star4, star5;
    private RadioGroup radioGroup;
    /**
     * customerCredit belongs to the hosting activity's layout, not to this fragment's view, and is
     * rewritten after a successful payment.
     */
    private TextView searchText, customerCredit;
    /**
     * Taken from the inflated root view and used to construct every card view, including those
     * built later inside the response callback.
     */
    Context context;
    private String degree;
    private String[] ListPc;
    /**
     * Screen density multiplier; margins are written as dp counts times this value, e.g. at
     * density 1.5 a 10dp margin becomes 15 px after the int cast.
     */
    private float dp;
    /**
     * Pixel size of 7dp, computed once when the view is created.
     */
    private int px;

    /**
     * Inflates the layout, sends the list request and returns the view at once. The cards are
     * added later, when the response arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_translate_request_flow, container, false);
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        // Looked up through getActivity() because the credit label sits outside this fragment's
        // hierarchy; it is captured here so payment callbacks can update it.
        customerCredit = (TextView) getActivity().findViewById(R.id.customerCredit);

        //---convert dp to px use---
        dp = getActivity().getResources().getDisplayMetrics().density;

        //---convert dp to px use---
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                7, rootView.getResources().getDisplayMetrics());

        // The list service identifies the customer by the static phone number plus the device id
        // that Help derives from the activity.
        Map<String, String> params = new HashMap<>();
        params.put("phone", Help.phone);
        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));

        // Indeterminate dialog that stays up until the response listener, the error listener or
        // onDestroyView dismisses it.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        // POSTs the form parameters and expects a JSON array, with one object per request or a
        // single status object.
        final CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                "TranslateListFlow.php", params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Skips all UI work if the fragment has been detached while the request was in
                // flight, since getActivity() and getResources() would then be unusable.
                if (!isAdded()) return;
                try {
                    // An empty array shows the "no requests" toast; the loop below does nothing,
                    // and the dialog is still dismissed after it.
                    if (response.length() < 1) {
                        Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است",
                                Toast.LENGTH_LONG).show();
                    }
                    // Every element carries a result flag: "false" means a server error, "ENo"
                    // means no records, and "true" means a request to show. Any other value is
                    // skipped silently. Cards appear in array order.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject person = (JSONObject) response.get(i);
                        String result = person.getString("result");
                        if (result.equals("false")) { // Error on execute
                            Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();
                        } else if (result.equals("ENo")) { // Not  Found Any Record
                            Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است",
                                    Toast.LENGTH_LONG).show();
                        } else if (result.equals("true")) {
                            // translateId and lastStateNextId are final because the click
                            // listeners created below capture them, and each card keeps the values
                            // of its own record.
                            final String translateId = person.getString("translateId");
                            String translateIn = person.getString("translateIn");
                            String translateOut = person.getString("translateOut");
                            String translateWorkDate = person.getString("translateWorkDate");
                            // lastState is only displayed. The buttons offered are chosen by
                            // lastStateNextId, the id of the step that comes next.
                            String lastState = person.getString("lastState");
                            final String lastStateNextId = person.getString("lastStateNextId");

                            LinearLayout linearBack = new LinearLayout(context);
                            // The 40dp height passed here is replaced by FILL_PARENT two lines
                            // down, so only the margins (10dp on each side, 3dp at the bottom)
                            // affect the card.
                            LinearLayout.LayoutParams params_ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (40 * dp));
                            params_.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                            params_.height = LinearLayout.LayoutParams.FILL_PARENT;
                            linearBack.setLayoutParams(params_);
                            linearBack.setOrientation(LinearLayout.VERTICAL);

                            // Inner vertical column that holds the five text lines and then every
                            // button for this record.
                            LinearLayout linearTop = new LinearLayout(context);
                            LinearLayout.LayoutParams params_TopLinear = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (40 * dp));
                            params_TopLinear.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                            params_TopLinear.height = LinearLayout.LayoutParams.FILL_PARENT;
                            linearTop.setLayoutParams(params_TopLinear);
                            linearTop.setOrientation(LinearLayout.VERTICAL);

                            final TextView textViewO = new TextView(context);
                            // This one LayoutParams object is shared by all five text lines, so
                            // changing its margins or gravity later affects every line that uses
                            // it.
                            final LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                            layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextO.gravity = Gravity.RIGHT;

                            textViewO.setText("شماره درخواست: " + translateId);
                            layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewO.setLayoutParams(layoutParamsTextO);
                            // Color and size come from app resources so that all cards look the
                            // same.
                            textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                            // getDimension already returns pixels, so the size is applied in
                            // COMPLEX_UNIT_PX to avoid scaling it a second time.
                            textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            // Add TextView to LinearLayout
                            linearTop.addView(textViewO);

                            final TextView textViewO1 = new TextView(context);
                            textViewO1.setText("زبان مبدا: " + translateIn);
                            // Sets the same 2dp top margin again on the shared params object; the
                            // values are unchanged, so the first line is not affected.
                            layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewO1.setLayoutParams(layoutParamsTextO);
                            textViewO1.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewO1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            // Add TextView to LinearLayout
                            linearTop.addView(textViewO1);

                            final TextView textViewP = new TextView(context);
                            textViewP.setText("زبان مقصد: " + translateOut);
                            textViewP.setLayoutParams(layoutParamsTextO);
                            textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            // Add TextView to LinearLayout
                            linearTop.addView(textViewP);

                            final TextView textViewC = new TextView(context);
                            textViewC.setText("زمان تحویل: " + translateWorkDate);
                            textViewC.setLayoutParams(layoutParamsTextO);
                            textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            // Add TextView to LinearLayout
                            linearTop.addView(textViewC);

                            final TextView textViewL = new TextView(context);
                            textViewL.setText("مرحله کاری: " + lastState);
                            textViewL.setLayoutParams(layoutParamsTextO);
                            textViewL.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            // Add TextView to LinearLayout
                            linearTop.addView(textViewL);

                            // linearTop is attached before its buttons are added; views added to
                            // it afterwards still appear inside this card, below the text lines.
                            linearBack.addView(linearTop);

                            final Button buttonDE = new Button(context);
                            // Shared by the details button and every action button, so all buttons
                            // fill the width and get a 7dp top margin.
                            final LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                            layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParamsTextD.width = LinearLayout.LayoutParams.FILL_PARENT;
                            layoutParamsTextD.gravity = Gravity.RIGHT;

                            buttonDE.setText("  مشاهده جزئیات  ");
                            layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                            buttonDE.setLayoutParams(layoutParamsTextD);

                            buttonDE.setTextColor(getResources().getColor(R.color.front_card_text));
                            buttonDE.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            buttonDE.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));

                            // The details button is always added, whatever the next step is.
                            linearTop.addView(buttonDE);

                            buttonDE.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The selected id travels to the details screen through the
                                    // static Help field, not through the fragment arguments. The
                                    // bundle set below holds no request data.
                                    Help.TranslateShowId = String.valueOf(translateId);
                                    final Fragment fragment = new TranslateRequestShowFragment();
                                    Bundle bundle = new Bundle();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                                    // The four animations are, in order, enter, exit, pop-enter
                                    // and pop-exit.
                                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                                    bundle.putString("", "");
                                    fragment.setArguments(bundle);
                                    // Plain commit is used here because a click can only happen
                                    // while the fragment is resumed, so its state has not been
                                    // saved yet.
                                    transaction.replace(R.id.frame_container, fragment).commit();
                                }
                            });

                            // A 1dp horizontal divider with 10dp side margins; at density 2.0 its
                            // height works out to 2 px. It is added just before each card.
                            final LinearLayout line = new LinearLayout(context);
                            LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                            params_line.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                            params_line.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    1, getResources().getDisplayMetrics());
                            line.setLayoutParams(params_line);
                            line.setBackgroundResource(R.color.gap);

                            //نمایش مراحل بعدی کاری پس از هر مرحله
                            if (lastStateNextId.equals("3")) {
                                // Next step "3" adds the prepayment button. Its request sends the
                                // step id itself as workId.
                                final Button buttonD = new Button(context);
                                buttonD.setText("  پرداخت پیش پرداخت  ");
                                buttonD.setLayoutParams(layoutParamsTextD);

                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));

                                linearTop.addView(buttonD);

                                buttonD.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The work service receives the customer identity, the
                                        // request id and the step to perform. Here workId is the
                                        // captured lastStateNextId, so it is "3".
                                        final Map<String, String> params = new HashMap<String, String>();
                                        params.put("phone", String.valueOf(Help.phone));
                                        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
                                        params.put("requestId", String.valueOf(translateId));
                                        params.put("workId", String.valueOf(lastStateNextId));

                                        // Replaces the shared dialog field with a new dialog,
                                        // which later callbacks for this request dismiss.
                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                        CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                "TranslateWorkRequest.php", params, new Response.Listener<JSONArray>() {

                                            @Override
                                            public void onResponse(JSONArray response) {
                                                if (!isAdded()) return;
                                                try {
                                                    // Only the first element is read. An empty array
                                                    // makes get(0) throw a JSONException, which the
                                                    // catch below turns into a connection-error toast.
                                                    JSONObject person = (JSONObject) response.get(0);
                                                    String result = person.getString("result");

                                                    // "lessCredit" means the balance cannot cover the
                                                    // prepayment; nothing changes on screen except the
                                                    // toast.
                                                    if (result.equals("lessCredit")) {
                                                        Toast.makeText(getActivity(), "موجودی شما جهت پرداخت پیش پرداخت کافی نمی باشد", Toast.LENGTH_LONG).show();
                                                    } else if (result.equals("ok")) {
                                                        Toast.makeText(getActivity(), "پیش پرداخت از حساب شما کم شد ", Toast.LENGTH_LONG).show();

                                                        // Stores the new balance from the server in the
                                                        // static Help.amount and shows it in the activity's
                                                        // credit label.
                                                        Help.amount = person.getString("amount");

                                                        customerCredit.setText("اعتبار  " + Help.amount + " تومان");
                                                        // Reloads the list by swapping in a new instance,
                                                        // which sends the list request again so the card
                                                        // shows its new step.
                                                        final Fragment fragmentT = new TranslateRequestFlowFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("", "");
                                                        fragmentT.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        // commitAllowingStateLoss is used because this runs
                                                        // in a network callback, which may arrive after the
                                                        // activity saved its state, when plain commit would
                                                        // throw IllegalStateException.
                                                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragmentT).commitAllowingStateLoss();
                                                    }

                                                    // Reached for every parsed result, including values
                                                    // this block does not handle, which only close the
                                                    // dialog.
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
                                                // As in the success path, a detached fragment skips
                                                // the toast and logging.
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                // Logs the failing endpoint and Volley's message for
                                                // debugging; the user sees only the generic toast.
                                                VolleyLog.d("ErrorUrl: https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                        "TranslateWorkRequest.php");
                                                VolleyLog.d("Error: " + error.getMessage());
                                                progress.dismiss();

                                            }
                                        });

                                        // Access the RequestQueue through your singleton class.
                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                        AppController.getInstance().addToRequestQueue(customJsonArrayRequest);
                                    }
                                });
                            }
                            if (lastStateNextId.equals("7")) {//پرداخت باقیمانده هزینه
                                // Next step "7" adds the remaining-balance payment button. Its
                                // flow matches the prepayment one, with workId "7" and its own
                                // messages.
                                final Button buttonD = new Button(context);
                                buttonD.setText("   پرداخت باقیمانده هزینه   ");
                                buttonD.setLayoutParams(layoutParamsTextD);

                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));

                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));

                                linearTop.addView(buttonD);

                                buttonD.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final Map<String, String> params = new HashMap<String, String>();
                                        params.put("phone", String.valueOf(Help.phone));
                                        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
                                        params.put("requestId", String.valueOf(translateId));
                                        // Still the captured step id, so for this button it is
                                        // always "7".
                                        params.put("workId", String.valueOf(lastStateNextId));

                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                        CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                "TranslateWorkRequest.php", params, new Response.Listener<JSONArray>() {

                                            @Override
                                            public void onResponse(JSONArray response) {
                                                if (!isAdded()) return;
                                                try {
                                                    JSONObject person = (JSONObject) response.get(0);
                                                    String result = person.getString("result");

                                                    // "lessCredit" here means the balance cannot cover
                                                    // the remaining cost; the list is not reloaded.
                                                    if (result.equals("lessCredit")) {
                                                        Toast.makeText(getActivity(), "موجودی شما جهت پرداخت باقی مانده هزینه کافی نمی باشد", Toast.LENGTH_LONG).show();
                                                    } else if (result.equals("ok")) {
                                                        Toast.makeText(getActivity(), " باقیمانده مبلغ از حساب شما کم شد ", Toast.LENGTH_LONG).show();

                                                        // The server returns the balance left after the
                                                        // deduction, which replaces the shared value.
                                                        Help.amount = person.getString("amount");

                                                        customerCredit.setText("اعتبار  " + Help.amount + " تومان");

                                                        // A fresh instance refetches the list, so the paid
                                                        // request moves to its next step or drops off the
                                                        // screen.
                                                        final Fragment fragmentT = new TranslateRequestFlowFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("", "");
                                                        fragmentT.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragmentT).commitAllowingStateLoss();
                                                    }

                                                    // Closes the dialog after the "lessCredit" and "ok"
                                                    // cases alike.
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
                                                // The guard also keeps getActivity() from being used
                                                // after the fragment has left its activity.
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                VolleyLog.d("ErrorUrl: https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                        "TranslateWorkRequest.php");
                                                VolleyLog.d("Error: " + error.getMessage());
                                                progress.dismiss();

                                            }
                                        });

                                        // Access the RequestQueue through your singleton class.
                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                        // The list card stays on screen while this request runs;
                                        // only a successful result replaces the fragment.
                                        AppController.getInstance().addToRequestQueue(customJsonArrayRequest);
                                    }
                                });
                            }

                            // Approval sends workId 81, objection sends workId 82
                            if (lastStateNextId.equals("8")) {//تایید و اعتراظ
                                // Next step "8" adds two buttons, approve and object. Each sends a
                                // fixed work code instead of the step id.
                                final Button buttonD = new Button(context);
                                buttonD.setText("   تایید ترجمه  ");
                                buttonD.setLayoutParams(layoutParamsTextD);

                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));

                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));

                                linearTop.addView(buttonD);

                                buttonD.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final Map<String, String> params = new HashMap<String, String>();
                                        params.put("phone", String.valueOf(Help.phone));
                                        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
                                        params.put("requestId", String.valueOf(translateId));
                                        // Fixed code for approval, which is different from
                                        // lastStateNextId ("8").
                                        params.put("workId", "81");

                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                        CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                "TranslateWorkRequest.php", params, new Response.Listener<JSONArray>() {

                                            @Override
                                            public void onResponse(JSONArray response) {
                                                if (!isAdded()) return;
                                                try {
                                                    JSONObject person = (JSONObject) response.get(0);
                                                    String result = person.getString("result");

                                                    // Approval answers "ok" or "no". It changes no
                                                    // credit, so Help.amount and the credit label are
                                                    // left alone.
                                                    if (result.equals("ok")) {
                                                        Toast.makeText(getActivity(), "درخواست ترجمه به بخش  پایان یافته منتقل گردید، با تشکر از شما", Toast.LENGTH_LONG).show();

                                                        // Reloads the list; a request that is no longer in
                                                        // progress will not come back as a card.
                                                        final Fragment fragmentT = new TranslateRequestFlowFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("", "");
                                                        fragmentT.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragmentT).commitAllowingStateLoss();
                                                    } else if (result.equals("no")) {
                                                        Toast.makeText(getActivity(), "مشکلی درثبت تایید به وجود آمده است", Toast.LENGTH_LONG).show();
                                                    }

                                                    // Any other result string only dismisses the dialog,
                                                    // with no toast.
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
                                                // Returns early so nothing touches the activity
                                                // after the fragment has been removed.
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                VolleyLog.d("ErrorUrl: https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                        "TranslateWorkRequest.php");
                                                VolleyLog.d("Error: " + error.getMessage());
                                                progress.dismiss();

                                            }
                                        });

                                        // Access the RequestQueue through your singleton class.
                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                        // Enqueued on the app-wide queue held by AppController,
                                        // like every request in this fragment.
                                        AppController.getInstance().addToRequestQueue(customJsonArrayRequest);
                                    }
                                });

                                // The objection button is added under the approve button in the
                                // same card and shares its layout params.
                                final Button buttonE = new Button(context);
                                buttonE.setText("   اعتراض به ترجمه  ");
                                buttonE.setLayoutParams(layoutParamsTextD);

                                buttonE.setTextColor(getResources().getColor(R.color.front_card_text));
                                buttonE.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));

                                buttonE.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));

                                linearTop.addView(buttonE);

                                buttonE.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        final Map<String, String> params = new HashMap<String, String>();
                                        params.put("phone", String.valueOf(Help.phone));
                                        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
                                        params.put("requestId", String.valueOf(translateId));
                                        // Fixed code for objection.
                                        params.put("workId", "82");

                                        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                                        CustomJsonArrayRequest customJsonArrayRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                "TranslateWorkRequest.php", params, new Response.Listener<JSONArray>() {

                                            @Override
                                            public void onResponse(JSONArray response) {
                                                if (!isAdded()) return;
                                                try {
                                                    JSONObject person = (JSONObject) response.get(0);
                                                    String result = person.getString("result");

                                                    // On "ok" the objection is recorded and the screen
                                                    // reloads; "no" only shows a failure toast.
                                                    if (result.equals("ok")) {
                                                        Toast.makeText(getActivity(), "درخواست اعتراض به ترجمه ثبت گردید و از طرف مدیریت پیگیری خواهد شد", Toast.LENGTH_LONG).show();

                                                        final Fragment fragmentT = new TranslateRequestFlowFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("", "");
                                                        fragmentT.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        // Uses commitAllowingStateLoss for the same reason
                                                        // as the payment callbacks, since this also runs
                                                        // after an asynchronous response.
                                                        fragmentManager.beginTransaction().replace(R.id.frame_container, fragmentT).commitAllowingStateLoss();
                                                    } else if (result.equals("no")) {
                                                        Toast.makeText(getActivity(), "مشکلی درثبت اعتراض به وجود آمده است", Toast.LENGTH_LONG).show();
                                                    }

                                                    // The dialog is closed on every parsed result,
                                                    // handled or not.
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
                                                // A detached fragment skips the error toast.
                                                if (!isAdded()) return;
                                                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                VolleyLog.d("ErrorUrl: https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                                                        "TranslateWorkRequest.php");
                                                VolleyLog.d("Error: " + error.getMessage());
                                                // Dismisses whichever dialog the shared field
                                                // currently points to.
                                                progress.dismiss();

                                            }
                                        });

                                        // Access the RequestQueue through your singleton class.
                                        AppController.getInstance().getRequestQueue().getCache().clear();
                                        // The approve and object buttons both target the same
                                        // endpoint; only workId tells them apart.
                                        AppController.getInstance().addToRequestQueue(customJsonArrayRequest);
                                    }
                                });
                            }

                            // The divider goes in before the card, so every card, the first
                            // included, has a line above it.
                            mainLayout.addView(line);
                            // A card is added only after its whole record has parsed. A
                            // JSONException on a later field leaves earlier cards in place and
                            // drops only the failing record and those after it.
                            mainLayout.addView(linearBack);
                        }
                    }
                    // Dismissed once after the loop, whether zero, one or many records were shown.
                    progress.dismiss();
                } catch (JSONException e) {
                    // Any malformed element stops the loop at that point and shows a
                    // connection-error toast.
                    Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure for the initial list: the fragment shows a toast and
                // stays empty.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                VolleyLog.d("ErrorUrl: https://www.helpdesk-host.example/HelpDesk.WebServices/" +
                        "TranslateListFlow.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }

        });

        // Add the request to the RequestQueue.
        AppController.getInstance().getRequestQueue().getCache().clear();
        // Volley delivers responses on the main thread only after onCreateView returns, so the
        // callback always runs after the removeAllViews below.
        AppController.getInstance().addToRequestQueue(customJsonArrayRequest);

        // Clears any placeholder children from the inflated layout before the callback starts
        // adding cards.
        mainLayout.removeAllViews();

        return rootView;
    }

    /**
     * Closes the dialog when the view is torn down, so leaving the screen while a request runs
     * does not keep a dialog attached to a dead window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progress.dismiss();
    }

    /**
     * Handles back in this fragment itself: the root view has to be focusable and focused, or it
     * will not receive key events.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-up of back, so one press navigates once. The down event
                // and all other keys return false and are left to the default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Back replaces this screen with the home fragment instead of popping a back
                    // stack. This fragment's own transactions are never added to one.
                    final Fragment fragment = new HomeFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("", "");
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.frame_container, fragment).commit();

                    // Returning true consumes the event so the activity does not also act on this
                    // back press.
                    return true;
                }
                return false;
            }
        });
    }
}
