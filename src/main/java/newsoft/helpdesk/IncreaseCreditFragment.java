/*
 * Lets the user top up account credit by entering an amount that is reformatted with thousands
 * commas as they type. Pressing the button strips the commas, rejects amounts shorter than five
 * digits, and posts the amount with the phone and device id to the token payment service through
 * the shared Volley queue. A "true" result yields a token that is URL-encoded into a payment
 * address and opened with an ACTION_VIEW intent; a "false" result or any failure only shows a
 * toast. The progress field is shared by the request callbacks and onDestroyView, and the back key
 * swaps in FinancialManageFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncreaseCreditFragment extends Fragment {
	/**
	 * Created only when a request is sent; each callback path that handles a response dismisses
	 * it, and onDestroyView dismisses it if it exists.
	 */
	private ProgressDialog progress;
	private EditText amount;
	private TextView customerCredit;
	private String enteredAmount;
	private Context _context;
	private LinearLayout mainLayout;
	private String[] ListPc;
	private int px;
	private float dp;
	private TextView searchText;
	Context context;
	

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_increase_credit, container, false);
		amount =(EditText)rootView.findViewById(R.id.editTextAmount);
		// Looked up through the host activity, not rootView, so the view must live in the
		// activity's layout.
		customerCredit=(TextView)getActivity().findViewById(R.id.customerCredit);
		_context= rootView.getContext();
		rootView.findViewById(R.id.btnEn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The watcher inserts commas, so they are removed to get the bare digits that are
				// sent to the server.
				enteredAmount = String.valueOf(amount.getText()).replaceAll(",", "");
				// Checks the digit count, not the value: "9999" (4 digits) is rejected and "10000"
				// (5 digits) passes.
				if (enteredAmount.length() < 5) {
					Toast.makeText(getActivity(),"مبلغ باید حداقل 10.000 تومان باشد", Toast.LENGTH_LONG).show();
				} else {
                    Map<String, String> params = new HashMap<>();
                    params.put("amount", enteredAmount);
                    params.put("phone", String.valueOf(Help.phone));
                    // Sent next to the phone number; both come from the helpdesk Help class.
                    params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
                    // Indeterminate and cancelable, with an empty title.
                    progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
                    CustomJsonArrayRequest jsonObjReq = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-server.example/HelpDesk.WebServices/TokenPayment.php", params,
                            new Response.Listener<JSONArray>() {
                                @Override
                                public void onResponse(JSONArray response) {
                                    // The response can arrive after the fragment is detached, when
                                    // getActivity() would return null, so the callback stops
                                    // there.
                                    if (!isAdded()) return;
                                    try {
                                        // Only the first object of the array is read.
                                        JSONObject person = (JSONObject) response.get(0);
                                        String result = person.getString("result");
                                        // A result other than "false" or "true" matches neither
                                        // branch and only dismisses the dialog.
                                        if (result.equals("false")) {
                                            Toast.makeText(getActivity(), "در افزایش مبلغ اعتبار شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                        } else if (result.equals("true")) {
                                            String token = person.getString("token");
                                            // Uri.encode keeps the token from breaking the query
                                            // string before the URL goes through
                                            // AppController.rewrite.
                                            String url = AppController.rewrite("https://www.helpdesk-server.example/HelpDesk.WebServices/AndroidDoPay.php?par=" + Uri.encode(token));
                                            // Hands the payment page to whatever app handles VIEW
                                            // on that URL, usually a browser.
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                        }
                                        progress.dismiss();
                                    } catch (JSONException e) {
                                        Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                        progress.dismiss();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) return;
                            Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            VolleyLog.d("ErrorUrl: https://www.helpdesk-server.example/HelpDesk.WebServices/TokenPayment.php");
                            VolleyLog.d("Error: " + error.getMessage());
                            progress.dismiss();
                        }
                    });

                    // Empties the entire shared Volley cache, not just this URL's entry, before
                    // the request is queued.
                    AppController.getInstance().getRequestQueue().getCache().clear();
                    AppController.getInstance().addToRequestQueue(jsonObjReq);
                }
			}
		});
		amount.addTextChangedListener(new TextWatcher() {

        private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText below fires this watcher again, so it is detached first to avoid
                // recursion and reattached at the end.
                amount.removeTextChangedListener(this);
                String cleanString = s.toString().replaceAll("[,]", "");
                char[] cstring = cleanString.toCharArray();
                String addComma = "";

                // insert a thousands separator every three digits, counting from the right
                int c = -1;

                // Walks from the last digit to the first; for "1234567" c reaches 3 at the fourth
                // digit from the right, giving "1,234,567".
                for (int i = cstring.length; i > 0; i--)
                {
                    c++;
                    if (c > 2)
                    {
                        c = 0;
                        addComma = "," + addComma;
                    }
                    addComma = Character.toString(cstring[i - 1]) + addComma;
                }

                amount.setText(addComma);
                // Keeps the cursor at the end after the whole text is replaced.
                amount.setSelection(addComma.length());

                amount.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s){}
        });

		return rootView;
	}

	/**
	 * Reads a raw resource line by line, trims each line and joins them with no separator; returns
	 * null on an IOException.
	 */
	private static String readTrimRawTextFile(Context ctx, int resId) {
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line.trim());
			}
		} catch (IOException e) {
			return null;
		}
		return text.toString();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// progress stays null until the button sends a request, hence the check.
		if (progress != null) progress.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The view must be focusable and hold focus for the key listener to receive the back key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_UP means one replace per press, even though key-down is
				// also delivered.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Fragment fragment = new FinancialManageFragment();
					Bundle bundle = new Bundle();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
							R.anim.slide_out_down, R.anim.slide_out_up);
					// FinancialManageFragment receives "ListName" as its argument.
					bundle.putString("ListName", "DogConserveOffer");
					fragment.setArguments(bundle);
					transaction.replace(R.id.frame_container, fragment).commit();
					return true;
				} else {
					return false;
				}
			}
		});
	}
}
