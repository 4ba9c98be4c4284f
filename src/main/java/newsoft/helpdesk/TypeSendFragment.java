/*
 * Shows the typing order held in static Help fields, then, on the send button, base64-encodes the
 * chosen file and posts it through the app's Volley queue with the customer's phone, password and
 * order fields. The first JSON object of the reply decides the outcome. On "true", the new credit
 * goes into Help.amount and into the activity's credit label before the screen moves to
 * TypeRequestFlowFragment; the other results only show a toast. A progress dialog covers the
 * request and is dismissed by the listener that handles the reply, or by onDestroyView when the
 * view goes first. Back returns to TypeSelectTypistFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Base64;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a typing order: shows the order kept in Help and sends it, with the file chosen in
 * TypeUploadFragment, to TypeSendRequest. The price is charged at once, so the credit is updated.
 */
public class TypeSendFragment extends Fragment {
    private static final String URL = "https://www.service-host.example/HelpDesk.WebServices/TypeSendRequest.php";
    /**
     * Held in a field rather than a local so onDestroyView can dismiss a dialog that is still
     * showing when the view is destroyed before the reply.
     */
    private ProgressDialog progress;
    /**
     * The credit label belongs to the hosting activity's layout, not to this fragment's view, so
     * it is looked up through getActivity().
     */
    private TextView customerCredit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_type_send, container, false);
        customerCredit = (TextView) getActivity().findViewById(R.id.customerCredit);

        ((TextView) rootView.findViewById(R.id.textType)).setText("نوع متن: " + Help.TypeTypeName);
        ((TextView) rootView.findViewById(R.id.textNumberPage)).setText("تعداد صفحات: " + Help.TypeNumberPage);
        ((TextView) rootView.findViewById(R.id.textPrice)).setText("قیمت تایپ هر برگ: " + Help.TypePrice);
        ((TextView) rootView.findViewById(R.id.textTotal)).setText("کل مبلغ قابل پرداخت: " + total(Help.TypeNumberPage, Help.TypePrice) + " تومان");
        ((TextView) rootView.findViewById(R.id.textDate)).setText("زمان تحویل: " + Help.TypeDate);

        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TypeUploadFragment sets Help.fileUrl. A null or empty path means no file was
                // picked, so nothing is sent.
                if (Help.fileUrl == null || Help.fileUrl.equals("")) {
                    Toast.makeText(rootView.getContext(), "لطفا فایل مورد نظر خود را انتخاب نمایید", Toast.LENGTH_LONG).show();
                    return;
                }
                String file;
                // The whole file is read and encoded on the UI thread before the request is built.
                // A missing or unreadable file stops here with a toast and no request, because
                // FileNotFoundException is an IOException.
                try {
                    file = base64(Help.fileUrl);
                } catch (IOException e) {
                    Toast.makeText(rootView.getContext(), "مشکلی در ارسال فایل به وجود آمده است", Toast.LENGTH_LONG).show();
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", Help.phone);
                params.put("password", Help.password);
                params.put("typist", Help.TypeSelectTypist);
                params.put("TypeIn", Help.TypeIn);
                params.put("TypeLang", Help.TypeLang);
                params.put("TypeType", Help.TypeType);
                params.put("numberPage", Help.TypeNumberPage);
                params.put("TypeDate", Help.TypeDate);
                // Only the last path segment is sent; for example, /sdcard/docs/letter.docx gives
                // letter.docx.
                params.put("fileName", new File(Help.fileUrl).getName());
                params.put("file", file);

                // Indeterminate dialog. Each listener path below dismisses it, except the early
                // isAdded returns, which leave it to onDestroyView.
                progress = ProgressDialog.show(rootView.getContext(), "", "در حال ارسال درخواست ...", true);
                CustomJsonArrayRequest req = new CustomJsonArrayRequest(Request.Method.POST, URL, params,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // Once the fragment is detached, getActivity() is null for the
                                // toasts and show() has no fragment manager to use, so the reply
                                // is dropped.
                                if (!isAdded()) return;
                                try {
                                    // An empty array makes get(0) throw JSONException, which ends
                                    // in the connection-problem toast below.
                                    JSONObject person = (JSONObject) response.get(0);
                                    String result = person.getString("result");
                                    if (result.equals("true")) {
                                        // optString keeps the previous credit when the reply has
                                        // no amount, so the label never goes blank.
                                        Help.amount = person.optString("amount", Help.amount);
                                        customerCredit.setText("اعتبار  " + Help.amount + " تومان");
                                        Toast.makeText(getActivity(), " ثبت درخواست شما با موفقیت انجام شده است", Toast.LENGTH_LONG).show();
                                        show(new TypeRequestFlowFragment());
                                    } else if (result.equals("noMoney")) {
                                        Toast.makeText(getActivity(), "موجودی شما جهت پرداخت هزینه تایپ کافی نمی باشد", Toast.LENGTH_LONG).show();
                                    } else if (result.equals("false")) {
                                        Toast.makeText(getActivity(), ".در ثبت درخواست شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                progress.dismiss();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                        VolleyLog.d("ErrorUrl: " + URL);
                        VolleyLog.d("Error: " + error.getMessage());
                        progress.dismiss();
                    }
                });
                // The whole queue cache is cleared, not just this URL's entry, before the POST is
                // queued.
                AppController.getInstance().getRequestQueue().getCache().clear();
                AppController.getInstance().addToRequestQueue(req);
            }
        });
        return rootView;
    }

    /**
     * Multiplies page count by per-page price exactly with BigDecimal, and prints the product
     * without exponents. For example, "2.50" times "4" gives 10.00, which stripTrailingZeros turns
     * into 1E+1 and toPlainString prints as "10"; "3" times "1500" gives "4500". Null or
     * non-numeric input throws NullPointerException or NumberFormatException, and the method
     * returns "".
     */
    static String total(String numberPage, String price) {
        try {
            return new BigDecimal(numberPage.trim()).multiply(new BigDecimal(price.trim()))
                    .stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Reads the file fully into memory in 8 KB chunks and returns it as a single Base64 line,
     * since NO_WRAP adds none of the line breaks Base64.DEFAULT inserts every 76 characters. The
     * loop ends when read returns -1 at end of file, and finally closes the stream on both success
     * and failure.
     */
    static String base64(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the container's fragment, with slide animations. It is called from a network reply
     * that may arrive after the activity saved its state; there commit() would throw
     * IllegalStateException, while commitAllowingStateLoss does not.
     */
    private void show(Fragment fragment) {
        Bundle args = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
        args.putString("", "");
        fragment.setArguments(args);
        transaction.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a dialog opened for a pending request would outlive the view, because the
        // reply listeners return early once the fragment is no longer added.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused to receive key events. This is redone on
        // each resume because focus may have moved while the screen was away.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts, so one press of back navigates once. Returning true
                // consumes the event so it is not passed on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    show(new TypeSelectTypistFragment());
                    return true;
                }
                return false;
            }
        });
    }
}
