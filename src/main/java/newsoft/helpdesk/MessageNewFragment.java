/*
 * Builds the compose-ticket screen and posts a new ticket to the server. onCreateView inflates the
 * form and wires the send button. The click handler checks both fields, builds the POST
 * parameters, shows a progress dialog and queues a CustomJsonArrayRequest through AppController.
 * The success and error listeners run later and share the progress field with onDestroyView, which
 * closes any dialog still open when the view is torn down. onResume installs a back-key handler
 * that replaces this fragment with MessageManageFragment in frame_container.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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

public class MessageNewFragment extends Fragment {

    private TextView searchText;
    private String[] ListPc;
    private LinearLayout mainLayout;
    private float dp;
    private int px;
    /**
     * Stays null until the first send click, and each click replaces it, so onDestroyView must
     * check for null before dismissing.
     */
    private ProgressDialog progress;
    Context context;
    /**
     * Both inputs are kept as fields because the click listener reads them after onCreateView has
     * returned.
     */
    private TextView txtBody;
    private TextView txtSubject;
    public MessageNewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_new_message, container, false);

        txtSubject = (TextView) rootView.findViewById(R.id.txtSubject);
        txtBody    = (TextView) rootView.findViewById(R.id.txtBody);


        View button1 = rootView.findViewById(R.id.btnMessageSend);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field counts as filled once its length is at least 1, so whitespace-only text
                // such as "  " (length 2) passes. If either field is empty the handler shows a
                // toast and returns before any dialog or request is created.
                if (txtBody.getText().length() < 1 || txtSubject.getText().length() < 1) {
                    Toast toast = Toast.makeText(v.getContext(), "لطفا موضوع و متن تیکت را وارد نمایید", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }
                // The server receives four form fields: the phone from Help.phone, the typed
                // subject and body, and the value returned by Help.GetAndroidId for this context.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", String.valueOf(Help.phone));
                params.put("subject", String.valueOf(txtSubject.getText()));
                params.put("text", String.valueOf(txtBody.getText()));
                params.put("identify", String.valueOf(Help.GetAndroidId(rootView.getContext())));
                // The dialog is indeterminate and covers the screen until one of the listeners, or
                // onDestroyView, dismisses it.
                progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
                CustomJsonArrayRequest jsonObjReq = new CustomJsonArrayRequest(Request.Method.POST,
                        "https://www.helpdesk.example/HelpDesk.WebServices/MessageSend.php",params, new Response.Listener<JSONArray>() {


                    @Override
                    public void onResponse(JSONArray response) {
                        // The reply can arrive after the fragment has been detached, when
                        // getFragmentManager and resources are no longer usable. Returning here
                        // leaves the dialog to onDestroyView.
                        if (!isAdded()) return;
                        try {
                            // Only element 0 is read. An empty array makes get(0) throw
                            // JSONException, which lands in the catch block below.
                            JSONObject jsonObject = (JSONObject) response.get(0);
                            String result = jsonObject.getString("result");
                            // Only the exact strings "false" and "true" trigger a toast. Any other
                            // value shows nothing, but the dialog is still dismissed after the if
                            // chain.
                            if(result.equals("false")){
                                Toast toast = Toast.makeText(rootView.getContext(), "مشکلی در ارسال درخواست به وجود آده است", Toast.LENGTH_LONG);
                                toast.show();
                            }else if(result.equals("true")){
                                Toast toast = Toast.makeText(rootView.getContext(), "تیکت با موفقیت ارسال گردید", Toast.LENGTH_LONG);
                                toast.show();

                                Fragment fragment = new MessageSendListFragment();
                                Bundle b = new Bundle();
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction transaction1 = fragmentManager.beginTransaction();
                                transaction1.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                                        R.anim.slide_out_down, R.anim.slide_out_up);
                                b.putString("", "");
                                fragment.setArguments(b);
                                // commitAllowingStateLoss is used because this callback can run
                                // after the activity has saved its state, where commit would throw
                                // IllegalStateException.
                                transaction1.replace(R.id.frame_container, fragment).commitAllowingStateLoss();

                            }
                            // This runs on both the "true" and "false" paths, and the catch block
                            // repeats it, so the dialog closes on every parsed or failed reply.
                            progress.dismiss();
                        } catch (JSONException e) {
                            Toast toast = Toast.makeText(rootView.getContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG);
                            toast.show();
                            e.printStackTrace();
                            progress.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        Toast toast = Toast.makeText(rootView.getContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG);
                        toast.show();
                        VolleyLog.d("ErrorUrl: https://www.helpdesk.example/HelpDesk.WebServices/MessageSend.php");
                        VolleyLog.d("Error: " + error.getMessage());
                        progress.dismiss();
                    }

                });
                // Clears the whole shared Volley cache before queuing, so no stored reply for this
                // URL can be delivered in place of a fresh POST result.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(jsonObjReq);


            }
        });

        return rootView;


    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the early returns in the listeners, which skip their own dismiss once the
        // fragment is detached.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The root view must be focusable and hold focus, or it will not receive hardware key
        // events and the listener below never fires.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Acting only on ACTION_UP runs the swap once per press. Returning true consumes
                // the key so the activity does not also handle Back.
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
