/*
 * Lets the customer identified by Help.phone change their password. The button handler first
 * checks that both entries match and are at least six characters. It then posts the phone, the
 * current Help.password, the new password and a device identifier through AppController's shared
 * Volley queue. A "true" result writes the new password to Help.password and to the UserInfo
 * preferences, then swaps the screen for HomeFragment. A progress dialog kept in a field is opened
 * before the request and closed by the success, parse-error and network-error callbacks, and while
 * resumed the back key also returns to HomeFragment.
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

public class ChangePasswordFragment extends Fragment{
    /**
     * Kept in a field so the anonymous response and error listeners can dismiss the dialog opened
     * in the click handler.
     */
    private ProgressDialog progress;
    /**
     * Looked up again on each click; the success callback later reads textViewPass1 to get the
     * password it stores.
     */
    private TextView textViewPass1, textViewPass2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        rootView.findViewById(R.id.changePass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewPass1 = (TextView) rootView.findViewById(R.id.editTextPass1);
                textViewPass2 = (TextView) rootView.findViewById(R.id.editTextPass2);
                // Compares the full strings, so two empty entries count as matching and fall
                // through to the length check, which rejects them at length 0.
                if (!textViewPass1.getText().toString().equals(textViewPass2.getText().toString()))
                {
                    Toast.makeText(rootView.getContext(), "رمز عبور انتخابی شما با هم یکسان نمی باشند", Toast.LENGTH_LONG).show();
                }
                else if (textViewPass1.getText().length() < 6)
                {
                    // Reached when both entries match but are shorter than six characters, e.g.
                    // "abc12" (length 5); "abcdef" (length 6) goes on to the request.
                    Toast.makeText(rootView.getContext(), "روز عبور انتخابی شما باید بیشتر از 6 کارکتر باشد", Toast.LENGTH_LONG).show();
                }
                else
                {
                    String url = "https://www.helpdesk-service.example/HelpDesk.WebServices/CustomerChangePass.php";
                    // The request carries the current Help.password under "password" next to the
                    // new value under "passwordNew", plus "identify" from Help.GetAndroidId.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("phone", String.valueOf(Help.phone));
                    params.put("password", String.valueOf(Help.password));
                    params.put("passwordNew", String.valueOf(textViewPass1.getText()));
                    params.put("identify", String.valueOf(Help.GetAndroidId(rootView.getContext())));
                    // Shown before the request is queued, so the field already holds this dialog
                    // when any callback dismisses it.
                    progress = ProgressDialog.show(rootView.getContext(), "","در حال انجام عملیات",true);
                    CustomJsonArrayRequest jsonObjReq = new CustomJsonArrayRequest(Request.Method.POST, url, params, new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try
                            {
                                // Only the first array element is read, and its "result" string
                                // picks the branch; an empty array makes get(0) throw
                                // JSONException, which lands in the catch below.
                                String result = ((JSONObject) response.get(0)).getString("result");
                                if (result.equals("false"))
                                {
                                    Toast.makeText(rootView.getContext(), "مشکلی در تغییر رمز عبور شما به وجود آمده است", Toast.LENGTH_LONG).show();
                                }
                                else if (result.equals("true"))
                                {
                                    // Help.password is updated first so a later change request
                                    // sends the new value as the current password; it is then
                                    // saved in UserInfo so it survives a restart.
                                    Help.password = textViewPass1.getText().toString();
                                    getActivity().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("password", Help.password).apply();
                                    Toast.makeText(rootView.getContext(), "رمز شما با موفقیت تغییر پیدا کرد", Toast.LENGTH_LONG).show();
                                    android.app.Fragment fragment = null;
                                    Bundle args = new Bundle();
                                    fragment = new HomeFragment();
                                    FragmentManager fragmentManager = getFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down,R.anim.slide_out_up);
                                    // HomeFragment's shown code never reads these arguments.
                                    args.putString("", "");
                                    fragment.setArguments(args);
                                    // commitAllowingStateLoss lets the swap go through even if the
                                    // response arrives after the activity has saved its state,
                                    // where commit would throw IllegalStateException.
                                    fragmentTransaction.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                                }
                                // Runs for any result string, so a value other than "true" or
                                // "false" closes the dialog with no message.
                                progress.dismiss();
                            }
                            catch (JSONException e)
                            {
                                Toast.makeText(rootView.getContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                                progress.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toast.makeText(rootView.getContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            VolleyLog.d("ErrorUrl: " + "https://www.helpdesk-service.example/HelpDesk.WebServices/CustomerChangePass.php");
                            VolleyLog.d("Error: " + error.getMessage());
                            progress.dismiss();
                        }
                    });
                    // Empties every cached response in the shared queue before this request is
                    // added.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
            }});
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The root view must be focusable in touch mode and focused, or the key listener set below
        // receives no key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Back key returns to the home screen
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means one back press replaces the fragment once, even
                // though the key-down event also reaches this listener.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    android.app.Fragment fragment = null;
                    Bundle args = new Bundle();
                    fragment = new HomeFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down,R.anim.slide_out_up);
                    args.putString("", "");
                    fragment.setArguments(args);
                    // A plain commit suffices here because key events only arrive while the
                    // fragment is resumed, before its state is saved.
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                    // Returning true consumes the back key so the activity's own back handling
                    // does not also run.
                    return true;
                }
                return false;
            }
        } );
    }
}
