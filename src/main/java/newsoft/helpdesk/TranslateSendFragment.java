/*
 * Final step of a translation order: it shows the choices stored in Help's static fields, then
 * sends them with the chosen file in one POST. The file path comes from TranslateUploadFragment's
 * static field and the file content is encoded by TypeSendFragment.base64; the reply is read by
 * CustomJsonArrayRequest as a JSON array whose first object carries "result". A progress dialog
 * stays up from sending until a callback or onDestroyView dismisses it. Success moves to
 * TranslateRequestFlowFragment, and back returns to translator selection.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last step of a translation order with a chosen translator: shows the order kept in Help and
 * sends it, with the file chosen in TranslateUploadFragment, to TranslateSendRequest.
 */
public class TranslateSendFragment extends Fragment {
    /**
     * Sent through AppController's queue, so the helpdesk.server system property can replace this
     * URL's scheme, host and port.
     */
    private static final String URL = "https://www.helpdesk.example/HelpDesk.WebServices/TranslateSendRequest.php";
    /**
     * Shared by the click handler, both network callbacks and onDestroyView, which all dismiss it.
     */
    private ProgressDialog progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_translate_send, container, false);

        ((TextView) rootView.findViewById(R.id.textIn)).setText("زبان مبدا: " + Help.TranslateInName);
        ((TextView) rootView.findViewById(R.id.textOut)).setText("زبان مقصد: " + Help.TranslateOutName);
        ((TextView) rootView.findViewById(R.id.textLang)).setText("نوع متن: " + Help.TranslateLangName);
        ((TextView) rootView.findViewById(R.id.textSubject)).setText("موضوع: " + Help.TranslateSubjectName);
        ((TextView) rootView.findViewById(R.id.textNumberPage)).setText("تعداد صفحات: " + Help.TranslateNumberPage);
        ((TextView) rootView.findViewById(R.id.textPrice)).setText("قیمت ترجمه هر برگ: " + Help.TranslatePrice);
        ((TextView) rootView.findViewById(R.id.textTotal)).setText("کل مبلغ برآوردی: " + TypeSendFragment.total(Help.TranslateNumberPage, Help.TranslatePrice) + " تومان");
        ((TextView) rootView.findViewById(R.id.textDate)).setText("زمان تحویل: " + Help.TranslateDate);

        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a file chosen after this screen opened is still used.
                String fileUrl = TranslateUploadFragment.TranslateFileUrl;
                // Without a file nothing is sent and no dialog is shown.
                if (fileUrl == null || fileUrl.equals("")) {
                    Toast.makeText(rootView.getContext(), "لطفا فایل مورد نظر خود را انتخاب نمایید", Toast.LENGTH_LONG).show();
                    return;
                }
                String file;
                try {
                    // The file content travels as a form field; if reading fails, a toast is shown
                    // and nothing is sent.
                    file = TypeSendFragment.base64(fileUrl);
                } catch (IOException e) {
                    Toast.makeText(rootView.getContext(), "مشکلی در ارسال فایل به وجود آمده است", Toast.LENGTH_LONG).show();
                    return;
                }
                // The account's phone and password go with every order, alongside the order
                // choices kept in Help.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", Help.phone);
                params.put("password", Help.password);
                params.put("translator", Help.TranslateSelectTranslator);
                params.put("TranslateIn", Help.TranslateIn);
                params.put("TranslateOut", Help.TranslateOut);
                params.put("TranslateLang", Help.TranslateLang);
                params.put("TranslateSubject", Help.TranslateSubject);
                params.put("TranslateDate", Help.TranslateDate);
                params.put("numberPage", Help.TranslateNumberPage);
                params.put("fileName", new File(fileUrl).getName());
                params.put("file", file);

                // This overload creates a dialog the user cannot cancel, so it stays until a
                // callback or onDestroyView dismisses it.
                progress = ProgressDialog.show(rootView.getContext(), "", "در حال ارسال درخواست ...", true);
                CustomJsonArrayRequest req = new CustomJsonArrayRequest(Request.Method.POST, URL, params,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // The reply can arrive after the fragment has left its activity;
                                // getActivity would then be null.
                                if (!isAdded()) return;
                                try {
                                    // An empty array or a first object without "result" raises
                                    // JSONException and shows the connection error toast.
                                    String result = ((JSONObject) response.get(0)).getString("result");
                                    if (result.equals("true")) {
                                        Toast.makeText(getActivity(), " ثبت درخواست شما با موفقیت انجام شده است", Toast.LENGTH_LONG).show();
                                        show(new TranslateRequestFlowFragment());
                                    } else if (result.equals("false")) {
                                        Toast.makeText(getActivity(), ".در ثبت درخواست شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                                // Reached on every handled outcome of a reply, including the parse
                                // failure above.
                                progress.dismiss();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, HTTP errors and parse failures from CustomJsonArrayRequest all
                        // land here.
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                        VolleyLog.d("ErrorUrl: " + URL);
                        VolleyLog.d("Error: " + error.getMessage());
                        progress.dismiss();
                    }
                });
                AppController.getInstance().getRequestQueue().getCache().clear();
                // addToRequestQueue tags the request with AppController.TAG before queuing it.
                AppController.getInstance().addToRequestQueue(req);
            }
        });
        return rootView;
    }

    /**
     * Called from the network callback, which can run after the activity saved its state;
     * commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw then.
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
        // A dialog still showing when the view goes would outlive its window, so it is closed
        // here.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back on key release returns to translator selection, keeping the order fields in
                // Help for another try.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    show(new TranslateSelectTranslatorFragment());
                    return true;
                }
                return false;
            }
        });
    }
}
