/*
 * Registers a new customer and can fetch a document the user should read first. The register
 * button checks the form fields in a fixed order. It then posts the phone, name, password and a
 * device identifier to a web service. On success it stores the phone and password in the shared
 * Help fields and in the "UserInfo" preferences, then opens MainActivity. The second button
 * fetches a Base64-encoded file, writes it under the app's folder on external storage and asks the
 * system to open it as a PDF. Both requests share the progress field, which their response and
 * error handlers dismiss.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.Help;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityRegister extends Activity {

    private TextView textViewCode, textViewName, textViewPhone, textViewPass, textViewPass2;
    private Button btnSend;
    /**
     * Holds whichever progress dialog was shown last; both buttons assign it and every response
     * and error handler dismisses through it.
     */
    private ProgressDialog progress;
    private CheckBox checkBox;
    private boolean checkSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_register);
        // Association between
        // define views
        // editText ,Button
        textViewCode = (TextView) findViewById(R.id.editTextCode);
        textViewName = (TextView) findViewById(R.id.editTextName);
        textViewPass = (TextView) findViewById(R.id.editTextPass);
        textViewPass2 = (TextView) findViewById(R.id.editTextPass2);
        textViewPhone = (TextView) findViewById(R.id.editTextPhone);
        checkBox = (CheckBox) findViewById(R.id.itemCheck);


        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Password, name and phone must each hold at least one character before any other
                // check runs; the repeat-password field is only compared later, and an empty one
                // fails that comparison.
                if (textViewPass.getText().length() >= 1 &&textViewName.getText().length()>=1 && textViewPhone.getText().length()>= 1) {

                        // Only the length is checked, not the characters: a 10-character phone is
                        // rejected, while 11 or more characters pass.
                        if (textViewPhone.getText().length() < 11) {
                            Toast.makeText(getBaseContext(), "شماره موبایل خود را درست وارد نمایید", Toast.LENGTH_LONG).show();
                        } else {
                            // Exact, case-sensitive string comparison of the password and its
                            // repeat.
                            if (!textViewPass.getText().toString().equals
                                    (textViewPass2.getText().toString())) {
                                Toast.makeText(getBaseContext(), "رمز عبور انتخابی شما با هم یکسان نمی باشند", Toast.LENGTH_LONG).show();

                            } else {
                                // Fewer than 6 characters is rejected, so a password of exactly 6
                                // characters passes.
                                if(textViewPass.getText().length()<6) {
                                    Toast.makeText(getBaseContext(), "رمز عبور انتخابی شما باید بیشتر از 6 کارکتر باشد", Toast.LENGTH_LONG).show();
                                }
                                else {
                                    // The terms checkbox is the last gate; the request is built
                                    // only after every earlier check has passed.
                                    if (!checkBox.isChecked()) {
                                        Toast.makeText(getBaseContext(), "لطفا قوانین را مطالعه و سپس تایید نمایید", Toast.LENGTH_LONG).show();
                                    } else {


                                            // inputs field
                                            Map<String, String> params = new HashMap<String, String>();
                                            // Values are sent as typed, with no trimming, so
                                            // leading or trailing spaces reach the service.
                                            params.put("phone", String.valueOf(textViewPhone.getText()));
                                            params.put("name", String.valueOf(textViewName.getText()));
                                            params.put("password", String.valueOf(textViewPass.getText()));
                                            // The device identifier from Help.GetAndroidId goes
                                            // with the form under the key "identify".
                                            params.put("identify", String.valueOf(Help.GetAndroidId(getBaseContext())));
                                            // The dialog is shown before the request is queued;
                                            // each branch of the response and error handlers below
                                            // dismisses it.
                                            progress = ProgressDialog.show(MainActivityRegister.this, "", "در حال انجام عملیات", true);

                                            // The reply is read as a JSON array whose first
                                            // element is an object carrying a "result" string.
                                            CustomJsonArrayRequest jsObjRequest = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk.example/HelpDesk.WebServices/CustomerInsert.php", params,
                                                    new Response.Listener<JSONArray>() {

                                                        @Override
                                                        public void onResponse(JSONArray response) {
                                                            try {
                                                                // An empty array makes get(0) throw JSONException,
                                                                // which lands in the catch below and shows the
                                                                // connection-problem toast.
                                                                JSONObject jsonData = (JSONObject) response.get(0);
                                                                String result = jsonData.getString("result");

                                                                // "true1" means the phone is already registered and
                                                                // the user stays on the form; "true2" means success;
                                                                // any other result only dismisses the dialog, with
                                                                // no message.
                                                                if(result.equals("true1"))
                                                                {
                                                                    Toast.makeText(getBaseContext(), "این شماره موبایل قبلا در سیستم ثبت گردیده است", Toast.LENGTH_LONG).show();
                                                                }
                                                                else if (result.equals("true2")) {
                                                                        // These static Help fields carry the new account to
                                                                        // later screens; MainActivityReturnBank, for one,
                                                                        // sends Help.phone with its own request.
                                                                        Help.phone=textViewPhone.getText().toString();
                                                                        Help.name =textViewName.getText().toString();
                                                                        Help.password=textViewPass.getText().toString();
                                                                        // login information inital shared preference
                                                                        SharedPreferences sp = getSharedPreferences("UserInfo",MODE_PRIVATE);
                                                                        // apply() writes the preferences in the background,
                                                                        // so the code continues at once to the toast and the
                                                                        // next screen.
                                                                        sp.edit().putString("phone", Help.phone).putString("password", Help.password).apply();
                                                                        Toast.makeText(getBaseContext(), "شما با موفقیت در سیستم ثبت شده اید", Toast.LENGTH_LONG).show();
                                                                        Intent homeintent = new Intent(MainActivityRegister.this, MainActivity.class);
                                                                        startActivity(homeintent);
                                                                        // Finishing removes the register screen, so Back
                                                                        // from MainActivity does not return to the filled-in
                                                                        // form.
                                                                        finish();
                                                                }
                                                                // Runs for every result value, including after
                                                                // finish() on success, so the dialog never outlives
                                                                // the request.
                                                                progress.dismiss();

                                                            } catch (JSONException e) {
                                                                // A missing "result" key or an empty array ends
                                                                // here.
                                                                Toast.makeText(getBaseContext(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                e.printStackTrace();
                                                                progress.dismiss();
                                                            }

                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Called by Volley for network failures and error
                                                            // responses; the URL and message go to the Volley
                                                            // debug log.
                                                            Toast.makeText(getBaseContext(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                            VolleyLog.d("ErrorUrl: " + "https://www.helpdesk.example/HelpDesk.WebServices/CustomerInsert.php");
                                                            VolleyLog.d("Error: " + error.getMessage());
                                                            progress.dismiss();
                                                            // error in getting json

                                                        }
                                                    });
                                            // Adding request to request queue
                                            AppController.getInstance().getRequestQueue().getCache().clear();
                                            // The queue's whole response cache is cleared just
                                            // before the request is added.
                                            AppController.getInstance().addToRequestQueue(jsObjRequest);

                                    }
                                }
                            }
                        }
                    }
                 else {
                    // Reached when any of password, name or phone is empty; the later checks are
                    // not run.
                    Toast.makeText(getBaseContext(), "لطفا تمامی موارد فوق را پر نمایید", Toast.LENGTH_LONG).show();

                }

            }
        });

        // Requests the document file; the request carries no parameters.
        findViewById(R.id.showLaw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progress = ProgressDialog.show(MainActivityRegister.this, "", "درحال دریافت فایل...", true);


                Map<String, String> params = new HashMap<String, String>();

                CustomJsonArrayRequest jsObjRequest = new CustomJsonArrayRequest(Request.Method.POST, "http://www.helpdesk.example/HelpDesk.WebServices/DownloadLaw.php", params,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    JSONObject jsonData = (JSONObject) response.get(0);
                                    String result = jsonData.getString("result");
                                    // All three keys are read before "result" is tested, so a
                                    // reply missing "fileName" or "file" throws JSONException even
                                    // when result is "false".
                                    String fileName = jsonData.getString("fileName");
                                    byte[] fileData = Base64.decode(jsonData.getString("file"), Base64.DEFAULT);

                                    // Only "false" shows a failure toast; a result other than
                                    // "false" or "true" skips straight to dismissing the dialog.
                                    if (result.equals("false"))
                                        Toast.makeText(getBaseContext(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    else if (result.equals("true")) {
                                        // Target folder is the Android/data/<package>/Files
                                        // directory under the external storage root, created on
                                        // first use.
                                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getBaseContext().getApplicationContext().getPackageName() + "/Files");
                                        if (!mediaStorageDir.exists()) {
                                            // A failed mkdirs is only logged; the write below then
                                            // fails and takes the IOException branch.
                                            if (!mediaStorageDir.mkdirs()) {
                                                VolleyLog.d("Error: makdir ");
                                            }
                                        }
                                        // Create a media file name
                                        File myFile = new File(mediaStorageDir.getPath() + File.separator + new File(fileName).getName());
                                        // The file name above keeps only the last path segment of
                                        // the server's fileName, so "docs/law.pdf" becomes
                                        // "law.pdf" inside the Files folder.
                                        if (myFile == null) {
                                            Toast.makeText(getBaseContext().getApplicationContext(), "Error creating  file, check storage permissions: ", Toast.LENGTH_SHORT).show();
                                        }
                                        // try-with-resources closes the stream even when write
                                        // throws; an existing file of the same name is
                                        // overwritten.
                                        try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                            fos.write(fileData);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getBaseContext(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                            // Dismiss here because the return skips the dismiss
                                            // call after the if/else.
                                            progress.dismiss();
                                            return;
                                        }
                                        // Shows the full path where the file was saved.
                                        Toast.makeText(getBaseContext(), myFile.getPath(), Toast.LENGTH_LONG).show();
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(myFile), "application/pdf");
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(getBaseContext(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                    // Reached for "false", "true" and any other result, except
                                    // when the write failed and returned early.
                                    progress.dismiss();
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
                                VolleyLog.d("ErrorUrl:bug ");
                                progress.dismiss();
                                // error in getting json

                            }
                        });
                // Adding request to request queue
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(jsObjRequest);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no fragment on the back stack, Back opens MainActivityLoginRegister instead of
        // simply closing; otherwise it pops the top fragment.
        int backcount=getFragmentManager().getBackStackEntryCount();
        if(backcount==0) {
            Intent homeintent = new Intent(MainActivityRegister.this,
                    MainActivityLoginRegister.class);
            startActivity(homeintent);
            finish();
        }
        else
        {
            getFragmentManager().popBackStack();
        }

    }
}
