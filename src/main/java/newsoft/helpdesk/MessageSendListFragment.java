/*
 * Fetches message entries (subject, date and text) from a help-desk web service and shows each one
 * as a stacked text card in a vertical layout, and sends Back to the message management screen.
 * onCreateView shows a blocking progress dialog, posts the phone number and device identifier
 * through the app-wide Volley queue, and returns before any reply arrives. The response listener
 * later builds one card for each successful row and appends it to mainLayout. The success
 * listener, the error listener and onDestroyView share the dialog field, and each of them closes
 * it. onResume installs the Back key handler every time the fragment becomes visible.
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
 * Keeps the density multiplier and the list container between onCreateView and the asynchronous
 * response listener, which runs after onCreateView has returned.
 */
public class MessageSendListFragment extends Fragment {
    private TextView searchText;
    private String[] ListPc;
    private LinearLayout mainLayout;
    /**
     * Screen density, set in onCreateView. Every card dimension is a dp count multiplied by it, so
     * at density 2.0 a 10 dp margin becomes 20 px.
     */
    private  float dp ;
    private int px;
    Context context;
    /**
     * Created in onCreateView and closed by whichever of the success, failure or view-destroy
     * paths runs.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        final View rootView = inflater.inflate(R.layout.fragment_message_send_list, container, false);
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);

        // Multiplier used for all card sizes below: the display density.
        dp = this.getActivity().getResources().getDisplayMetrics().density;
        // 7 dp in pixels (14 at density 2.0).
        this.px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());
        // Form fields handed to the request, so the service can identify the user by phone and
        // device id.
        final Map<String, String> params = new HashMap<String, String>();

        params.put("phone", Help.phone);
        params.put("identify",String.valueOf(Help.GetAndroidId(getActivity())));


        // Indeterminate, and shown before the request is queued, so it covers the whole round
        // trip.
        this.progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(Request.Method.POST,
                "https://www.service.example/HelpDesk.WebServices/MessageSendList.php", params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The reply can arrive after the fragment has been detached. getActivity
                        // and getResources would then fail, so the handler stops before touching
                        // any view.
                        if (!isAdded()) return;
                        try {

                            // An empty array only shows this toast. The loop below then does
                            // nothing, and the dialog is still dismissed.
                            if (response.length() < 1) {

                                Toast.makeText(getActivity(), "برای شما چیزی ثبت نگردیده است", Toast.LENGTH_LONG).show();
                            }
                            // Each element carries its own result flag: "false" shows a toast for
                            // that element, "true" builds a card, and any other value is skipped
                            // silently. With three rows true, false, true, two cards and one toast
                            // appear.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject person = (JSONObject) response.get(i);
                                // getString throws JSONException when a key is missing, which
                                // jumps to the catch below. Cards already added for earlier rows
                                // stay on screen.
                                String result = person.getString("result");
                                if (result.equals("false")) {
                                    Toast.makeText(getActivity(), "تیکتی برای نمایش وجود ندارد", Toast.LENGTH_LONG).show();
                                } else if (result.equals("true")) {
                                    String subject = person.getString("subject");
                                    String date = person.getString("date");
                                    String text = person.getString("txt");
                                    // Outer card container. It holds linearTop, which stacks the
                                    // date, subject and text lines vertically.
                                    final LinearLayout linearBack = new LinearLayout(context);
                                    // The height assigned below replaces the 40*dp passed here.
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                                    layoutParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                                    layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    linearBack.setLayoutParams(layoutParams);

                                    linearBack.setOrientation(LinearLayout.VERTICAL);
                                    final LinearLayout linearTop = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));

                                    layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                                    // As with the outer card, the 40 dp height given to the
                                    // constructor is replaced by MATCH_PARENT.
                                    layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    linearTop.setLayoutParams(layoutParamsTop);
                                    linearTop.setOrientation(LinearLayout.VERTICAL);
                                    final TextView textViewDate = new TextView(context);
                                    // The later width and height assignments repeat WRAP_CONTENT.
                                    LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextDate.height=LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextDate.width=LinearLayout.LayoutParams.WRAP_CONTENT;

                                          // Right gravity inside the vertical parent aligns each
                                          // text line against the right edge of the card.
                                          layoutParamsTextDate.gravity=Gravity.RIGHT;

                                    textViewDate.setText("تاریخ  : " + date);
                                    layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewDate.setLayoutParams(layoutParamsTextDate);
                                    textViewDate.setTextColor( getResources().getColor(R.color.front_card_text));
                                    // getDimension already returns pixels, so the size is set in
                                    // PX; an sp unit here would scale the size a second time.
                                    textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewDate);
                                    final TextView textViewO = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextO.height=LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO.width=LinearLayout.LayoutParams.WRAP_CONTENT;
                                      layoutParamsTextO.gravity=Gravity.RIGHT;

                                    textViewO.setText("موضوع: " + subject);
                                    layoutParamsTextO.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO.setLayoutParams(layoutParamsTextO);
                                    textViewO.setTextColor( getResources().getColor(R.color.front_card_text));
                                    textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewO);
                                    final TextView textViewP = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                                    layoutParamsTextP.height=LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextP.width=LinearLayout.LayoutParams.WRAP_CONTENT;
                                      layoutParamsTextP.gravity=Gravity.RIGHT;

                                    textViewP.setText(" متن پیام: " + text);
                                    layoutParamsTextP.setMargins((int) (0 * dp), (int) (6 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewP.setLayoutParams(layoutParamsTextP);
                                    textViewP.setTextColor( getResources().getColor(R.color.front_card_text));
                                    textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop.addView(textViewP);
                                    linearBack.addView(linearTop);
                                    final LinearLayout line = new LinearLayout(context);
                                    LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                                    // The separator is one dp tall (2 px at density 2.0), which
                                    // overrides the MATCH_PARENT height given to the constructor.
                                    layoutParamLine.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                    line.setLayoutParams(layoutParamLine);
                                    line.setBackgroundResource(R.color.gap);
                                    // The separator is added before its card, so the list reads
                                    // gap, card, gap, card, with a gap above the first card too.
                                    mainLayout.addView(line);
                                    mainLayout.addView(linearBack);
                                }

                            }
                            // Dismissed only after every row has been handled, so the dialog stays
                            // up while the cards are built.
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
                // Same detachment guard as the success path, so no toast is made without an
                // activity.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                VolleyLog.d("ErrorUrl: https://www.service.example/HelpDesk.WebServices/MessageSendList.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        }
        );
        // Clears the cache of the shared queue. This drops every cached response in the app, not
        // only the ones for this endpoint.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(req);
        // Volley delivers responses on the main thread, so the listener cannot run before this
        // method returns. Clearing here removes any children from the inflated layout before the
        // cards are appended.
        mainLayout.removeAllViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog if the view goes away while the request is still pending. It is also
        // reached after a normal dismissal, when it has no further visible effect.
        progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, or key events never reach
        // this listener.
        getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-up of Back acts, so one press triggers one replacement.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    Fragment fragment=new MessageManageFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // The four animations are enter, exit, pop-enter and pop-exit, in that order.
                    // The pop pair applies only if this transaction is popped, and it is not added
                    // to the back stack here.
                    transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("","" );
                    fragment.setArguments(bundle);
                    // replace removes this fragment from frame_container, which leads to
                    // onDestroyView and the dialog dismissal there.
                    transaction.replace(R.id.frame_container,fragment).commit();
                    // Returning true consumes the event, so the activity's own Back handling does
                    // not also run.
                    return true;

                }
                else return false;
            }
        });

    }

}
