/*
 * Fetches the tickets received for this phone and builds one card per ticket by hand inside
 * mainLayout. onCreateView inflates the layout, reads the display density used for every size,
 * then queues a POST through AppController behind a progress dialog. Volley delivers the reply
 * later on the main thread, so the removeAllViews call after queuing runs before any rows are
 * added. The reply listener turns each array element marked "true" into a separator plus a card.
 * onDestroyView closes the dialog, and onResume maps the Back key to a switch to
 * MessageManageFragment.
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

public class MessageReceiverListFragment extends Fragment {
    private TextView searchText;
    private String[] ListPc;
    private LinearLayout mainLayout;
    private float dp;
    private int px;
    /**
     * Created in onCreateView and dismissed by both listeners and by onDestroyView.
     */
    private ProgressDialog progress;
    /**
     * Taken from the root view and reused as the Context for every view the response listener
     * creates.
     */
    Context context;
    public MessageReceiverListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_receiver_list, container, false);
        context = rootView.getContext();

        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);

        // Pixels per dip, multiplied into every card size and margin below. At density 2.0, for
        // example, 10 * dp gives a 20 px margin.
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
        // The dialog appears as soon as the view is created, because the fetch starts here rather
        // than on a user action.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        CustomJsonArrayRequest jsonObjReq = new CustomJsonArrayRequest(Request.Method.POST,
                "https://www.helpdesk.example/HelpDesk.WebServices/MessageReceiverList.php",params, new Response.Listener<JSONArray>() {


            @Override
            public void onResponse(JSONArray response) {
                // The listener uses getActivity and getResources, which are not usable once the
                // fragment is detached. Returning early leaves the dialog to onDestroyView.
                if (!isAdded()) return;
                try {
                    // An empty array shows a toast, skips the loop and still reaches the dismiss
                    // below.
                    if(response.length()<1)
                        Toast.makeText(getActivity(), "برای شما چیزی ثبت نگردیده است", Toast.LENGTH_LONG).show();
                    // Each element is handled on its own. A "false" element only toasts, and a
                    // "true" element must also carry subject, date and txt, or getString throws
                    // and the catch ends the loop. Cards added before the failing element stay on
                    // screen.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        String result = jsonObject.getString("result");
                        if(result.equals("false")){
                            Toast.makeText(getActivity(), "تیکتی برای نمایش وجود ندارد", Toast.LENGTH_LONG).show();
                        }else if(result.equals("true")){
                            String subject = jsonObject.getString("subject");
                            String date = jsonObject.getString("date");
                            String text = jsonObject.getString("txt");

                            // Outer card container. Its final height is MATCH_PARENT, which
                            // replaces the 40-dip value passed to the constructor.
                            LinearLayout linearBack = new LinearLayout(context);
                            LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                            paramsRow.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                            paramsRow.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            linearBack.setLayoutParams(paramsRow);
                            linearBack.setOrientation(LinearLayout.VERTICAL);
                            // Inner vertical column that stacks the date, subject and body lines,
                            // with 5 dip above and below.
                            LinearLayout linearTop = new LinearLayout(context);
                            LinearLayout.LayoutParams paramsRowTop = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
                            paramsRowTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
                            paramsRowTop.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            linearTop.setLayoutParams(paramsRowTop);
                            linearTop.setOrientation(LinearLayout.VERTICAL);

                            // The date, subject and body lines share the same pattern:
                            // wrap-content size, right gravity, a small top margin, and the
                            // front_card_text color and font_size_form_min size.
                            TextView textViewDate = new TextView(context);
                            LinearLayout.LayoutParams paramsTextDate = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                            paramsTextDate.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            paramsTextDate.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            paramsTextDate.gravity = Gravity.RIGHT;
                            textViewDate.setText("تاریخ  : " + date);
                            paramsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewDate.setLayoutParams(paramsTextDate);
                            textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
                            // getDimension already returns pixels, so the size is applied with
                            // COMPLEX_UNIT_PX to avoid scaling it by density a second time.
                            textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewDate);

                            TextView textViewO = new TextView(context);
                            LinearLayout.LayoutParams paramsTextO = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
                            paramsTextO.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            paramsTextO.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            paramsTextO.gravity = Gravity.RIGHT;
                            textViewO.setText("موضوع: "+subject);
                            paramsTextO.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewO.setLayoutParams(paramsTextO);
                            textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewO);

                            TextView textViewP = new TextView(context);
                            LinearLayout.LayoutParams paramsTextP = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40* dp));
                            paramsTextP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            paramsTextP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            paramsTextP.gravity = Gravity.RIGHT;
                            textViewP.setText(" متن پیام: " + text);
                            // The body line gets 6 dip of top margin against 4 dip for the date
                            // and subject, which sets it slightly apart from the header lines.
                            paramsTextP.setMargins((int) (0 * dp), (int) (6 * dp), (int) (0 * dp), (int) (0 * dp));
                            textViewP.setLayoutParams(paramsTextP);
                            textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                            textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                            linearTop.addView(textViewP);
                            linearBack.addView(linearTop);
                            // one-dip separator line above each ticket
                            LinearLayout line = new LinearLayout(context);
                            LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            paramLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
                            // The separator height is 1 dip converted to pixels, for example 3 px
                            // at density 3.0. This overrides the MATCH_PARENT height given in the
                            // constructor.
                            paramLine.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                            line.setLayoutParams(paramLine);
                            line.setBackgroundResource(R.color.gap);

                            // The separator is added before its card, so each ticket is preceded
                            // by a line. The cards keep the order of the array.
                            mainLayout.addView(line);
                            mainLayout.addView(linearBack);
                        }
                    }

                    // Dismissed only after every element has been processed, so the dialog covers
                    // the whole build of the list.
                    progress.dismiss();

                } catch (JSONException e) {
                    // Reached for a non-object element or a missing key, and the dialog is still
                    // closed here.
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
                VolleyLog.d("ErrorUrl: https://www.helpdesk.example/HelpDesk.WebServices/MessageReceiverList.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        });
        // Clears the whole shared Volley cache so the list always comes from a fresh request
        // rather than a stored reply.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(jsonObjReq);
        // Safe to run after queuing, because Volley posts the reply to the main thread and it
        // cannot run until this method returns. This clears any views defined in the layout before
        // the cards arrive.
        mainLayout.removeAllViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // progress is always set in onCreateView before this can run, so it is dismissed
        // unconditionally.
        progress.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Focus on the root view is required for it to receive the Back key through the listener
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Back is handled on ACTION_UP only, so one press triggers one transaction. The
                // fragment is replaced with MessageManageFragment rather than popping the back
                // stack, and true is returned to consume the key.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Fragment fragment = new MessageManageFragment();
                    Bundle b = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                    transaction1.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                            R.anim.slide_out_down, R.anim.slide_out_up);
                    b.putString("", "");
                    fragment.setArguments(b);
                    transaction1.replace(R.id.frame_container, fragment).commit();
                    return true;
                }
                return false;
            }
        } );
    }
}
