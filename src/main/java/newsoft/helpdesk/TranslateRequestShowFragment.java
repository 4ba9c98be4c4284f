/*
 * Shows the full details of one translation request. On view creation it posts the stored phone,
 * the device identify value and the request id to a web service. When the first object of the JSON
 * array reply has result "true", it builds a card of four sections (request, costs, payments,
 * files) in code and appends it to mainLayout. The file section has buttons that open a copy
 * already saved under the app's external Files folder, or else download the file through a second
 * POST, decode its Base64 body, write it there and open it. The progress field is shared by the
 * initial load and every download click, and each path that ends a load or download dismisses the
 * dialog the field holds at that moment; the Back key replaces this fragment with HomeFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.FileOpen;
import helpClass.Help;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateRequestShowFragment extends Fragment {
    /**
     * Loading dialog, reassigned by each download button click. Dismiss calls in any callback act
     * on the most recently shown dialog, and onDestroyView dismisses only that one.
     */
    private ProgressDialog progress;
    /**
     * Taken from the inflated root view in onCreateView and used to construct every view the
     * listener creates; it is null until onCreateView has run.
     */
    Context context;
    /**
     * Container that receives the single card built from the server reply; it is emptied right
     * after the details request is queued.
     */
    private LinearLayout mainLayout;
    private TextView searchText;
    private String ListPc[];
    /**
     * Screen density factor that turns dp values into pixels by multiplication. For example, at
     * density 2.0 the 10 * dp side margin becomes 20 px and a 40 * dp height becomes 80 px.
     */
    private float dp;
    private int px;

    /**
     * Inflates the layout, fills the shared fields, queues the details request and returns at
     * once; the card is built later in the Volley success listener, after this method has
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_translate_request_show, container, false);
        // Stored so the listener, which runs later, can create every card view with the root
        // view's context.
        context = rootView.getContext();
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
        // Read from the activity's display metrics here; it must be set before the listener runs,
        // because every margin and height there multiplies it.
        dp = getActivity().getResources().getDisplayMetrics().density;
        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                7, rootView.getResources().getDisplayMetrics());
        // Form parameters for the details request; all three values come from static Help members
        // read at this moment, not from fragment arguments.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));
        // The request to display is taken from Help.TranslateShowId, so that field must already
        // hold the wanted id when this view is created.
        params.put("translateId", Help.TranslateShowId);
        // Indeterminate dialog shown before queuing. Every branch of both listeners below
        // dismisses it; the success branch does so only after the card has been added.
        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
        // Details endpoint. The reply is expected as a JSON array whose first object carries
        // result plus every field read below.
        String url = "https://www.helpdesk.example/HelpDesk.WebServices/TranslateListShow.php";
        // POST request carrying params. Its success listener builds the card, and its error
        // listener reports a connection failure.
        CustomJsonArrayRequest arrayreq = new CustomJsonArrayRequest(com.android.volley.Request.Method.POST, url, params,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // A reply can arrive after the fragment has been removed; without this
                        // guard, getActivity and getResources would be used on a detached
                        // fragment. In that case the dialog is left for onDestroyView to dismiss.
                        if (!isAdded()) return;
                        // Taking the response and converting it into a JSON object
                        try {
                            // Only the first element is read. An empty array makes get(0) throw
                            // JSONException, which lands in the catch at the end and shows the
                            // connection-error toast.
                            JSONObject person = (JSONObject) response.get(0);
                            String result = person.getString("result");
                            // Three outcomes: ENo shows a failure toast and dismisses; true builds
                            // the card; any other value adds nothing and only reaches the dismiss
                            // further down.
                            if (result.equals("ENo")) {
                                Toast.makeText(getActivity(), "نمایش درخواست با مشکل مواجه شده است", Toast.LENGTH_LONG).show();
                                progress.dismiss();
                            } else {
                            // Each getString below throws JSONException if its key is absent, so
                            // one missing field aborts the whole card before anything is added to
                            // mainLayout.
                            if (result.equals("true")) {
                                // Final because the download click listeners capture it, together
                                // with idSend, nameSend, idRecive and nameRecive.
                                final String translateId = person.getString("translateId");
                                String translateIn = person.getString("translateIn");
                                String translateOut = person.getString("translateOut");
                                String typeText = person.getString("typeText");
                                String subject = person.getString("subject");
                                String quality = person.getString("quality");
                                final String idSend = person.getString("idSend");
                                final String nameSend = person.getString("nameSend");
                                final String idRecive = person.getString("idRecive");
                                final String nameRecive = person.getString("nameRecive");
                                String pageForecast = person.getString("pageForecast");
                                String feeForecast = person.getString("feeForecast");
                                String allForecast = person.getString("allForecast");
                                String pageFinal = person.getString("pageFinal");
                                String feeFinal = person.getString("feeFinal");
                                String allFinal = person.getString("allFinal");
                                String amountDeposit = person.getString("amountDeposit");
                                // The deposit and difference flags are shown exactly as received,
                                // with no mapping to other text.
                                String depositFlag = person.getString("depositFlag");
                                String depositDate = person.getString("depositDate");
                                String amountDifferent = person.getString("amountDifferent");
                                String differentFlag = person.getString("differentFlag");
                                String differentDate = person.getString("differentDate");
                                String translateInsertDate = person.getString("translateInsertDate");
                                String translateWorkDate = person.getString("translateWorkDate");
                                String lastState = person.getString("lastState");
                                // Outer vertical card holding four sections, each followed by a
                                // divider line.
                                LinearLayout linearBack = new LinearLayout(context);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        (int) (40 * dp));
                                // Margins of 10 dp on the sides and 3 dp below. The 40 dp height
                                // given to the constructor is replaced by MATCH_PARENT on the next
                                // line, so only the width and these margins remain from it.
                                layoutParams.setMargins((int) (10 * dp), (int) (0 * dp), (int) (10 * dp), (int) (3 * dp));
                                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                linearBack.setLayoutParams(layoutParams);
                                linearBack.setOrientation(LinearLayout.VERTICAL);
                                // Request details
                                LinearLayout linearTop = new LinearLayout(context);
                                // One LayoutParams instance reused for all four section
                                // containers, so any change to it changes every section's layout.
                                LinearLayout.LayoutParams layoutParamsTop = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        (int) (40 * dp));
                                // Each section gets 1 dp above it and 5 dp below it.
                                layoutParamsTop.setMargins((int) (0 * dp), (int) (1 * dp), (int) (0 * dp), (int) (5 * dp));
                                layoutParamsTop.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                linearTop.setLayoutParams(layoutParamsTop);
                                linearTop.setOrientation(LinearLayout.VERTICAL);
                                TextView textViewO = new TextView(context);
                                // Shared by all nine text views of this first section; its later
                                // setMargins call repeats the same values.
                                LinearLayout.LayoutParams layoutParamsTextO = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        (int) (40 * dp));
                                // Overrides the 40 dp constructor height, and the width, so each
                                // label wraps its content; the right gravity aligns it to the
                                // right edge of its section.
                                layoutParamsTextO.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO.gravity = Gravity.RIGHT;
                                textViewO.setText("شماره درخواست: " + translateId);
                                layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                textViewO.setLayoutParams(layoutParamsTextO);
                                textViewO.setTextColor(getResources().getColor(R.color.front_card_text));
                                // getDimension already returns pixels, so the size is applied with
                                // COMPLEX_UNIT_PX to avoid scaling it a second time. The same
                                // color and size pair is repeated for every label and button in
                                // the card.
                                textViewO.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewO);
                                TextView textViewO1 = new TextView(context);
                                textViewO1.setText("زبان مبدا: " + translateIn);
                                layoutParamsTextO.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                textViewO1.setLayoutParams(layoutParamsTextO);
                                textViewO1.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewO1);
                                TextView textViewP = new TextView(context);
                                textViewP.setText("زبان مقصد: " + translateOut);
                                textViewP.setLayoutParams(layoutParamsTextO);
                                textViewP.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewP.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewP);
                                TextView textViewF = new TextView(context);
                                textViewF.setText("نوع متن: " + typeText);
                                textViewF.setLayoutParams(layoutParamsTextO);
                                textViewF.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewF.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewF);
                                TextView textViewS = new TextView(context);
                                textViewS.setText("موضوع: " + subject);
                                textViewS.setLayoutParams(layoutParamsTextO);
                                textViewS.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewS.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewS);
                                TextView textViewQ = new TextView(context);
                                textViewQ.setText("کیفیت: " + quality);
                                textViewQ.setLayoutParams(layoutParamsTextO);
                                textViewQ.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewQ);
                                TextView textViewJ = new TextView(context);
                                textViewJ.setText("زمان درخواست: " + translateInsertDate);
                                textViewJ.setLayoutParams(layoutParamsTextO);
                                textViewJ.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewJ.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewJ);
                                TextView textViewC = new TextView(context);
                                textViewC.setText("زمان تحویل: " + translateWorkDate);
                                textViewC.setLayoutParams(layoutParamsTextO);
                                textViewC.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewC.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewC);
                                TextView textViewL = new TextView(context);
                                textViewL.setText("مرحله کاری: " + lastState);
                                textViewL.setLayoutParams(layoutParamsTextO);
                                textViewL.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop.addView(textViewL);
                                // Divider drawn as a thin strip filled with the gap color.
                                LinearLayout line = new LinearLayout(context);
                                // This LayoutParams object is reused for all four dividers, so its
                                // margins (8, 5, 3 and 10 dp) and its height apply to each of
                                // them.
                                LinearLayout.LayoutParams layoutParamLine = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                layoutParamLine.setMargins((int) (8 * dp),
                                        (int) (5 * dp),
                                        (int) (3 * dp),
                                        (int) (10 * dp));
                                // Replaces the MATCH_PARENT height with one dip converted through
                                // display metrics; at density 3.0 that is 3 px.
                                layoutParamLine.height = (int) TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
                                line.setLayoutParams(layoutParamLine);
                                line.setBackgroundResource(R.color.gap);
                                // Sections and dividers are added in this order, and that order
                                // alone fixes their top-to-bottom position on screen.
                                linearBack.addView(linearTop);
                                linearBack.addView(line);
                                // Cost details
                                LinearLayout linearTop2 = new LinearLayout(context);
                                // Costs section, laid out like the first but with its own text
                                // LayoutParams shared by its six labels: forecast pages, fee and
                                // total, then final pages, fee and total.
                                linearTop2.setLayoutParams(layoutParamsTop);
                                linearTop2.setOrientation(LinearLayout.VERTICAL);
                                TextView textViewO2 = new TextView(context);
                                LinearLayout.LayoutParams layoutParamsTextO2 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        (int) (40 * dp));
                                layoutParamsTextO2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO2.gravity = Gravity.RIGHT;
                                textViewO2.setText("تعداد صفحه پیش بینی شده: " + pageForecast);
                                layoutParamsTextO2.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                textViewO2.setLayoutParams(layoutParamsTextO2);
                                textViewO2.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop2.addView(textViewO2);
                                TextView textViewO3 = new TextView(context);
                                textViewO3.setText("هزینه پیش بینی هر صفحه: " + feeForecast);
                                textViewO3.setLayoutParams(layoutParamsTextO2);
                                textViewO3.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop2.addView(textViewO3);
                                TextView textViewP2 = new TextView(context);
                                textViewP2.setText("کل مبلغ برآوردی: " + allForecast);
                                textViewP2.setLayoutParams(layoutParamsTextO2);
                                textViewP2.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewP2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop2.addView(textViewP2);
                                TextView textViewJ2 = new TextView(context);
                                textViewJ2.setText("تعداد صفحه نهایی: " + pageFinal);
                                textViewJ2.setLayoutParams(layoutParamsTextO2);
                                textViewJ2.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewJ2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop2.addView(textViewJ2);
                                TextView textViewC2 = new TextView(context);
                                textViewC2.setText("هزینه نهایی هر صفحه: " + feeFinal);
                                textViewC2.setLayoutParams(layoutParamsTextO2);
                                textViewC2.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop2.addView(textViewC2);
                                TextView textViewL2 = new TextView(context);
                                textViewL2.setText("کل مبلغ قابل پرداخت: " + allFinal);
                                textViewL2.setLayoutParams(layoutParamsTextO2);
                                textViewL2.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewL2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop2.addView(textViewL2);
                                LinearLayout line2 = new LinearLayout(context);
                                line2.setLayoutParams(layoutParamLine);
                                line2.setBackgroundResource(R.color.gap);
                                linearBack.addView(linearTop2);
                                linearBack.addView(line2);
                                // Payment details
                                LinearLayout linearTop3 = new LinearLayout(context);
                                // Payments section: deposit amount, status and date, then
                                // remaining amount, status and date, all as sent by the server.
                                linearTop3.setLayoutParams(layoutParamsTop);
                                linearTop3.setOrientation(LinearLayout.VERTICAL);
                                TextView textViewO31 = new TextView(context);
                                LinearLayout.LayoutParams layoutParamsTextO3 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        (int) (40 * dp));
                                layoutParamsTextO3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO3.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO3.gravity = Gravity.RIGHT;
                                textViewO31.setText("مبلغ پیش پرداخت: " + amountDeposit);
                                layoutParamsTextO3.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                textViewO31.setLayoutParams(layoutParamsTextO3);
                                textViewO31.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO31.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop3.addView(textViewO31);
                                TextView textViewO4 = new TextView(context);
                                textViewO4.setText("وضعیت پرداخت: " + depositFlag);
                                textViewO4.setLayoutParams(layoutParamsTextO3);
                                textViewO4.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop3.addView(textViewO4);
                                TextView textViewP21 = new TextView(context);
                                textViewP21.setText("تاریخ پرداخت: " + depositDate);
                                textViewP21.setLayoutParams(layoutParamsTextO3);
                                textViewP21.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewP21.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop3.addView(textViewP21);
                                TextView textViewJ21 = new TextView(context);
                                textViewJ21.setText("مبلغ باقی مانده: " + amountDifferent);
                                textViewJ21.setLayoutParams(layoutParamsTextO3);
                                textViewJ21.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewJ21.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop3.addView(textViewJ21);
                                TextView textViewC21 = new TextView(context);
                                textViewC21.setText("وضعیت پرداخت: " + differentFlag);
                                textViewC21.setLayoutParams(layoutParamsTextO3);
                                textViewC21.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewC21.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop3.addView(textViewC21);
                                TextView textViewL21 = new TextView(context);
                                textViewL21.setText("تاریخ پرداخت: " + differentDate);
                                textViewL21.setLayoutParams(layoutParamsTextO3);
                                textViewL21.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewL21.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop3.addView(textViewL21);
                                LinearLayout line3 = new LinearLayout(context);
                                line3.setLayoutParams(layoutParamLine);
                                line3.setBackgroundResource(R.color.gap);
                                linearBack.addView(linearTop3);
                                linearBack.addView(line3);
                                // Sent and received files
                                final LinearLayout linearTop4 = new LinearLayout(context);
                                linearTop4.setLayoutParams(layoutParamsTop);
                                linearTop4.setOrientation(LinearLayout.VERTICAL);
                                TextView textViewO32 = new TextView(context);
                                LinearLayout.LayoutParams layoutParamsTextO31 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        (int) (40 * dp));
                                layoutParamsTextO31.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO31.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO31.gravity = Gravity.RIGHT;
                                textViewO32.setText("فایل های ارسالی: ");
                                layoutParamsTextO31.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                textViewO32.setLayoutParams(layoutParamsTextO31);
                                textViewO32.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO32.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop4.addView(textViewO32);
                                // Created here but added to the card only after linearTop4, so it
                                // still ends up below the file section.
                                LinearLayout line4 = new LinearLayout(context);
                                line4.setLayoutParams(layoutParamLine);
                                line4.setBackgroundResource(R.color.gap);
                                Button buttonD = new Button(context);
                                LinearLayout.LayoutParams layoutParamsTextD = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        (int) (40 * dp));
                                layoutParamsTextD.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextD.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextD.gravity = Gravity.RIGHT;
                                // The button caption is the sent file's name, and the same name
                                // forms the local path that is checked on click.
                                buttonD.setText(nameSend);
                                layoutParamsTextD.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                                buttonD.setLayoutParams(layoutParamsTextD);
                                buttonD.setTextColor(getResources().getColor(R.color.front_card_text));
                                buttonD.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                buttonD.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                                linearTop4.addView(buttonD);
                                // On click, look for a saved copy first and contact the server
                                // only when none exists.
                                buttonD.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Replaces the progress field with a new dialog. Every
                                        // path below dismisses it, and a later click replaces it
                                        // again.
                                        progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
                                        // The local path is external storage, then
                                        // Android/data/<package>/Files/<nameSend>; for example,
                                        // nameSend "doc.pdf" maps to .../Files/doc.pdf.
                                        String filedir = Environment.getExternalStorageDirectory() + "/Android/data/" +
                                                getActivity().getApplicationContext().getPackageName()
                                                + "/Files" + File.separator + nameSend;
                                        File mFile = new File(filedir);
                                        // Any file with this name counts as already downloaded, so
                                        // the server is not called. Only the name is compared, not
                                        // the contents or the request id.
                                        if (mFile.exists()) {
                                            Toast.makeText(getActivity(), "فایل در این آدرس ذخیره شده است: " + filedir, Toast.LENGTH_LONG).show();
                                            try {
                                                // A failure to open the file is printed and ignored,
                                                // so the dialog is still dismissed on the next line.
                                                FileOpen.openFile(getActivity().getApplicationContext(), mFile);
                                            } catch (Exception exep) {
                                                exep.printStackTrace();
                                            }
                                            progress.dismiss();
                                        } else {
                                            // Download parameters: the same phone and identify
                                            // values, the request id captured from the details
                                            // reply, and idSend as the file id.
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("phone", String.valueOf(Help.phone));
                                            params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));

                                            params.put("translateId", String.valueOf(translateId));
                                            params.put("idFile", String.valueOf(idSend));
                                            String url = "https://www.helpdesk.example/HelpDesk.WebServices/TranslateDownloadFile.php";
                                            CustomJsonArrayRequest arrayreq = new CustomJsonArrayRequest(com.android.volley.Request.Method.POST, url, params,
                                                    new Response.Listener<JSONArray>() {


                                                        @Override
                                                        public void onResponse(JSONArray response) {
                                                            if (!isAdded()) return;
                                                            // Taking the response and converting it into a JSON object
                                                            try {
                                                                // The download reply is also read from its first
                                                                // element only.
                                                                JSONObject person = (JSONObject) response.get(0);
                                                                String result = person.getString("result");
                                                                // fileName and file are read, and the body is
                                                                // decoded, before result is checked. A reply lacking
                                                                // these keys therefore takes the JSONException path
                                                                // even when result is false.
                                                                String fileName = person.getString("fileName");
                                                                String base64 = person.getString("file");
                                                                byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
                                                                // false shows a failure toast; true saves and opens
                                                                // the file; any other value does nothing except
                                                                // reach the dismiss after the branches.
                                                                if (result.equals("false")) {
                                                                    Toast.makeText(getActivity(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                } else if (result.equals("true")) {
                                                                    Toast.makeText(getActivity(), "در حال دریافت فایل شما", Toast.LENGTH_LONG).show();

                                                                    // This is the folder the click handler checks. A
                                                                    // saved file is reused on the next click only when
                                                                    // the last segment of the server's fileName equals
                                                                    // nameSend.
                                                                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                                                                            getActivity().getApplicationContext().getPackageName()
                                                                            + "/Files");

                                                                    // Create the storage directory if it does not exist
                                                                    if (!mediaStorageDir.exists()) {
                                                                        // A failed mkdirs is only logged; the write below
                                                                        // then fails with FileNotFoundException and returns
                                                                        // early.
                                                                        if (!mediaStorageDir.mkdirs()) {
                                                                            VolleyLog.d("Error: makdir ");
                                                                        }

                                                                    }
                                                                    // Keep only the last path segment of the server-supplied name
                                                                    File myFile = new File(mediaStorageDir.getPath() + File.separator + new File(fileName).getName());
                                                                    if (myFile == null) {
                                                                        Toast.makeText(getActivity().getApplicationContext(), "Error creating  file, check storage permissions: ",
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }

                                                                    // try-with-resources closes the stream on both
                                                                    // success and failure, before either catch block
                                                                    // runs.
                                                                    try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                                                        fos.write(byteArray);
                                                                    } catch (FileNotFoundException e) {
                                                                        // The stream could not be opened, so no file was
                                                                        // created. The dialog is dismissed and the method
                                                                        // returns without trying to open anything.
                                                                        e.printStackTrace();
                                                                        progress.dismiss();
                                                                        return;
                                                                    } catch (IOException e) {
                                                                        e.printStackTrace();
                                                                        // Writing failed after the file was created.
                                                                        // Deleting it keeps a partial file from satisfying
                                                                        // the existence check on the next click.
                                                                        myFile.delete();
                                                                        progress.dismiss();
                                                                        return;
                                                                    }
                                                                    // Reached only after a complete write; it shows the
                                                                    // saved path and hands the file to
                                                                    // FileOpen.openFile, whose failures are printed and
                                                                    // ignored.
                                                                    Toast.makeText(getActivity(), "فایل در این آدرس ذخیره شده است: " + myFile.getPath(), Toast.LENGTH_LONG).show();
                                                                    try {
                                                                        FileOpen.openFile(getActivity().getApplicationContext(), myFile);
                                                                    } catch (Exception exep) {
                                                                        exep.printStackTrace();
                                                                    }
                                                                }
                                                                // One dismiss covers the false result, the true
                                                                // result and any other result value.
                                                                progress.dismiss();
                                                            } catch (JSONException e) {
                                                                // Missing keys or an empty array in the download
                                                                // reply end up here.
                                                                Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                e.printStackTrace();
                                                                progress.dismiss();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Same detach guard as the success path. On network
                                                    // or server errors, the dialog is dismissed after
                                                    // the toast.
                                                    if (!isAdded()) return;
                                                    Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                    VolleyLog.d("ErrorUrl:" + "bug ");
                                                    progress.dismiss();
                                                }
                                            });
                                            // Adding the request to the queue
                                            AppController.getInstance().getRequestQueue().getCache().clear();
                                            // Volley's cache is cleared just before queuing, as
                                            // for the details request, which drops any entry
                                            // stored by earlier replies.
                                            AppController.getInstance().addToRequestQueue(arrayreq);
                                        }
                                    }
                                });

                                // Heading for the received file, always shown; what follows it
                                // depends on nameRecive.
                                TextView textViewO33 = new TextView(context);
                                LinearLayout.LayoutParams layoutParamsTextO32 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        (int) (40 * dp));
                                layoutParamsTextO32.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO32.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                layoutParamsTextO32.gravity = Gravity.RIGHT;
                                textViewO33.setText("فایل های دریافتی: ");
                                layoutParamsTextO32.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                textViewO33.setLayoutParams(layoutParamsTextO32);
                                textViewO33.setTextColor(getResources().getColor(R.color.front_card_text));
                                textViewO33.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                linearTop4.addView(textViewO33);
                                // nameRecive carries a marker as well as a name. "0" shows a fixed
                                // notice that the file is not yet translated, "1" shows idRecive
                                // as plain text with no download, and any other value is taken as
                                // a file name and gets a download button.
                                if (nameRecive.equals("0")) {
                                    TextView textViewO34 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO33 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (40 * dp));
                                    layoutParamsTextO33.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO33.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO33.gravity = Gravity.RIGHT;
                                    textViewO34.setText("فایل هنوز ترجمه نشده است");
                                    layoutParamsTextO33.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO34.setLayoutParams(layoutParamsTextO33);
                                    textViewO34.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewO34.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop4.addView(textViewO34);
                                } else if (nameRecive.equals("1")) {
                                    TextView textViewO34 = new TextView(context);
                                    LinearLayout.LayoutParams layoutParamsTextO33 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (40 * dp));
                                    layoutParamsTextO33.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO33.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextO33.gravity = Gravity.RIGHT;
                                    // In this case idRecive is displayed instead of being used as
                                    // a file id.
                                    textViewO34.setText(idRecive);
                                    layoutParamsTextO33.setMargins((int) (0 * dp), (int) (2 * dp), (int) (0 * dp), (int) (0 * dp));
                                    textViewO34.setLayoutParams(layoutParamsTextO33);
                                    textViewO34.setTextColor(getResources().getColor(R.color.front_card_text));
                                    textViewO34.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    linearTop4.addView(textViewO34);
                                } else {
                                    // Mirrors the sent-file button, but uses nameRecive for the
                                    // caption and the local path, and idRecive for the server
                                    // request.
                                    Button buttonS = new Button(context);
                                    LinearLayout.LayoutParams layoutParamsTextD1 = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            (int) (40 * dp));
                                    layoutParamsTextD1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextD1.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                                    layoutParamsTextD1.gravity = Gravity.RIGHT;
                                    buttonS.setText(nameRecive);
                                    layoutParamsTextD1.setMargins((int) (0 * dp), (int) (7 * dp), (int) (0 * dp), (int) (0 * dp));
                                    buttonS.setLayoutParams(layoutParamsTextD1);
                                    buttonS.setTextColor(getResources().getColor(R.color.front_card_text));
                                    buttonS.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_form_min));
                                    buttonS.setBackgroundDrawable(getResources().getDrawable(R.drawable.nice_button));
                                    linearTop4.addView(buttonS);
                                    buttonS.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Unlike the sent-file button, this one shows the
                                            // downloading toast before the local check, so the
                                            // toast also appears when a saved copy is opened.
                                            progress = ProgressDialog.show(rootView.getContext(), "", "در حال انجام عملیات", true);
                                            Toast.makeText(getActivity(), "در حال دریافت فایل شما", Toast.LENGTH_LONG).show();
                                            String filedir = Environment.getExternalStorageDirectory() + "/Android/data/" +
                                                    getActivity().getApplicationContext().getPackageName()
                                                    + "/Files" + File.separator + nameRecive;
                                            // Same lookup rule as for the sent file: an existing
                                            // file named nameRecive is opened without a download.
                                            File mFile = new File(filedir);
                                            if (mFile.exists()) {
                                                Toast.makeText(getActivity(), "فایل در این آدرس ذخیره شده است: " + filedir, Toast.LENGTH_LONG).show();
                                                try {
                                                    FileOpen.openFile(getActivity().getApplicationContext(), mFile);
                                                } catch (Exception exep) {
                                                    exep.printStackTrace();
                                                }
                                                progress.dismiss();
                                            } else {
                                                Map<String, String> params = new HashMap<String, String>();
                                                params.put("phone", String.valueOf(Help.phone));
                                                params.put("identify", String.valueOf(Help.GetAndroidId(getActivity())));

                                                params.put("translateId", String.valueOf(translateId));
                                                // idRecive identifies the received file to the
                                                // download endpoint; translateId is the value
                                                // captured from the details reply.
                                                params.put("idFile", String.valueOf(idRecive));
                                                String url = "https://www.helpdesk.example/HelpDesk.WebServices/TranslateDownloadFile.php";
                                                CustomJsonArrayRequest arrayreq = new CustomJsonArrayRequest(com.android.volley.Request.Method.POST, url, params,
                                                        new Response.Listener<JSONArray>() {


                                                            @Override
                                                            public void onResponse(JSONArray response) {
                                                                if (!isAdded()) return;
                                                                // Taking the response and converting it into a JSON object
                                                                try {
                                                                    JSONObject person = (JSONObject) response.get(0);
                                                                    String result = person.getString("result");
                                                                    // As in the sent-file handler, these keys are read
                                                                    // and the body decoded before result is checked.
                                                                    String fileName = person.getString("fileName");
                                                                    String base64 = person.getString("file");
                                                                    byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
                                                                    if (result.equals("false")) {
                                                                        Toast.makeText(getActivity(), "در دریافت فایل شما مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                                    } else if (result.equals("true")) {
                                                                        Toast.makeText(getActivity(), "در حال دریافت فایل شما", Toast.LENGTH_LONG).show();

                                                                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/" +
                                                                                getActivity().getApplicationContext().getPackageName()
                                                                                + "/Files");

                                                                        // Create the storage directory if it does not exist
                                                                        if (!mediaStorageDir.exists()) {
                                                                            // A failed mkdirs is only logged; the write then
                                                                            // fails and returns early.
                                                                            if (!mediaStorageDir.mkdirs()) {
                                                                                VolleyLog.d("Error: makdir ");
                                                                            }

                                                                        }
                                                                        // Keep only the last path segment of the server-supplied name
                                                                        File myFile = new File(mediaStorageDir.getPath() + File.separator + new File(fileName).getName());
                                                                        if (myFile == null) {
                                                                            Toast.makeText(getActivity().getApplicationContext(), "Error creating  file, check storage permissions: ",
                                                                                    Toast.LENGTH_SHORT).show();
                                                                        }

                                                                        // The stream is closed by try-with-resources. A
                                                                        // failure to open returns early, and a failure while
                                                                        // writing deletes the partial file first.
                                                                        try (FileOutputStream fos = new FileOutputStream(myFile)) {
                                                                            fos.write(byteArray);
                                                                        } catch (FileNotFoundException e) {
                                                                            e.printStackTrace();
                                                                            progress.dismiss();
                                                                            return;
                                                                        } catch (IOException e) {
                                                                            e.printStackTrace();
                                                                            // Removes the incomplete file so a later click does
                                                                            // not open it as if it were complete.
                                                                            myFile.delete();
                                                                            progress.dismiss();
                                                                            return;
                                                                        }
                                                                        // Reached only after the bytes have been fully
                                                                        // written.
                                                                        Toast.makeText(getActivity(), "فایل در این آدرس ذخیره شده است: " + myFile.getPath(), Toast.LENGTH_LONG).show();
                                                                        try {
                                                                            FileOpen.openFile(getActivity().getApplicationContext(), myFile);
                                                                        } catch (Exception exep) {
                                                                            exep.printStackTrace();
                                                                        }
                                                                    }
                                                                    // One dismiss covers the false, true and
                                                                    // unrecognised result values.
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
                                                        // Error path for the received-file download, guarded
                                                        // against detachment like the others.
                                                        if (!isAdded()) return;
                                                        Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                                                        VolleyLog.d("ErrorUrl:" + "bug ");
                                                        progress.dismiss();
                                                    }
                                                });
                                                // Adding the request to the queue
                                                AppController.getInstance().getRequestQueue().getCache().clear();
                                                // Queued after clearing the cache, the same as the
                                                // other two requests.
                                                AppController.getInstance().addToRequestQueue(arrayreq);
                                            }

                                        }
                                    });
                                }
                                // The file section and its divider close the card.
                                linearBack.addView(linearTop4);
                                linearBack.addView(line4);

                                // The card becomes visible only at this point. One details request
                                // is sent per onCreateView, so each created view gets at most one
                                // card.
                                mainLayout.addView(linearBack);
                            }
                            // Dismisses after a true result, once the card has been added, and
                            // after any unrecognised result value.
                            progress.dismiss();
                            }

                        } catch (JSONException e) {

                            // Covers an empty reply array and any missing field. Since addView on
                            // mainLayout comes last, nothing has been added when a field lookup
                            // fails.
                            Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                            progress.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Guard against delivery after detach, as in the success listener.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                // Logs the endpoint and the Volley error message.
                VolleyLog.d("ErrorUrl: " + url);
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        });
        //Refresh cache
        AppController.getInstance().getRequestQueue().getCache().clear();
        // Queued after clearing Volley's cache; the listener runs later.
        AppController.getInstance().addToRequestQueue(arrayreq);
        // With Volley's default delivery on the main thread, no reply can be handled while this
        // method is still running, so this clears what the inflated layout placed in mainLayout
        // before the card is added.
        mainLayout.removeAllViews();
        return rootView;
    }


    /**
     * Dismisses the dialog held in progress when the view goes away, whether it came from the
     * initial load or from a download click.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progress.dismiss();
    }

    /**
     * Makes the root view focusable in touch mode and gives it focus, so its key listener receives
     * the Back key.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Back is acted on, so one press causes one replace; other keys
                // and the key-down are not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back does not pop a back stack here. It replaces the content of
                    // frame_container with a new HomeFragment.
                    Fragment fragment = new HomeFragment();
                    Bundle args = new Bundle();
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Enter and exit animations for this transaction, followed by the pair used if
                    // the transaction is popped.
                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,
                            R.anim.slide_out_down, R.anim.slide_out_up);
                    args.putString("", "");
                    fragment.setArguments(args);
                    ft.replace(R.id.frame_container, fragment).commit();
                    // Consumes the event so the activity does not also handle this Back press.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

}
