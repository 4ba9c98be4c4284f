/*
 * Shows the user's payment history as a list of cards built in code. onCreateView posts the stored
 * phone and password to the cash list service and clears the container; the asynchronous response
 * then adds a divider and a card with amount, related text and date for each entry whose result is
 * "true". Margins scale with display density, and the progress dialog opened before the request is
 * closed by whichever callback runs, and also in onDestroyView. The back key replaces this screen
 * with FinancialManageFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListCashFragment extends Fragment {
	private ProgressDialog progress;
	private LinearLayout mainLayout;
	private String[] ListPc;
	private int px;
	private float dp;
	private TextView searchText;
	Context context;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_list_cash, container, false);
		context= rootView.getContext();
		mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
		// All margins below scale by the display density.
		dp = getActivity().getResources().getDisplayMetrics().density;
		// Seven dp converted to pixels for the current display.
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());
		Map<String, String> params = new HashMap<>();
		params.put("phone", Help.phone);
		// Both credentials come from static fields on Help.
		params.put("password", Help.password);
		progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);

		CustomJsonArrayRequest jsonObjReq = new CustomJsonArrayRequest(Request.Method.POST, "https://www.helpdesk-server.example/HelpDesk.WebServices/ListCash.php", params,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// The callback can run after the fragment is detached; without this guard
						// getActivity() and getResources() would fail.
						if (!isAdded()) return;
						try {
							// With an empty array a toast is shown, the loop runs zero times and
							// the dialog is still dismissed below.
							if (response.length() < 1) {
								Toast.makeText(getActivity(), "هیچ گردش پرداختی وجود ندارد", Toast.LENGTH_LONG).show();
							}
							// Each array element is handled on its own, so entries reporting
							// "true" and "false" can be mixed.
							for (int j = 0; j < response.length(); j++) {
								JSONObject person = (JSONObject) response.get(j);
								String result = person.getString("result");
								// Shows a toast for each failed entry, so several "false" entries
								// give several toasts.
								if (result.equals("false")) {
									Toast.makeText(getActivity(), "خطا در ارتباط", Toast.LENGTH_LONG).show();
								} else if (result.equals("true")) {
									String amount = person.getString("amount");
									String date = person.getString("date");
									String compilerText = person.getString("compilerText");
									// Card container; with a density of 2.0 its 10 dp side margins
									// become 20 px.
									LinearLayout linearBack = new LinearLayout(context);
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
									layoutParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
									// Replaces the 40 dp height given in the constructor, so the
									// card is as tall as its parent.
									layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
									linearBack.setLayoutParams(layoutParams);
									linearBack.setOrientation(LinearLayout.VERTICAL);


									LinearLayout linearTop = new LinearLayout(context);
									LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * dp));
									layoutParamsTop.setMargins((int) (0 * dp), (int) (5 * dp), (int) (0 * dp), (int) (5 * dp));
									// Same override here: the 40 dp given in the constructor never
									// takes effect.
									layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
									linearTop.setLayoutParams(layoutParamsTop);
									linearTop.setOrientation(LinearLayout.VERTICAL);

									TextView textViewO = new TextView(context);
									LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
									// Both sizes are switched to WRAP_CONTENT, so each label is
									// only as large as its text; gravity RIGHT aligns it to the
									// right edge.
									layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParamsTextO.gravity = Gravity.RIGHT;
									textViewO.setText("مبلغ: " + amount);
									layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
									textViewO.setLayoutParams(layoutParamsTextO);
									textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
									// getDimension returns pixels, so the size is applied in
									// COMPLEX_UNIT_PX to avoid scaling it a second time.
									textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
									linearTop.addView(textViewO);

									TextView textViewA = new TextView(context);
									LinearLayout.LayoutParams layoutParamsTextA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
									layoutParamsTextA.height = LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParamsTextA.width = LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParamsTextA.gravity = Gravity.RIGHT;
									textViewA.setText("مرتبط با: " + compilerText);
									layoutParamsTextA.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
									textViewA.setLayoutParams(layoutParamsTextA);
									textViewA.setTextColor(getResources().getColor(R.color.front_card_text));
									textViewA.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
									linearTop.addView(textViewA);

									TextView textViewDate = new TextView(context);
									LinearLayout.LayoutParams layoutParamsTextDate = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (40 * dp));
									layoutParamsTextDate.height = LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParamsTextDate.width = LinearLayout.LayoutParams.WRAP_CONTENT;
									layoutParamsTextDate.gravity = Gravity.RIGHT;
									textViewDate.setText("تاریخ: " + date);
									layoutParamsTextDate.setMargins((int) (0 * dp), (int) (4 * dp), (int) (0 * dp), (int) (0 * dp));
									textViewDate.setLayoutParams(layoutParamsTextDate);
									textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
									textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
									linearTop.addView(textViewDate);

									linearBack.addView(linearTop);
									// Divider drawn before each card, so every entry, including
									// the first, has a line above it.
									LinearLayout line = new LinearLayout(context);
									LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
									layoutParamLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (0 * dp));
									// Set after construction to one dp in pixels, overriding
									// MATCH_PARENT.
									layoutParamLine.height = (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
									line.setLayoutParams(layoutParamLine);
									line.setBackgroundResource(R.color.gap);
									// Adding the divider first and then the card keeps entries in
									// the order the server returned them.
									mainLayout.addView(line);
									mainLayout.addView(linearBack);
								}
							}

							// Runs only after all entries are processed.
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
				VolleyLog.d("ErrorUrl: https://www.helpdesk-server.example/HelpDesk.WebServices/ListCash.php");
				VolleyLog.d("Error: " + error.getMessage());
				progress.dismiss();
			}
		});
		AppController.getInstance().getRequestQueue().getCache().clear();
		AppController.getInstance().addToRequestQueue(jsonObjReq);
		// Runs before any Volley response can be delivered on the main thread, so it clears stale
		// views without removing new cards.
		mainLayout.removeAllViews();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// progress is always set in onCreateView, so no null check is needed here.
		progress.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					Fragment fragment = new FinancialManageFragment();
					Bundle bundle = new Bundle();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
							R.anim.slide_out_down, R.anim.slide_out_up);
					// The bundle carries only an empty key and value.
					bundle.putString("", "");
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
