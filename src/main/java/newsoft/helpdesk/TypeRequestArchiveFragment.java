/*
 * Fetches the user's archived requests with one POST that sends the phone and password held in
 * Help, and shows each returned item as a card in mainLayout. onCreateView inflates the layout,
 * opens a progress dialog, clears the request queue's cache, queues the request and empties
 * mainLayout. The Volley listeners then fill mainLayout and dismiss the dialog, which they share
 * through the progress field with onDestroyView. Each response object is sorted by its result
 * field into an error toast, an empty-archive toast or a card. onResume makes the root view catch
 * the back key and swap in TypeManageFragment.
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

public class TypeRequestArchiveFragment extends Fragment {
    /**
     * Taken from the inflated root view in onCreateView. The response listener builds every card
     * view with it, so it must be set before the request is queued.
     */
    Context context;
    /**
     * Holds the result list: for each accepted response object, a divider followed by its card, in
     * response order.
     */
    private LinearLayout mainLayout;
    private float dp;
    private int px;
    private String[] ListPc;
    private String degree;
    /**
     * Shared by onCreateView, both Volley listeners and onDestroyView. It is assigned in
     * onCreateView before the request is queued, so every later dismiss call sees a non-null
     * dialog.
     */
    private ProgressDialog progress;
    private RadioGroup radioGroup;
    private RadioButton star0, star1, star2, star3, star4, star5;
    private EditText degreeCustomer;
    private TextView searchText;
    private TextView customerCredit;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment transaction adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_type_request_archive, container, false);
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        customerCredit = (TextView) getActivity().findViewById(R.id.customerCredit);

        // The display density. On a density 2.0 screen the 10 * dp margins below come to 20 px.
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());


        // The parameters are read from static fields of Help when the view is created. They carry
        // whatever those fields hold at that moment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("password", Help.password);



        // The indeterminate dialog stays up until one of the listeners dismisses it, either after
        // a parsed response or on error, or the screen is left (onDestroyView).
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);


        // The request is only built here; nothing is sent until it is added to the queue below.
        // Both listeners are anonymous inner classes, so they reach the fragment's fields and
        // isAdded directly.
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(Request.Method.POST,
                "https://www.helpdesk-service.example/HelpDesk.WebServices/TypeListArchive.php", params,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The response can come back after the user has left this screen. Without
                        // an attached activity, getActivity returns null and getResources throws
                        // IllegalStateException, so the callback stops before touching either.
                        if (!isAdded()) return;
                        try {
                            // An empty array shows the no-archived-requests toast. The loop then
                            // runs zero times, and the dialog is still dismissed after it.
                            if (response.length() < 1) {
                                Toast.makeText(getActivity(), "برای شما هیچ درخواست بایگانی شده ای وجود ندارد.", Toast.LENGTH_LONG).show();
                            }


                            // Every element is handled on its own, so one response may mix status
                            // objects and cards. For example, three objects whose result is "true"
                            // give mainLayout six children: divider, card, divider, card, divider,
                            // card.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = (JSONObject) response.get(i);

                                // getString throws JSONException when the key is absent, which
                                // jumps to the catch block. Cards already added for earlier
                                // elements stay on screen.
                                String result = person.getString("result");
                                // Only the exact strings "false", "ENo" and "true" are recognised.
                                // Any other value adds nothing and shows no message.
                                if (result.equals("false")) {
                                    Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();
                                } else if (result.equals("ENo")) {
                                    Toast.makeText(getActivity(), "برای شما هیچ درخواست بایگانی شده ای وجود ندارد.", Toast.LENGTH_LONG).show();
                                } else if (result.equals("true")) {
                                    // All fields are read before any view is built, so an object
                                    // missing a field throws before a partial card reaches
                                    // mainLayout.
                                    String amount = person.getString("amount");
                                    String date = person.getString("date");
                                    String expertName = person.getString("expertName");
                                    String numberPageFinish = person.getString("numberPageFinish");
                                    String numberPage = person.getString("numberPage");
                                    String lastState = person.getString("lastState");
                                    person.getString("lastStateEn");
                                    final String requestId = person.getString("requestId");


                                    // linearBack is the card: it holds linearTop, which stacks
                                    // seven labelled text lines.
                                    final LinearLayout linearBack = new LinearLayout(context);
                                    // The 40 dp height passed here is replaced by MATCH_PARENT two
                                    // lines down. At density 2.0 the 3 dp bottom margin comes to 6
                                    // px between cards.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                    layoutParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    linearBack.setLayoutParams(layoutParams);
                                    linearBack.setOrientation(LinearLayout.VERTICAL);

                                    LinearLayout linearTop = new LinearLayout(context);

                                    // The inner column follows the same pattern: its 40 dp height
                                    // is replaced by MATCH_PARENT, and its 5 dp top and bottom
                                    // margins give 10 px each at density 2.0.
                                    LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                    layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                                    layoutParamsTop.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                    linearTop.setLayoutParams(layoutParamsTop);
                                    linearTop.setOrientation(LinearLayout.VERTICAL);

                                    // Each text line repeats the same steps: wrap-content size,
                                    // right gravity so the lines align on the right edge, a label
                                    // plus the value, a top margin, and the shared colour and
                                    // size. The first two lines get a 2 dp top margin, the rest 4
                                    // dp.
                                    TextView textViewO = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextO.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.gravity = Gravity.RIGHT;
                                    textViewO.setText("شماره درخواست: " + requestId);
                                    layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO.setLayoutParams(layoutParamsTextO);
                                    textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                                    // getDimension already returns pixels for the current density.
                                    // Passing the size as COMPLEX_UNIT_PX keeps it from being
                                    // scaled a second time.
                                    textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewO);

                                    TextView textViewO1 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextO1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO1.gravity = Gravity.RIGHT;
                                    textViewO1.setText("نام تایپیست: " + expertName);
                                    layoutParamsTextO1.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO1.setLayoutParams(layoutParamsTextO1);
                                    textViewO1.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewO1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewO1);

                                    TextView textViewP = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextP.gravity = Gravity.RIGHT;
                                    textViewP.setText("تعداد صفحات: " + numberPage);
                                    layoutParamsTextP.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewP.setLayoutParams(layoutParamsTextP);
                                    textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewP);

                                    TextView textViewC = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextC.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextC.gravity = Gravity.RIGHT;
                                    textViewC.setText("تعداد صفحات نهایی: " + numberPageFinish);
                                    layoutParamsTextC.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewC.setLayoutParams(layoutParamsTextC);
                                    textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewC);

                                    TextView textViewA = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextA.gravity = Gravity.RIGHT;
                                    textViewA.setText("هزینه تایپ: " + amount);
                                    layoutParamsTextA.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewA.setLayoutParams(layoutParamsTextA);
                                    textViewA.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewA);

                                    TextView textViewL = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextL.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextL.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextL.gravity = Gravity.RIGHT;
                                    textViewL.setText("آخرین وضعیت: " + lastState);
                                    layoutParamsTextL.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewL.setLayoutParams(layoutParamsTextL);
                                    textViewL.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewL);

                                    TextView textViewDate = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextDate.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextDate.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextDate.gravity = Gravity.RIGHT;
                                    textViewDate.setText("تاریخ ثبت سفارش: " + date);
                                    layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewDate.setLayoutParams(layoutParamsTextDate);
                                    textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewDate);

                                    // linearTop goes into the card only after all seven text lines
                                    // are in it, and before the card is placed in mainLayout.
                                    linearBack.addView(linearTop);

                                    // The divider is added to mainLayout before its card. So every
                                    // card, the first included, has a line above it, and the last
                                    // card has none below.
                                    LinearLayout line = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                                    // This uses applyDimension, so the divider is one dp, for
                                    // example 2 px at density 2.0.
                                    layoutParamLine.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                    line.setLayoutParams(layoutParamLine);
                                    line.setBackgroundResource(R.color.gap);
                                    mainLayout.addView(line);

                                    mainLayout.addView(linearBack);
                                }
                            }
                            // Dismissed once after the loop, whatever statuses the elements
                            // carried.
                            progress.dismiss();

                        } catch (JSONException e) {

                            // A malformed or incomplete element ends the loop at that point, so
                            // the dialog is dismissed here instead of after the loop.
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same attachment check as in onResponse, for errors that arrive after the screen
                // is gone.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                // VolleyLog.d writes only when Volley's debug logging is enabled, so these lines
                // are silent otherwise.
                VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/TypeListArchive.php");
                VolleyLog.d("Error: " + error.getMessage());
                // Closing the dialog here as well means each outcome, response or error, ends the
                // waiting state.
                progress.dismiss();
            }
        });

// clearing cache
        AppController.getInstance().getRequestQueue().getCache().clear();
// Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
        // Runs inside onCreateView after the request is queued. It empties whatever mainLayout
        // held from the inflated layout, leaving room only for the views the response listener
        // adds.
        mainLayout.removeAllViews();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing on teardown keeps the dialog from outliving the view when neither listener
        // has run yet. Calling dismiss on a dialog that is already closed has no effect.
        progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus for its OnKeyListener to
        // receive the back key. This is set again on every onResume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {


                boolean out = false;
                // Each press sends ACTION_DOWN and then ACTION_UP. Acting only on the up event
                // gives one fragment replacement per press.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment fragment = new TypeManageFragment();
                    Bundle bundle = new Bundle();


                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The four resources are the enter, exit, pop-enter and pop-exit animations,
                    // in that order.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("", "");

                    fragment.setArguments(bundle);

                    // replace removes this fragment from frame_container, which runs onDestroyView
                    // and closes any dialog still showing. Without addToBackStack, the transaction
                    // is not recorded for popping.
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();

                    // Returning true marks the back key-up as consumed. Other keys and the down
                    // event return false and pass on.
                    out = true;
                }
                return out;
            }
        });
    }
}
