/*
 * Posts the phone number and device identifier to a credit-listing web service when the view is
 * created, then builds one card of four right-aligned text rows per returned entry inside
 * mainLayout, with a thin separator line before each card. The request goes through the shared
 * Volley queue held by AppController. Its success and error listeners both close the modal
 * progress dialog that is opened just before the request is queued. Every hard-coded size is
 * scaled by the screen density stored in dp. Once resumed, the root view takes focus and handles
 * the back key by replacing this fragment with FinancialManageFragment in the frame container.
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

public class ListCreditFragment extends Fragment {

    /**
     * Receives a separator and a card for each entry; it is emptied once in onCreateView, before
     * any response can arrive.
     */
    private LinearLayout mainLayout;
    private TextView searchText;
    private String[] ListPc;
    /**
     * Density factor that every hard-coded size below is multiplied by, so a 10 unit margin
     * becomes 20 pixels at density 2.0 and 30 pixels at density 3.0.
     */
    private float dp;
    private int px;
    /**
     * Modal spinner for the request. It is created in onCreateView, so it already exists by the
     * time either listener or onDestroyView dismisses it.
     */
    private ProgressDialog progress;
    /**
     * Context of the inflated root view, kept so the response listener can construct its views
     * after onCreateView has returned.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_credit, container, false);
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());

        ListPc = getResources().getStringArray(R.array.list_pc);

        // These pairs are handed to CustomJsonArrayRequest as the parameters of the POST request.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
        // Shown before the request is queued, so the screen stays blocked until a listener
        // dismisses it; the final true makes the spinner indeterminate.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        String url = "https://www.helpdesk-service.example/HelpDesk.WebServices/ListCredit.php";

        CustomJsonArrayRequest request = new CustomJsonArrayRequest(
                Request.Method.POST,
                url,
                params,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // The response can arrive after the fragment has been detached; returning
                        // early avoids using a null activity and resources that are no longer
                        // available.
                        if (!isAdded()) return;
                        try {


                            // An empty array adds no rows and only shows a toast; the same toast
                            // text is also used when an entry reports false.
                            if (response.length() < 1) {

                                Toast.makeText(getActivity(), "هیچ گردشی وجود ندارد", Toast.LENGTH_LONG).show();

                            } else {
                                for (int i = 0; i < response.length(); i++) {

                                    JSONObject person = (JSONObject) response.get(i);
                                    // getString throws JSONException if the key is missing, which
                                    // jumps to the catch block: the loop stops, but cards already
                                    // added stay on screen.
                                    String result = person.getString("result");
                                    // Only the exact strings "false" and "true" are handled; an
                                    // entry with any other result value is skipped without a
                                    // message.
                                    if (result.equals("false")) {
                                        Toast.makeText(getActivity(), "هیچ گردشی وجود ندارد", Toast.LENGTH_LONG).show();
                                    } else if (result.equals("true")) {
                                        String amount = person.getString("amount");
                                        String date = person.getString("date");
                                        String remain = person.getString("remain");
                                        String comment = person.getString("comment");

                                        //container layout for each credit entry
                                        LinearLayout linearBack = new LinearLayout(context);
                                        // The 40 * dp height is replaced two lines below, so only
                                        // the margins survive: at density 2.0 that is 20 pixels on
                                        // each side and 6 pixels below each card.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                        layoutParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        linearBack.setLayoutParams(layoutParams);
                                        linearBack.setOrientation(LinearLayout.VERTICAL);

                                        //top layout for text view
                                        LinearLayout linearTop = new LinearLayout(context);
                                        LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                        // Adds 5 dp above and below the block of text rows,
                                        // separate from the outer card margins.
                                        layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                                        layoutParamsTop.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                        linearTop.setLayoutParams(layoutParamsTop);
                                        linearTop.setOrientation(LinearLayout.VERTICAL);

                                        //the 1st text view
                                        TextView textViewDate = new TextView(context);
                                        // Both the 40 * dp height and the width are reset to
                                        // WRAP_CONTENT, so each row is exactly as tall as its
                                        // text.
                                        LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                        layoutParamsTextDate.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextDate.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        // Right gravity inside the vertical linearTop pushes each
                                        // wrapped row to the right edge.
                                        layoutParamsTextDate.gravity = Gravity.RIGHT;
                                        textViewDate.setText("تاریخ: " + date);
                                        layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                        textViewDate.setLayoutParams(layoutParamsTextDate);
                                        textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                                        // getDimension already returns pixels, so the size is
                                        // applied in raw pixels; passing it as sp would scale it
                                        // by density a second time.
                                        textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                        linearTop.addView(textViewDate);

                                        //the 2nd text view
                                        TextView textViewP = new TextView(context);
                                        LinearLayout.LayoutParams layoutParamsTextP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                        layoutParamsTextP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextP.gravity = Gravity.RIGHT;
                                        textViewP.setText("مبلغ: " + amount);
                                        layoutParamsTextP.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                        textViewP.setLayoutParams(layoutParamsTextP);
                                        textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                                        textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                        linearTop.addView(textViewP);

                                        //3rd
                                        TextView textViewC = new TextView(context);
                                        LinearLayout.LayoutParams layoutParamsTextC = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                        layoutParamsTextC.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextC.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextC.gravity = Gravity.RIGHT;
                                        textViewC.setText("باقیمانده: " + remain);

                                        layoutParamsTextC.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));

                                        textViewC.setLayoutParams(layoutParamsTextC);
                                        textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                        textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                        linearTop.addView(textViewC);

                                        //4th
                                        TextView textViewA = new TextView(context);
                                        LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                        layoutParamsTextA.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextA.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        layoutParamsTextA.gravity = Gravity.RIGHT;
                                        textViewA.setText("توضیحات: " + comment);

                                        layoutParamsTextA.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));

                                        textViewA.setLayoutParams(layoutParamsTextA);
                                        textViewA.setTextColor(getResources().getColor(R.color.front_card_text));
                                        textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                        linearTop.addView(textViewA);

                                        // The four rows are nested in linearTop so their shared
                                        // vertical margins are applied once for the whole card.
                                        linearBack.addView(linearTop);

                                        //gap
                                        LinearLayout line = new LinearLayout(context);
                                        LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                                        // One density-independent pixel, which is 3 pixels high at
                                        // density 3.0, inset 10 dp from each side.
                                        layoutParamLine.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                        line.setLayoutParams(layoutParamLine);
                                        line.setBackgroundResource(R.color.gap);
                                        // The separator is added before its card, so the first
                                        // card also has a line above it and no line follows the
                                        // last card.
                                        mainLayout.addView(line);

                                        mainLayout.addView(linearBack);
                                    }
                                }
                            }

                            // On success, the dialog is dismissed only after every entry has been
                            // processed.
                            progress.dismiss();
                        } catch (JSONException e) {
                            // Parse failures show a connection-style toast and also close the
                            // dialog, so a malformed reply never leaves the screen blocked.
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detachment guard as in the success listener.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                // Logs through VolleyLog, which writes debug output only when Volley's debug
                // logging is enabled.
                VolleyLog.d("ErrorUrl: " + "https://www.helpdesk-service.example/HelpDesk.WebServices/ListCredit.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        }
        );
        // Adding request to volley request queue
        AppController.getInstance().getRequestQueue().getCache().clear();
        // Volley delivers responses later on the main thread, so this method returns and the views
        // are cleared before onResponse runs.
        AppController.getInstance().addToRequestQueue(request);

        // Removes any children inflated from the layout; this runs before rows are added, because
        // rows are only added once the response arrives.
        mainLayout.removeAllViews();

        return rootView;
    }

    //Listener of backkey
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view is torn down while the request is still pending, so it
        // does not outlive its window.
        progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events, otherwise the
        // listener below would never see the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;

                // Reacting only to ACTION_UP triggers one replacement per press instead of one for
                // the down event and another for the up event.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Fragment myFragment = new FinancialManageFragment();
                    Bundle args = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    // The replacement uses custom enter and exit animations for both the forward
                    // and pop directions.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    //Animation

                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);

                    args.putString("", "");
                    myFragment.setArguments(args);
                    // The transaction is not added to the back stack, so FinancialManageFragment
                    // replaces this screen outright in frame_container.
                    transaction.replace(R.id.frame_container, myFragment).commit();

                    // Returning true consumes the back key so the activity does not also handle
                    // it; every other key returns false and passes through.
                    result = true;
                }
                return result;
            }
        });
    }
}
