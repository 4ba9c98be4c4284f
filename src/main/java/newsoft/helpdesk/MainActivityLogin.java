/*
 * Validates a phone-and-password form, posts it with the device id to the login web service, and
 * on a "true" result stores the credentials and opens MainActivity. The button listener looks up
 * both text fields, keeps them in fields that the response listener reads later, and shows a
 * progress dialog that every response and error path dismisses. Back with an empty fragment back
 * stack returns to MainActivityLoginRegister instead of leaving.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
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

public class MainActivityLogin extends Activity {
    /**
     * Assigned on each button click and read again inside the response listener, so the stored
     * phone and password are whatever the fields hold when the response arrives.
     */
    private TextView textViewPass, textViewPhone;
    /**
     * Indeterminate dialog shown while the request is in flight; the true, false, other-result,
     * parse-failure and network-error paths all dismiss it.
     */
    private ProgressDialog progress;
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_login);
        findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewPass = (TextView) findViewById(R.id.editTextPass);
                textViewPhone = (TextView) findViewById(R.id.editTextPhone);
                // The emptiness check runs first, and only then the phone length: a 10-character
                // phone is rejected, while 11 or more passes. The password needs only to be
                // non-empty.
                if(textViewPass.getText().length()<1||textViewPhone.getText().length()<1)
                    Toast.makeText(getBaseContext(),
                            "لطفا تمامی موارد فوق را پر نمایید", Toast.LENGTH_LONG).show();
                else
                if(textViewPhone.getText().length()<11)
                    Toast.makeText(getBaseContext(),
                            "شماره موبایل خود را درست وارد نمایید", Toast.LENGTH_LONG).show();
                else {
                    // Request parameters are the phone, the password and the value from
                    // Help.GetAndroidId, passed to CustomJsonArrayRequest as its data map.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("phone", String.valueOf(textViewPhone.getText()));
                    data.put("password", String.valueOf(textViewPass.getText()));
                    data.put("identify", String.valueOf(Help.GetAndroidId(getBaseContext())));

                    // The fourth argument makes the dialog indeterminate, with an empty title.
                    progress = ProgressDialog.show(MainActivityLogin.this, "", "در حال انجام عملیات", true);

                    CustomJsonArrayRequest arrayReq =
                            new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-service.example/HelpDesk.WebServices/CustomerLogin.php",data,
                                    new Response.Listener<JSONArray>() {
                                        @Override
                                        public void onResponse(JSONArray response) {
                                            try {
                                                // Only the first array element is read; an empty
                                                // array or a missing "result" key throws
                                                // JSONException and lands in the catch block below.
                                                JSONObject person = (JSONObject) response.get(0);
                                                String result =person.getString("result");
                                                // Any result other than "false" or "true" does
                                                // nothing but dismiss the dialog, leaving the user
                                                // on this screen.
                                                if(result.equals("false"))
                                                    Toast.makeText(getBaseContext(),
                                                            "شماره موبایل و یا رمز عبور شما اشتباه می باشد", Toast.LENGTH_LONG).show();
                                                else
                                                if(result.equals("true")) {
                                                    // Name and amount are kept only in Help's static
                                                    // fields. The phone and password are written to the
                                                    // "UserInfo" preferences (private mode), and
                                                    // apply() writes them asynchronously.
                                                    Help.phone = textViewPhone.getText().toString();
                                                    Help.password = textViewPass.getText().toString();
                                                    Help.name = person.getString("name");
                                                    Help.amount = person.getString("amount");
                                                    SharedPreferences settingsUser = getSharedPreferences("UserInfo", MODE_PRIVATE);

                                                    settingsUser.edit().putString("phone", Help.phone).putString("password", Help.password).apply();
                                                    // finish() after startActivity removes this login
                                                    // screen, so Back from MainActivity does not return
                                                    // to it.
                                                    final Intent homeintent = new Intent(MainActivityLogin.this, MainActivity.class);
                                                    startActivity(homeintent);
                                                    finish();
                                                }
                                                // Runs for every parsed result, after the new
                                                // activity has already been started in the true
                                                // case.
                                                progress.dismiss();

                                            } catch (JSONException e) {
                                                // Parse failures show a toast and dismiss the
                                                // dialog, so the form stays usable for another try.
                                                Toast.makeText(getBaseContext(),
                                                        ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                                progress.dismiss();
                                            }

                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and HTTP failures reported by Volley; the URL and
                                    // error message go only to VolleyLog debug output.
                                    Toast.makeText(getBaseContext(),
                                            "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    VolleyLog.d("ErrorUrl: https://www.helpdesk-service.example/HelpDesk.WebServices/CustomerLogin.php");
                                    VolleyLog.d("Error: " + error.getMessage());
                                    progress.dismiss();
                                }
                            });
                    // The shared queue's cache is emptied before each login request is added.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(arrayReq);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Counts the activity's fragment back stack; zero means there is no fragment to pop.
        int count = getFragmentManager().getBackStackEntryCount();

        if (count == 0) {

            final Intent homeintent = new Intent(MainActivityLogin.this, MainActivityLoginRegister.class);
            startActivity(homeintent);
            finish();

        } else {
            getFragmentManager().popBackStack();
        }
    }
}
