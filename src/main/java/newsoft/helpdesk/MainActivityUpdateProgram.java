/*
 * Downloads an app package when the update button is tapped and hands it to the system installer
 * only if it matches this app. The response handler decodes the Base64 "file" field and writes it
 * into the app's Files folder on external storage. isSignedLikeThisApp then decides what happens
 * to it. If the check passes, the install intent is started; otherwise the file is deleted and a
 * failure toast is shown. The progress dialog is shown on tap and dismissed by the response and
 * error handlers.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityUpdateProgram extends Activity {
    private ProgressDialog progress;

    /**
     * Returns true only when the archive parses, has at least one signature, has this app's
     * package name, and its set of signatures equals the set on the installed copy.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        // A null result means the file could not be read as a package; no signatures or a
        // different package name also fail the check.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Compared as sets, so order does not matter and repeated entries count once; for
            // example installed {A} and archive {A, B} differ.
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // This app's own package should always be found; if it is not, the archive is treated
            // as not matching.
            return false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_update_program);
        findViewById(R.id.btnUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog reference is replaced on each tap; the handlers below dismiss
                // whichever one was stored last.
                progress = ProgressDialog.show(MainActivityUpdateProgram.this, "", "درحال دریافت فایل...", true);


                Map<String, String> params = new HashMap<String, String>();

                CustomJsonArrayRequest jsObjRequest = new CustomJsonArrayRequest(Request.Method.POST, "http://www.helpdesk.example/HelpDesk.WebServices/DownloadApp.php", params,
                        new Response.Listener<JSONArray>() {

                            @Override
                            public void onResponse(JSONArray response) {
                                try {
                                    JSONObject jsonData = (JSONObject) response.get(0);
                                    String result = jsonData.getString("result");
                                    String fileName = jsonData.getString("fileName");
                                    // All three keys are read before "result" is tested, so a
                                    // missing "fileName" or "file" throws JSONException.
                                    byte[] fileData = Base64.decode(jsonData.getString("file"), Base64.DEFAULT);

                                    if (result.equals("false"))
                                        Toast.makeText(getBaseContext(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    else if (result.equals("true")) {
                                        // Same Android/data/<package>/Files folder on external
                                        // storage that the register screen uses for its document.
                                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getBaseContext().getApplicationContext().getPackageName() + "/Files");
                                        if (!mediaStorageDir.exists()) {
                                            if (!mediaStorageDir.mkdirs()) {
                                                VolleyLog.d("Error: makdir ");
                                            }
                                        }
                                        // Create a media file name
                                        File myFile = new File(mediaStorageDir.getPath() + File.separator + new File(fileName).getName());
                                        // The file name above keeps only the last path segment of
                                        // the server's fileName, so "x/app.apk" is written as
                                        // "app.apk" in the Files folder.
                                        if (myFile == null) {
                                            Toast.makeText(getBaseContext().getApplicationContext(), "Error creating  file, check storage permissions: ", Toast.LENGTH_SHORT).show();
                                        }
                                        // Write errors are only printed; the code goes on to the
                                        // signature check with whatever is on disk.
                                        try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                            fos.write(fileData);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        Toast.makeText(getBaseContext(), myFile.getPath(), Toast.LENGTH_LONG).show();
                                        // The signature gate sits between writing and installing;
                                        // a rejected file is deleted so it cannot be opened later.
                                        if (!isSignedLikeThisApp(myFile)) {
                                            myFile.delete();
                                            Toast.makeText(getBaseContext(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                        } else try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(myFile), "application/vnd.android.package-archive");
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Reached for every result value that parsed; a result other
                                    // than "false" or "true" does nothing else.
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
                                // Network or HTTP failure: toast, a debug log line, and the dialog
                                // is dismissed.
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
}
