/*
 * Builds a print-order form of option spinners and two text fields, copies the chosen values into
 * static fields on Help, and posts them with a chosen file to a web service. onCreateView fills
 * each spinner from paired label and id resource arrays and preselects today's date. The
 * next-level button checks the page count, copies every choice into Help, then calls sendRequest.
 * sendRequest reads the file named by Help.fileUrl, Base64-encodes it and posts it with those Help
 * values through the shared Volley queue, showing a progress dialog that its callbacks and
 * onDestroyView close. The file-select button and the back key both replace this fragment with
 * PrintUploadFragment, while a successful order moves on to PrintRequestFlowFragment.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.util.Base64;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import helpClass.AppController;
import helpClass.CustomJsonArrayRequest;
import helpClass.Help;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import spinnerCustom.CustomSpinnerAdapterDate;
import spinnerCustom.SpinnerRowModel;

public class PrintPropertyFragment extends Fragment {

    /**
     * Reassigned for each option spinner during setup, so afterwards it holds the hour spinner's
     * adapter; each spinner keeps its own adapter instance through setAdapter.
     */
    private CustomSpinnerAdapterDate customSpinnerAdapterNum;
    /**
     * Scratch labels reused for every option spinner; entry i is the text shown for row i.
     */
    private String[] num;
    /**
     * Scratch ids paired by index with num; entry i becomes row i's id, which is the value the
     * click handler stores and sends, not the label.
     */
    private int[] numId;
    private Spinner paperSize;
    private Spinner jahat;
    private Spinner vajh;
    private Spinner paperHalat;
    private Spinner paperType;
    private Spinner serviceJanebi;
    /**
     * Raw list reused like num; each spinner is given a fresh list, so earlier spinners keep their
     * own rows.
     */
    List listRowItemsNum;
    /**
     * Day, month and year spinners whose row ids are the parsed numbers they display.
     */
    Spinner listDateDay;
    Spinner listDateMon;
    Spinner listDateYear;
    private Spinner timeHour;
    /**
     * Set only in sendRequest, so it stays null until the first request; closed by the response
     * callbacks or by onDestroyView.
     */
    private ProgressDialog progress;



    /**
     * Inflates the form, fills every spinner, sets today's date as the default receive date and
     * wires the two buttons; the spinners must be filled here because the click handler casts each
     * selected item to SpinnerRowModel.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        final View rootView = inflater.inflate( R.layout.fragment_print_property, container,false );

        // Each option spinner follows the same steps: load labels and ids, wrap each pair in a
        // SpinnerRowModel, and attach a new adapter. The id array needs at least as many entries
        // as the label array, or the loop throws ArrayIndexOutOfBoundsException.
        paperSize=(Spinner)rootView.findViewById(R.id.paperSize);
        num = getResources().getStringArray( R.array.paperSize );
        numId = getResources().getIntArray( R.array.paperSizeId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<num.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum=new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        paperSize.setAdapter(customSpinnerAdapterNum);


        jahat=(Spinner)rootView.findViewById(R.id.jahat);
        num = getResources().getStringArray( R.array.paperJahat );
        numId = getResources().getIntArray( R.array.paperJahatId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<num.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum=new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        jahat.setAdapter(customSpinnerAdapterNum);

        vajh=(Spinner)rootView.findViewById(R.id.vajh);
        num = getResources().getStringArray( R.array.papervVajeh );
        numId = getResources().getIntArray( R.array.papervVajehId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<num.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum=new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        vajh.setAdapter(customSpinnerAdapterNum);

        paperHalat=(Spinner)rootView.findViewById(R.id.paperHalat);
        num = getResources().getStringArray( R.array.paperHalat );
        numId = getResources().getIntArray( R.array.paperHalatId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<num.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum=new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        paperHalat.setAdapter(customSpinnerAdapterNum);


        paperType=(Spinner)rootView.findViewById(R.id.paperType);
        num = getResources().getStringArray( R.array.paperType );
        numId = getResources().getIntArray( R.array.paperTypeId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<num.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum=new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        paperType.setAdapter(customSpinnerAdapterNum);

        serviceJanebi=(Spinner)rootView.findViewById(R.id.serviceJanebi);
        num = getResources().getStringArray( R.array.serviceJanebi );
        numId = getResources().getIntArray( R.array.serviceJanebiId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for (int i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        serviceJanebi.setAdapter(customSpinnerAdapterNum);


        // This spinner's row id becomes the hour in receiveDate, so id 14 ends up as "14:00:00".
        timeHour=(Spinner)rootView.findViewById(R.id.timeHour);
        num = getResources().getStringArray( R.array.timeHour );
        numId = getResources().getIntArray( R.array.timeHourId );
        listRowItemsNum = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<num.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i], 0, num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum=new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        timeHour.setAdapter(customSpinnerAdapterNum);





        //__________________date_________
        listDateDay = (Spinner)rootView.findViewById(R.id.dateDay);
        // Date rows get their id by parsing the label itself, so every entry of date_day must be a
        // decimal integer or Integer.valueOf throws NumberFormatException.
        String[] day = getResources().getStringArray( R.array.date_day );
        List listRowItemsDay = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<day.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(day[i]),0 ,day[i]);
            listRowItemsDay.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterDay = new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsDay);
        customSpinnerAdapterDay.setDropDownViewResource(R.layout.myspinner_selector);
        listDateDay.setAdapter(customSpinnerAdapterDay);

        listDateMon = (Spinner)rootView.findViewById(R.id.dateMon);
        // Same parse-the-label rule as the day list; month ids are the month numbers shown.
        String[] mon = getResources().getStringArray( R.array.date_mon );
        List listRowItemsMon = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<mon.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(mon[i]),0 ,mon[i]);
            listRowItemsMon.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterMon = new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsMon);
        customSpinnerAdapterMon.setDropDownViewResource(R.layout.myspinner_selector);
        listDateMon.setAdapter(customSpinnerAdapterMon);


        listDateYear = (Spinner)rootView.findViewById(R.id.dateYear);
        // Same parse-the-label rule; the year positions below assume this array runs upward from
        // 1396 in steps of one.
        String[] year = getResources().getStringArray( R.array.date_year );
        List listRowItemsYear = new ArrayList<SpinnerRowModel>();
        for(int i=0; i<year.length;i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(year[i]),0 ,year[i]);
            listRowItemsYear.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterYear = new CustomSpinnerAdapterDate(getActivity(),R.layout.spinner_item_row_date,listRowItemsYear);
        customSpinnerAdapterYear.setDropDownViewResource(R.layout.myspinner_selector);
        listDateYear.setAdapter(customSpinnerAdapterYear);

        //-------------- create default receive date (today, Shamsi)
        String today = Help.MiladiToShamsi(Help.getDateNow());
        // The date string is split on "/" and read as year, month, day in that order, so a value
        // like "1398/05/07" gives the parts "1398", "05" and "07".
        String[] datetime = today.split("/");

        int d=Integer.valueOf(datetime[2]);
        // setSelection takes a list position, not an id, so d-1 lands on day d only if date_day
        // lists days in order from 1; "07" parses to 7 and selects position 6.
        listDateDay.setSelection(d-1);

        int m=Integer.valueOf(datetime[1]);
        listDateMon.setSelection(m-1);

        // year list starts at 1396
        int y=Integer.valueOf(datetime[0]);
        // Turns the year into a position from the start of the year list: 1398 minus 1396 gives
        // position 2.
        y-=1396;
        listDateYear.setSelection(y);
        //-------------- end create default receive date


        rootView.findViewById( R.id.nextLevel ).setOnClickListener( new View.OnClickListener() {

            // This copies the form into static fields on Help and sends the order. An empty or
            // unreadable page count, or one below 1, shows a toast and stores nothing.
            public void onClick(View v) {
                // The page count is checked first; nothing is written to Help unless it parses to
                // at least 1.
                EditText editTextNumberPage=(EditText)rootView.findViewById(R.id.editTextNumberPage);
                String numberPage = editTextNumberPage.getText().toString().trim();
                int pages;
                try {
                    pages = Integer.parseInt(numberPage);
                } catch (NumberFormatException e) {
                    // A non-numeric or empty entry becomes 0 so that it falls into the same
                    // rejection branch as an explicit 0.
                    pages = 0;
                }
                // Worked cases: "", "abc", "0" and "-3" all give pages below 1 and only show the
                // toast, while " 2 " trims to 2 and continues.
                if(pages<1)
                    Toast.makeText(getActivity(),"تعداد صفحهات شما باید بیش از یک برگ باشد", Toast.LENGTH_LONG).show();
                else {
                Help.numberPage=editTextNumberPage.getText().toString();

                EditText editTextNumberCopy=(EditText)rootView.findViewById(R.id.editTextNumberCopy);
                Help.numberCopy=editTextNumberCopy.getText().toString();

                // Each choice is stored as the selected row's id turned into a string, so a row
                // built with id 3 stores "3"; getSelectedItem is cast straight to SpinnerRowModel,
                // which holds because every adapter here is filled only with those rows.
                SpinnerRowModel sizeItem = (SpinnerRowModel) paperSize.getSelectedItem();
                int size = sizeItem.getId();
                Help.paperSize=String.valueOf(size);

                SpinnerRowModel jahatItem = (SpinnerRowModel) jahat.getSelectedItem();
                // This local int shadows the jahat field for the rest of onClick, which is why the
                // field is read on the previous line before the declaration.
                int jahat = jahatItem.getId();
                Help.paperJahat=String.valueOf(jahat);

                SpinnerRowModel vajhItem = (SpinnerRowModel) vajh.getSelectedItem();
                // Same shadowing as with jahat: from here on vajh names the int, not the spinner
                // field.
                int vajh = vajhItem.getId();
                Help.paperVajh=String.valueOf(vajh);

                SpinnerRowModel halatItem = (SpinnerRowModel) paperHalat.getSelectedItem();
                int halat = halatItem.getId();
                Help.paperHalat=String.valueOf(halat);

                SpinnerRowModel typeItem = (SpinnerRowModel) paperType.getSelectedItem();
                int type = typeItem.getId();
                Help.paperType=String.valueOf(type);

                SpinnerRowModel serviceItem = (SpinnerRowModel) serviceJanebi.getSelectedItem();
                int service = serviceItem.getId();
                Help.serviceJanebi=String.valueOf(service);


                //______________________________date_____________________________
                SpinnerRowModel itemDay = (SpinnerRowModel) listDateDay.getSelectedItem();
                // The date parts are the parsed numbers from the date spinners, so no position
                // arithmetic is needed in this direction.
                int day = itemDay.getId();
                SpinnerRowModel itemMon = (SpinnerRowModel) listDateMon.getSelectedItem();
                int mon = itemMon.getId();
                SpinnerRowModel itemYear = (SpinnerRowModel) listDateYear.getSelectedItem();
                int year = itemYear.getId();

                SpinnerRowModel hourItem = (SpinnerRowModel) timeHour.getSelectedItem();
                int hour = hourItem.getId();

                // No zero padding is added: year 1398, month 5, day 7 and hour 14 give "1398/5/7
                // 14:00:00".
                String receiveDate = String.valueOf(year)+"/"+String.valueOf(mon)+"/"+String.valueOf(day)+" "+String.valueOf(hour)+":00:00";
                Help.receiveDate=String.valueOf(receiveDate);
                // sendRequest reads the Help fields assigned above, so they must all be set before
                // this call.
                sendRequest();
                }


            }
        } );

        // Goes back to the upload screen with the same slide animations the back key uses below.
        rootView.findViewById( R.id.selectFile ).setOnClickListener( new View.OnClickListener() {

            public void onClick(View v) {

                Fragment fragment = new PrintUploadFragment();
                Bundle args = new Bundle();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(
                        R.anim.slide_in_up,
                        R.anim.slide_in_down,
                        R.anim.slide_out_down,
                        R.anim.slide_out_up
                );
                // The arguments bundle carries only an empty key and value; the target fragment
                // gets a non-null bundle with no named entries.
                args.putString("", "");
                fragment.setArguments(args);
                // No addToBackStack call is made, so this transaction adds no back-stack entry.
                transaction.replace(R.id.frame_container, fragment).commit();
            }
        } );
        return rootView;


        }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a dialog that is still showing when the view goes away; the response callbacks
        // return early once the fragment is detached, so they would not close it.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        //change click for back

        getView().setFocusableInTouchMode( true );
        // The root view must be focusable in touch mode and hold focus, or it gets no key events
        // and the listener below never fires.
        getView().requestFocus();
        // Registered on every resume; setOnKeyListener replaces any earlier listener, so only one
        // is active.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts only on the release of the back key, so one press triggers a single
                // replacement.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {


                            Fragment fragment = new PrintUploadFragment();
                            Bundle args = new Bundle();
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setCustomAnimations(
                                    R.anim.slide_in_up,
                                    R.anim.slide_in_down,
                                    R.anim.slide_out_down,
                                    R.anim.slide_out_up
                            );
                            args.putString("", "");
                            fragment.setArguments(args);
                            transaction.replace(R.id.frame_container, fragment).commit();

                    // Returning true consumes the back key release so it is not handled further.
                    return true;

                } else {

                    // Every other key or action returns false and continues through normal key
                    // handling.
                    return false;

                }

            }
        });
        //end click for back

    }

    /**
     * Reads the whole chosen file into memory, sends it with the form values as one POST, and
     * routes on the "result" field of the reply; Help.fileUrl must name a readable file.
     */
    private void sendRequest() {
        File file = new File(Help.fileUrl);
        // The buffer is sized from file.length() cast to int; readFully fills it exactly or throws
        // EOFException, an IOException, if fewer bytes arrive.
        byte[] bytes = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            in.close();
        } catch (IOException e) {
            // Any read failure shows a toast and returns before the dialog is created, so progress
            // keeps its earlier value and nothing is queued.
            Toast.makeText(getActivity(), "لطفا فایل مورد نظر خود را انتخاب نمایید", Toast.LENGTH_LONG).show();
            return;
        }
        // Keys must match the names the server reads; every value except fileName and file comes
        // from the Help fields set by the click handler or elsewhere in the app.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", Help.phone);
        params.put("password", Help.password);
        params.put("numberPage", Help.numberPage);
        params.put("numberCopy", Help.numberCopy);
        params.put("paperSize", Help.paperSize);
        params.put("paperJahat", Help.paperJahat);
        params.put("paperVajh", Help.paperVajh);
        params.put("paperHalat", Help.paperHalat);
        params.put("paperType", Help.paperType);
        params.put("serviceJanebi", Help.serviceJanebi);
        params.put("receiveDate", Help.receiveDate);
        params.put("fileName", file.getName());
        // NO_WRAP leaves out line breaks, so the encoded file is one continuous string inside the
        // form parameters.
        params.put("file", Base64.encodeToString(bytes, Base64.NO_WRAP));
        // Indeterminate dialog created before queueing, so both callbacks can dismiss it.
        progress = ProgressDialog.show(getActivity(), "", "در حال انجام عملیات", true);
        CustomJsonArrayRequest request = new CustomJsonArrayRequest(Request.Method.POST, "https://www.service-host.example/HelpDesk.WebServices/PrintSendRequest.php", params, new Response.Listener<JSONArray>() {
            public void onResponse(JSONArray response) {
                // Once the fragment is detached getActivity can return null, so the response is
                // dropped here instead of touching the UI.
                if (!isAdded()) return;
                try {
                    // Only the first object of the reply array is read; an empty array makes
                    // get(0) throw JSONException, which reaches the catch branch below.
                    JSONObject person = (JSONObject) response.get(0);
                    String result = person.getString("result");
                    // Three result values are handled: "noMoney" and "false" show a toast and stay
                    // on this screen, "true" updates the credit and moves on; any other value only
                    // closes the dialog.
                    if (result.equals("noMoney")) {
                        Toast.makeText(getActivity(), "موجودی شما جهت پرداخت هزینه چاپ کافی نمی باشد", Toast.LENGTH_LONG).show();
                    } else if (result.equals("false")) {
                        Toast.makeText(getActivity(), "مشکلی در ثبت درخواست شما به وجود آمده است", Toast.LENGTH_LONG).show();
                    } else if (result.equals("true")) {
                        Help.amount = person.getString("amount");
                        ((TextView) getActivity().findViewById(R.id.customerCredit)).setText("اعتبار  " + Help.amount + " تومان");
                        Toast.makeText(getActivity(), "درخواست شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                        Fragment fragment = new PrintRequestFlowFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("", "");
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
                        // commitAllowingStateLoss lets the replacement go through even if the
                        // activity already saved its state by the time the reply arrives, where a
                        // plain commit would throw IllegalStateException.
                        transaction.replace(R.id.frame_container, fragment).commitAllowingStateLoss();
                    }
                    // Dismissed after every handled or unhandled result value, including after the
                    // replacement on success.
                    progress.dismiss();
                } catch (JSONException e) {
                    // Covers a missing "result" or "amount" field as well as an empty or malformed
                    // reply array.
                    Toast.makeText(getActivity(), ".در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    progress.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns early when detached; a dialog left open then is closed by onDestroyView.
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "در اتصال شما به سرور مشکلی به وجود آمده است", Toast.LENGTH_LONG).show();
                VolleyLog.d("ErrorUrl: https://www.service-host.example/HelpDesk.WebServices/PrintSendRequest.php");
                VolleyLog.d("Error: " + error.getMessage());
                progress.dismiss();
            }
        });
        // Empties the whole shared Volley cache, not only this request's entry, before queueing.
        AppController.getInstance().getRequestQueue().getCache().clear();
        // The request runs on the application-wide queue, so its callbacks can arrive after this
        // fragment has been replaced, which the isAdded checks above account for.
        AppController.getInstance().addToRequestQueue(request);
    }
}
