/*
 * Fetches the user's archive of translation requests from a web service and renders each returned
 * record as a card in a scrollable layout. onCreateView clears the list, shows a blocking progress
 * dialog and posts the phone number and device identifier through the shared Volley queue. The
 * response callback then builds one card per record whose result is "true", each with a details
 * button that opens TranslateRequestShowFragment. The dialog is dismissed by either callback or
 * when the view is destroyed. While resumed, the Back key swaps in HomeFragment instead of leaving
 * the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * Fragment shown inside the activity's frame_container; it keeps no list state of its own beyond
 * the views added to mainLayout by the response callback.
 */
public class TranslateRequestArchiveFragment extends Fragment
{
    Context context;
    private float dp;
    private int px;
    private ProgressDialog progress;
    private LinearLayout mainLayout;
    private TextView searchText;
    private String degree;
    private EditText degreeCustomer;
    private RadioGroup radioGroup;
    private RadioButton star5, star4, star3, star2, star1, star0;
    private TextView customerCredit;
    private String[] ListPc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_translate_request_archive, container, false);
        // The inflated view's context is kept so the response callback, which runs later, can
        // create child views.
        context = rootView.getContext();
        mainLayout = (LinearLayout)rootView.findViewById(R.id.mainLayout);
        // customerCredit is looked up in the hosting activity's layout, not in this fragment's
        // inflated view.
        customerCredit = (TextView)getActivity().findViewById(R.id.customerCredit);
        // Screen density multiplier used to turn dp values into pixels; for example, with a
        // density of 2.0 the 10 * dp side margins become 20 px.
        dp = getActivity().getResources().getDisplayMetrics().density;
        // Seven density-independent pixels converted to raw pixels; at density 2.0 this is 14.
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
                rootView.getResources().getDisplayMetrics());
        // POST body for the request: the phone number held in Help.phone and the device identifier
        // from Help.GetAndroidId, converted to a string.
        Map<String, String> params = new HashMap<String, String>();
        params.put( "phone", Help.phone);
        params.put("identify", String.valueOf(Help.GetAndroidId(
                getActivity())));

        // Indeterminate dialog shown while the request is pending; it is dismissed on success, on
        // a parse failure, on a network error or in onDestroyView.
        progress = ProgressDialog.show(rootView.getContext(), "",
                "در حال انجام عملیات", true);

        // Posts the form parameters and expects a JSON array back. Each element is an object with
        // a "result" field and, when that is "true", the five fields shown on a card.
        CustomJsonArrayRequest req = new CustomJsonArrayRequest(

                Request.Method.POST,
                "https://www.helpdesk.example/HelpDesk.WebServices/TranslateListArchive.php",
                params, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response)
            {
                // Volley delivers the response even if the user has left this screen; without this
                // guard getActivity() and getResources() would be used on a detached fragment.
                if (!isAdded()) return;
                try
                {
                    // An empty array means the server returned no records; the toast says no
                    // in-progress requests are registered, and the loop below then does nothing.
                    if(response.length()<1){Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است", Toast.LENGTH_LONG).show();}
                    // Parsing json array response
                    // loop through each json object
                    for (int i = 0; i < response.length(); i++) {

                        // get(i) and getString throw JSONException for a non-object element or a
                        // missing key, which jumps to the catch block; cards already added for
                        // earlier elements stay on screen.
                        JSONObject person = (JSONObject) response
                                .get(i);



                        String result = person.getString("result");

                        // The result field selects one of three cases per element; any other value
                        // is skipped silently, adding no card and no toast.
                        if (result.equals("false")) {

                            // A "false" result shows a connection-error toast for that element;
                            // processing continues with the next element.
                            Toast.makeText(getActivity(), "خطا در ارتباط",
                                    Toast.LENGTH_LONG).show();

                        }
                    /*result = ENo ---> کاربر هیچ درخواستی ندارد*/
                        else if (result.equals("ENo")) {
                            // "ENo" means the user has no requests, so a toast is shown instead of
                            // a card.
                            Toast.makeText(getActivity(), "برای شما هیچ درخواست درحال انجامی ثبت نگردیده است", Toast.LENGTH_LONG).show();
                        }


                        else if (result.equals("true")) {

                            // All five fields are read before any view is built, so a missing key
                            // aborts this element before a partial card is created. They are final
                            // because the click listener captures translateId.
                            final String translateId = person.getString("translateId");
                            final String translateIn = person.getString("translateIn");
                            final String translateOut = person.getString("translateOut");
                            final String translateWorkDate = person.getString("translateWorkDate");
                            final String lastState = person.getString("lastState");

                            //this content of users** main box
                            LinearLayout linearBack = new LinearLayout(context);
                            // The 40 * dp height passed here is replaced two lines later by
                            // MATCH_PARENT; only the 10 dp side margins and 3 dp bottom margin
                            // from this object matter.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    (int) (40 * dp));
                            params.setMargins(
                                    (int) (10 * dp), (int) (0 * dp),
                                    (int) (10 * dp), (int) (3 * dp));
                            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            linearBack.setLayoutParams(params);
                            linearBack.setOrientation(LinearLayout.VERTICAL);

                            //top linearlayout of users**
                            LinearLayout linearTop = new LinearLayout(context);
                            // Inner vertical column holding the five text rows and the details
                            // button, with 5 dp above and below.
                            LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    (int) (40 * dp));
                            paramsTop.setMargins(
                                    (int) (0 * dp), (int) (5 * dp),
                                    (int) (0 * dp), (int) (5 * dp));
                            paramsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                            linearTop.setLayoutParams(paramsTop);
                            linearTop.setOrientation(LinearLayout.VERTICAL);


                            //O = request number
                            TextView textViewO = new TextView(context);
                            // One LayoutParams object is shared by all five text rows, so any
                            // later change to it affects every row; the initial 40 * dp height is
                            // overwritten with WRAP_CONTENT.
                            LinearLayout.LayoutParams paramsTextO =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (40 * dp));
                            paramsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            paramsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            // Right gravity aligns each row to the right edge of the column,
                            // suiting the right-to-left Persian labels.
                            paramsTextO.gravity = Gravity.RIGHT;

                            textViewO.setText("شماره درخواست: "+translateId);
                            paramsTextO.setMargins((int) (0 * dp),
                                    (int) (2 * dp), (int) (0 * dp),
                                    (int) (0 * dp));
                            textViewO.setLayoutParams(paramsTextO);
                            // Text color and size come from resources: color front_card_text and
                            // the font_size_form_min dimension, applied in pixels because
                            // getDimension already returns a pixel value.
                            textViewO.setTextColor(getResources().getColor(
                                    R.color.front_card_text));
                            textViewO
                                    .setTextSize(
                                            TypedValue.COMPLEX_UNIT_PX,
                                            getResources().getDimension(
                                                    R.dimen.font_size_form_min));
                            linearTop.addView(textViewO);
                            //O1 = source language
                            TextView textViewO1 = new TextView(context);

                            textViewO1.setText("زبان مبدا: "+ translateIn );
                            // Sets the same 2 dp top margin again on the shared params object, so
                            // it changes nothing for the rows already added.
                            paramsTextO.setMargins((int) (0 * dp),
                                    (int) (2 * dp), (int) (0 * dp),
                                    (int) (0 * dp));
                            textViewO1.setLayoutParams(paramsTextO);
                            textViewO1.setTextColor(getResources().getColor(
                                    R.color.front_card_text));
                            textViewO1
                                    .setTextSize(
                                            TypedValue.COMPLEX_UNIT_PX,
                                            getResources().getDimension(
                                                    R.dimen.font_size_form_min));
                            linearTop.addView(textViewO1);

                            //P = target language
                            TextView textViewP = new TextView(context);

                            textViewP.setText("زبان مقصد: "+translateOut );
                            textViewP.setLayoutParams(paramsTextO);
                            textViewP.setTextColor(getResources().getColor(
                                    R.color.front_card_text));
                            textViewP
                                    .setTextSize(
                                            TypedValue.COMPLEX_UNIT_PX,
                                            getResources().getDimension(
                                                    R.dimen.font_size_form_min));
                            linearTop.addView(textViewP);

                            //C = delivery time
                            TextView textViewC = new TextView(context);

                            textViewC.setText("زمان تحویل: "+translateWorkDate);
                            textViewC.setLayoutParams(paramsTextO);
                            textViewC.setTextColor(getResources().getColor(
                                    R.color.front_card_text));
                            textViewC
                                    .setTextSize(
                                            TypedValue.COMPLEX_UNIT_PX,
                                            getResources().getDimension(
                                                    R.dimen.font_size_form_min));
                            linearTop.addView(textViewC);

                            //L = work stage
                            TextView textViewL = new TextView(context);

                            textViewL.setText("مرحله کاری: "+lastState);
                            textViewL.setLayoutParams(paramsTextO);
                            textViewL.setTextColor(getResources().getColor(
                                    R.color.front_card_text));
                            textViewL
                                    .setTextSize(
                                            TypedValue.COMPLEX_UNIT_PX,
                                            getResources().getDimension(
                                                    R.dimen.font_size_form_min));
                            linearTop.addView(textViewL);




                            //add top to linearback
                            linearBack.addView(linearTop);

                            //D = details button
                            Button buttonDE = new Button(context);
                            // The button gets its own params: full width, wrap-content height and
                            // a 7 dp top margin that separates it from the last text row.
                            LinearLayout.LayoutParams paramsTextD =
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (40 * dp));
                            paramsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            paramsTextD.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            paramsTextD.gravity = Gravity.RIGHT;

                            buttonDE.setText("  مشاهده جزئیات  ");

                            paramsTextD.setMargins((int) (0 * dp),
                                    (int) (7 * dp), (int) (0 * dp),
                                    (int) (0 * dp));
                            buttonDE.setLayoutParams(paramsTextD);
                            buttonDE.setTextColor(getResources().getColor(
                                    R.color.front_card_text));
                            buttonDE
                                    .setTextSize(
                                            TypedValue.COMPLEX_UNIT_PX,
                                            getResources().getDimension(
                                                    R.dimen.font_size_form_min));
                            buttonDE.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.nice_button));
                            // The button is added to the inner column, below the work-stage row,
                            // not directly to the card.
                            linearTop.addView(buttonDE);

                            // Each card's listener captures its own translateId, so pressing a
                            // button opens the matching request.
                            buttonDE.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    //ShowSingle Vars
                                    Help.TranslateShowId=String.valueOf(translateId);

                                    final Fragment fragment = new TranslateRequestShowFragment();
                                    final Bundle bundle = new Bundle();

                                    final FragmentManager fragmentManager = getFragmentManager();
                                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                                    // The bundle carries only an empty key and value; the request
                                    // id itself travels through Help.TranslateShowId.
                                    bundle.putString("", "");
                                    fragment.setArguments(bundle);
                                    // replace removes this fragment from frame_container, so its
                                    // onDestroyView runs and dismisses the progress dialog. No
                                    // back-stack entry is added.
                                    ft.replace(R.id.frame_container, fragment).commit();
                                }
                            });

                            //separator line above each item
                            LinearLayout
                                    line = new LinearLayout(context);
                            // A 1 dp strip in the gap color, inset 10 dp on each side; the
                            // MATCH_PARENT height given here is replaced by the converted pixel
                            // height below.
                            LinearLayout.LayoutParams paramLine = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            paramLine.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp),
                                    (int) (0 * dp));
                            paramLine.height = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                            line.setLayoutParams(paramLine);
                            line.setBackgroundResource(R.color.gap);
                            // The separator is added before its card, so every card including the
                            // first has a line above it and none below the last.
                            mainLayout.addView(line);
                            mainLayout.addView(linearBack);


                        }

                    }

                    // Dismissed only after every element has been processed, so the dialog blocks
                    // the screen while the cards are built.
                    progress.dismiss();

                } catch (JSONException e)
                {
                    // Reached when the array holds a non-object or a field is missing; the message
                    // reports a server connection problem and the dialog is closed so the screen
                    // is usable again.
                    Toast.makeText(
                            getActivity(),
                            ".در اتصال شما به سرور مشکلی به وجود آمده است",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    progress.dismiss();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detached-fragment guard as the success path; the dialog is then closed in
                // onDestroyView instead.
                if (!isAdded()) return;
                Toast.makeText(
                        getActivity(),
                        "در اتصال شما به سرور مشکلی به وجود آمده است",
                        Toast.LENGTH_LONG).show();
                // Logs the endpoint and the Volley error message through VolleyLog, which writes
                // only when Volley debug logging is enabled.
                VolleyLog.d("ErrorUrl: https://www.helpdesk.example/HelpDesk.WebServices/TranslateListArchive.php");
                VolleyLog.d("Error: " + error.getMessage());

                progress.dismiss();
            }
        });

    // Adding request to request queue
        AppController.getInstance().getRequestQueue().getCache().clear();

        AppController.getInstance().addToRequestQueue(req);
        // Runs synchronously before any response can arrive on the main thread, so the list always
        // starts empty and cards from the callback are appended to a clean layout.
        mainLayout.removeAllViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog when the view goes away before the request finishes, for example after
        // navigating elsewhere, so it does not outlive the screen.
        progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable in touch mode and hold focus, otherwise key events such
        // as Back are not delivered to its key listener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each Back press once; reacting to the down
                // event as well would run the replacement twice.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                    // Back navigates to HomeFragment with the same slide animations used for
                    // opening details, instead of popping the back stack or closing the activity.
                    final Fragment fragment = new HomeFragment();
                    final Bundle bundle = new Bundle();

                    final FragmentManager fragmentManager = getFragmentManager();
                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                    bundle.putString("", "");
                    fragment.setArguments(bundle);
                    ft.replace(R.id.frame_container, fragment).commit();

                    // Returning true consumes the Back key so the activity does not also handle
                    // it; every other key or action returns false and passes through.
                    return true;
                }
                return false;
            }
        });
    }

}
