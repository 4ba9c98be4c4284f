/*
 * Checks a returning user as soon as the screen is created and routes them by the server's answer.
 * It posts the stored Help.phone and a device identifier to a check service. "false" sends the
 * user to MainActivityLoginRegister. "true" stores the returned amount in Help.amount and opens
 * MainActivity; both branches finish this activity. Any other result only dismisses the progress
 * dialog and leaves this screen showing, and parse or network errors show a toast.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

public class MainActivityReturnBank extends Activity {
    private ProgressDialog progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_return_bank);


        //check return to site of bank in last time

        // inputs field
        Map<String, String> params = new HashMap<String, String>();
        // String.valueOf turns a null Help.phone into the text "null" rather than throwing.
        params.put("phone", String.valueOf(Help.phone));
        params.put("identify", String.valueOf(Help.GetAndroidId(getBaseContext())));
        // The dialog is shown before the request is queued; every branch below dismisses it.
        progress = ProgressDialog.show(MainActivityReturnBank.this, "", "در حال انجام عملیات", true);

        CustomJsonArrayRequest jsObjRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk.example/HelpDesk.WebServices/CustomerCheckIdentify.php", params,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty reply array throws JSONException here and goes to the
                            // catch.
                            JSONObject jsonData = (JSONObject) response.get(0);
                            String result = jsonData.getString("result");

                            if (result.equals("false")) {
                                Intent homeintent = new Intent(MainActivityReturnBank.this, MainActivityLoginRegister.class);
                                startActivity(homeintent);
                                finish();
                                progress.dismiss();
                            } else {
                                // A "true" reply must also carry "amount", otherwise getString
                                // throws and the connection-problem toast is shown.
                                if (result.equals("true")) {
                                    // Help.amount is static, so MainActivity and later screens
                                    // read the value set here.
                                    Help.amount=jsonData.getString("amount");
                                    Intent homeintent = new Intent(MainActivityReturnBank.this, MainActivity.class);
                                    startActivity(homeintent);
                                    finish();
                                }

                                // Also runs for a result that is neither "false" nor "true", which
                                // leaves the user on this screen.
                                progress.dismiss();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getBaseContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progress.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getBaseContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                        VolleyLog.d("ErrorUrl: " + "https://www.helpdesk.example/HelpDesk.WebServices/CustomerCheckIdentify.php");
                        VolleyLog.d("Error: " + error.getMessage());
                        progress.dismiss();
                        // error in getting json

                    }
                });
        // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().clear();
        // The queue's response cache is cleared just before the request is added.
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
