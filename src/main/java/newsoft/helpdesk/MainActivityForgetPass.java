/*
 * Lets a customer reset a forgotten password in two server steps sent through Volley. The enter
 * button posts the phone number so the server can send a code by SMS. The change button posts the
 * phone, that code, the new password and the Help.GetAndroidId value. Both handlers share the
 * progress field for a blocking dialog, and they use the four TextView fields bound in onCreate.
 * On a true reset result the phone and password go into the UserInfo preferences and the static
 * Help fields, and MainActivity opens.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonRequest;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.Help;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityForgetPass extends Activity {


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_activity_forgetpass);


            // The code, password, repeat and phone views are looked up once here and read later by
            // both click handlers; the enter handler looks up the phone view again before using
            // it.
            textViewCode = (TextView) findViewById(R.id.editTextCode);
            textViewPass = (TextView) findViewById(R.id.editTextPass);
            textViewPass2 = (TextView) findViewById(R.id.editTextPass2);
            textViewPhone = (TextView) findViewById(R.id.editTextPhone);
            findViewById(R.id.btnChangePass).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Password, code and phone must each be non-empty. The repeat field is not
                    // tested here, but an empty repeat then fails the equality check below,
                    // because the password has already been shown to be non-empty.
                    if (textViewPass.getText().length() >= 1 && textViewCode.getText().length() >= 1 && textViewPhone.getText().length() >= 1) {
                        // Checks run in the order phone, match, length, and only the first failure
                        // is shown. A 10-character phone is rejected, while 11 or more passes
                        // because only the lower bound is tested.
                        if (textViewPhone.getText().length() < 11) {//شماره موبایل
                            Toast.makeText(getBaseContext(), "شماره موبایل خود را درست وارد نمایید", Toast.LENGTH_LONG).show();
                        } else if (!textViewPass.getText().toString().equals(textViewPass2.getText().toString())) {//رمز عبور و تکرار رمز عبور
                            Toast.makeText(getBaseContext(), "رمز عبور انتخابی شما با هم یکسان نمی باشند", Toast.LENGTH_LONG).show();
                        } else if (textViewPass.getText().length() < 6) {//رمز عبور انتخابی
                            Toast.makeText(getBaseContext(), "روز عبور انتخابی شما باید بیشتر از 6 کارکتر باشد", Toast.LENGTH_LONG).show();
                        }
                        else{

                            // The phone, smsCode, passwordNew and identify keys become the POST
                            // parameters of the reset request; smsCode is the code the user
                            // received after pressing the enter button.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("phone", String.valueOf(textViewPhone.getText()));
                            params.put("smsCode", String.valueOf(textViewCode.getText()));
                            params.put("passwordNew", String.valueOf(textViewPass.getText()));

                            params.put("identify",  String.valueOf(Help.GetAndroidId(getBaseContext())));

                            // This indeterminate dialog blocks the screen until a listener
                            // dismisses it. Every listener path dismisses it, including the
                            // success path, where dismiss runs after finish().
                            progress = ProgressDialog.show(MainActivityForgetPass.this, "", "در حال انجام عملیات", true);
                            CustomJsonArrayRequest req = new CustomJsonArrayRequest(JsonRequest.Method.POST, "https://www.helpdesk.example/HelpDesk.WebServices/CustomerForgetPass.php", params,
                                    new Response.Listener<JSONArray>() {

                                        @Override
                                        public void onResponse(JSONArray response) {
                                            try {


                                                // The reply is a JSON array whose first object
                                                // carries result. An empty array or a missing key
                                                // throws JSONException, which the catch below
                                                // handles.
                                                JSONObject person = (JSONObject) response.get(0);
                                                String result = person.getString("result");

                                                // Ecustomer means the phone is not registered and
                                                // Esms means the code is wrong. A result other than
                                                // these and true shows no toast and only closes the
                                                // dialog.
                                                if (result.equals("Ecustomer")) {
                                                    Toast.makeText(getBaseContext(), "این شماره موبایل  در سیستم ثبت نگردیده است", Toast.LENGTH_LONG).show();
                                                } else if (result.equals("Esms")) {
                                                    Toast.makeText(getBaseContext(), "کد وارد شده اشتباه می باشد", Toast.LENGTH_LONG).show();
                                                } else if (result.equals("true")) {

                                                    // On success the phone and new password go into the
                                                    // static Help fields and the private UserInfo
                                                    // preferences, which MainActivityGuide reads at
                                                    // startup. Name and amount come from the same reply
                                                    // object.
                                                    Help.phone=textViewPhone.getText().toString();
                                                    Help.password=textViewPass.getText().toString();
                                                    getSharedPreferences("UserInfo", MODE_PRIVATE).edit().putString("phone", Help.phone).putString("password", Help.password).apply();
                                                   Help.name =person.getString("name");
                                                    Help.amount =person.getString("amount");

                                                    Toast.makeText(getBaseContext(), "رمز شما با موفقیت تغییر پیدا کرد", Toast.LENGTH_LONG).show();

                                                    // MainActivity is started and this screen is
                                                    // finished, so pressing back from MainActivity does
                                                    // not return here.
                                                    Intent homeintent=new Intent(MainActivityForgetPass.this,MainActivity.class);
                                                    startActivity(homeintent);
                                                    finish();
                                                }

                                                progress.dismiss();

                                            } catch (JSONException e) {
                                                Toast.makeText(getBaseContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                                e.printStackTrace();
                                                progress.dismiss();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Any Volley error, network or HTTP, ends here; the toast and
                                    // log do not tell the causes apart.
                                    Toast.makeText(getBaseContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                    VolleyLog.d("ErrorUrl: https://www.helpdesk.example/HelpDesk.WebServices/CustomerForgetPass.php");
                                    VolleyLog.d("Error: " + error.getMessage());

                                    progress.dismiss();
                                }
                            }
                            );

                            // Clearing the shared Volley cache before queuing means no earlier
                            // cached response can be returned for this request.
                            AppController.getInstance().getRequestQueue().getCache().clear();
                            AppController.getInstance().addToRequestQueue(req);
                        }
                    }
                    else
                    {
                        Toast.makeText(getBaseContext(), "لطفا تمامی موارد فوق را پر نمایید", Toast.LENGTH_LONG).show();
                    }
                }
            });
            findViewById(R.id.btnEnter).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The button is disabled on tap so repeated taps cannot queue duplicate SMS
                    // requests. It is re-enabled on every failure path but stays disabled after an
                    // Rsend reply.
                    v.setEnabled(false);
                    textViewPhone= (TextView) findViewById(R.id.editTextPhone);
                    // This uses the same 11-character lower bound as the reset handler; a short
                    // number re-enables the button without contacting the server.
                    if(textViewPhone.getText().length()<11){//شماره موبایل
                        Toast.makeText(getBaseContext(), "شماره موبایل خود را درست وارد نمایید", Toast.LENGTH_LONG).show();
                        v.setEnabled(true);
                    } else {

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("phone", String.valueOf(textViewPhone.getText()));

                        progress = ProgressDialog.show(MainActivityForgetPass.this, "", "در حال انجام عملیات", true);
                        CustomJsonArrayRequest req = new CustomJsonArrayRequest(JsonRequest.Method.POST, "https://www.helpdesk.example/HelpDesk.WebServices/CustomerForgetPassSendSms.php", params,
                                new Response.Listener<JSONArray>() {

                                    @Override
                                    public void onResponse(JSONArray response) {
                                        try {


                                            JSONObject person = (JSONObject) response.get(0);
                                            String result = person.getString("result");

                                            // Only Rsend counts as sent; every other result is
                                            // reported as an unregistered number.
                                            if (result.equals("Rsend") ) {
                                                Toast.makeText(getBaseContext(), "پیامک برای شما ارسال گردیده لطفا منتظر بمانید", Toast.LENGTH_LONG).show();
                                            }  else
                                            {
                                                Toast.makeText(getBaseContext(), "این شماره موبایل  در سیستم ثبت نگردیده است", Toast.LENGTH_LONG).show();
                                                v.setEnabled(true);
                                            }

                                            progress.dismiss();

                                        } catch (JSONException e) {
                                            Toast.makeText(getBaseContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                            v.setEnabled(true);
                                            e.printStackTrace();
                                            progress.dismiss();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getBaseContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();

                                VolleyLog.d("ErrorUrl: https://www.helpdesk.example/HelpDesk.WebServices/CustomerForgetPassSendSms.php");
                                v.setEnabled(true);
                                VolleyLog.d("Error: " + error.getMessage());

                                progress.dismiss();
                            }
                        }
                        );

                        AppController.getInstance().getRequestQueue().getCache().clear();
                        AppController.getInstance().addToRequestQueue(req);

                    }
                }
            });

        }

        @Override
        public void onBackPressed() {

            // With no fragments on the back stack, back opens MainActivityLoginRegister and
            // finishes this activity; otherwise only the top fragment is popped.
            int count = getFragmentManager().getBackStackEntryCount();
              if (count == 0) {
                  Intent homeintent=new Intent(MainActivityForgetPass.this,MainActivityLoginRegister.class);
                  startActivity(homeintent);
                  finish();
              } else {
                  getFragmentManager().popBackStack();
              }


        }
        private TextView textViewCode;//کد اعتبار سنجی
        private TextView textViewPass;//رمز عبور
        private TextView textViewPass2;//تکرار رمز عبور
        private TextView textViewPhone;//تلفن همراه
        /**
         * Both click handlers share this field and each request reassigns it, so a listener
         * dismisses whichever dialog was shown last.
         */
        private ProgressDialog progress;

    }
