/*
 * A startup screen that picks the next activity by chaining two Volley requests. CheckConnection
 * first posts Help.checkVersion: a false result opens MainActivityUpdateProgram, and a true one
 * reads the phone saved in the UserInfo preferences. With no saved phone,
 * MainActivityLoginRegister opens; otherwise a second request posts the phone and the
 * Help.GetAndroidId value, and a true reply fills the static Help fields and opens MainActivity.
 * Failures swap the progress bar for the reconnect layout, whose click runs CheckConnection again
 * from the version step.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonRequest;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.Help;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityGuide extends  Activity {
    private static int SPLASH_TIME_OUT = 2000;

    private ViewPager mPager;
    private ArrayList<Bitmap> SlideArray = new ArrayList<Bitmap>();
    private ArrayList<Integer> SlideArrayId = new ArrayList<Integer>();
    private String TAG = "tag";
    private ProgressDialog progress;
    /**
     * This layout is shown in place of progressBar whenever a request fails or its reply cannot be
     * parsed; tapping it retries.
     */
    private RelativeLayout relativeLayoutReconnect;
    private ProgressBar progressBar;
   public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_guide);

        progressBar = (ProgressBar) findViewById(R.id.connect);
        relativeLayoutReconnect = (RelativeLayout) findViewById(R.id.reconnect);

            // This runs once per onCreate; every later attempt comes from the reconnect click.
            CheckConnection();

        findViewById(R.id.reconnect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CheckConnection();
            }
        });
    }
    private  void CheckConnection(){

        // Each attempt first shows the spinner and hides reconnect, so a retry resets the screen
        // before its request is queued.
        progressBar.setVisibility(View.VISIBLE);
        relativeLayoutReconnect.setVisibility(View.GONE);
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", String.valueOf(Help.checkVersion));

        // The reply is a JSON array whose first object holds result; an empty array throws
        // JSONException, which the outer catch handles.
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(JsonRequest.Method.POST, "http://www.helpdesk.example/HelpDesk.WebServices/CheckVersion.php", params,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {


                            JSONObject person = (JSONObject) response.get(0);
                            String result = person.getString("result");
                            // Only the exact strings false and true are acted on. Any other result
                            // leaves the spinner showing, with no navigation and no reconnect
                            // button.
                            if (result.equals("false")) {

                                Toast.makeText(getBaseContext(), "لطفا نرم افزار خود را بروز نمایید", Toast.LENGTH_LONG).show();

                                Intent homeintent = new Intent(MainActivityGuide.this, MainActivityUpdateProgram.class);
                                startActivity(homeintent);
                                finish();
                            } else if (result.equals("true")) {

                                SharedPreferences settings = getSharedPreferences("UserInfo", MODE_PRIVATE);
                                // A null phone means none is stored, so the identify check is
                                // skipped and the user goes to log in or register;
                                // MainActivityForgetPass writes this key after a successful reset.
                                final String restoredPhone = settings.getString("phone", null);
                                if (restoredPhone == null) {
                                    Intent homeintent = new Intent(MainActivityGuide.this, MainActivityLoginRegister.class);
                                    startActivity(homeintent);
                                    finish();
                                }
                                else{
                                    // The second request sends the saved phone with the
                                    // Help.GetAndroidId value; restoredPhone is final so the inner
                                    // listener can read it.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("phone", restoredPhone);

                                    params.put("identify",  String.valueOf(Help.GetAndroidId(getBaseContext())));

                                    progressBar.setVisibility(View.VISIBLE);
                                    relativeLayoutReconnect.setVisibility(View.GONE);

                                    CustomJsonArrayRequest req = new CustomJsonArrayRequest(JsonRequest.Method.POST, "https://www.helpdesk.example/HelpDesk.WebServices/CustomerCheckIdentify.php", params,
                                            new Response.Listener<JSONArray>() {

                                                @Override
                                                public void onResponse(JSONArray response) {
                                                    try {


                                                        JSONObject person = (JSONObject) response.get(0);
                                                        String result = person.getString("result");
                                                        // On false the user goes back to log in, and on true
                                                        // the session is restored and MainActivity opens;
                                                        // any other result shows reconnect.
                                                        if (result.equals("false")) {
                                                            Intent homeintent = new Intent(MainActivityGuide.this, MainActivityLoginRegister.class);
                                                            startActivity(homeintent);
                                                            finish();
                                                        }
                                                        else if (result.equals("true")) {
                                                            Help.phone =restoredPhone;
                                                            // The password comes from preferences, not from the
                                                            // reply, and is null if none was stored; name and
                                                            // amount come from the reply.
                                                            Help.password =settings.getString("password", null);
                                                            Help.name =person.getString("name");
                                                            Help.amount =person.getString("amount");

                                                            Intent homeintent = new Intent(MainActivityGuide.this, MainActivity.class);
                                                            startActivity(homeintent);
                                                            finish();
                                                        }  else {
                                                            progressBar.setVisibility(View.GONE);
                                                            relativeLayoutReconnect.setVisibility(View.VISIBLE);
                                                        }

                                                    } catch (JSONException e) {
                                                        Toast.makeText(getBaseContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                                        e.printStackTrace();

                                                        progressBar.setVisibility(View.GONE);
                                                        relativeLayoutReconnect.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Toast.makeText(getBaseContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                            VolleyLog.d("ErrorUrl: https://www.helpdesk.example/HelpDesk.WebServices/CustomerCheckIdentify.php");
                                            VolleyLog.d("Error: " + error.getMessage());

                                            progressBar.setVisibility(View.GONE);
                                            relativeLayoutReconnect.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    );

                                    // The Volley cache is cleared here too, so the identify check
                                    // always gets a fresh reply.
                                    AppController.getInstance().getRequestQueue().getCache().clear();
                                    AppController.getInstance().addToRequestQueue(req);
                                }

                            }

                        } catch (JSONException e) {

                            // A version reply that cannot be parsed, such as an empty array, ends
                            // the attempt here, and reconnect lets the user try again.
                            progressBar.setVisibility(View.GONE);
                            relativeLayoutReconnect.setVisibility(View.VISIBLE);

                            Toast.makeText(getBaseContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // When the version check fails, reconnect is shown, so the retry starts again from
                // the version request.
                progressBar.setVisibility(View.GONE);
                relativeLayoutReconnect.setVisibility(View.VISIBLE);
                Toast.makeText(getBaseContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                VolleyLog.d("ErrorUrl: http://www.helpdesk.example/HelpDesk.WebServices/CheckVersion.php");
                VolleyLog.d("Error: " + error.getMessage());

            }
        }
        );

        // Clearing the Volley cache before each queued request means a retry never receives an
        // earlier cached reply.
        AppController.getInstance().getRequestQueue().getCache().clear();
        AppController.getInstance().addToRequestQueue(req);
    }
}
