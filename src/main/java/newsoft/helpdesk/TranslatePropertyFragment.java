/*
 * Shows a translation-order form with spinners for source, target, language, subject, hour and a
 * Shamsi date, plus a page-count field. onCreateView fills each spinner with SpinnerRowModel rows
 * built from a pair of resource arrays (titles and ids), preselects today's date and wires two
 * buttons. The next-level button checks the input, copies the chosen ids and titles into static
 * fields of Help, builds a date-time string and swaps in TranslateSelectTranslatorFragment. The
 * selectFile button and the back key swap in TranslateUploadFragment. Form data reaches later
 * screens only through Help's static fields, not through fragment arguments.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import helpClass.Help;

import java.util.ArrayList;
import java.util.List;

import spinnerCustom.CustomSpinnerAdapterDate;
import spinnerCustom.SpinnerRowModel;

public class TranslatePropertyFragment extends Fragment {

    /**
     * Scratch arrays reused for each id-based spinner in turn; after onCreateView they hold only
     * the timeHour titles and ids.
     */
    private String[] num;
    private int[] numId;
    private Spinner translateIn;
    private Spinner translateOut;
    private Spinner translateSubject;
    private Spinner timeHour;
    /**
     * Reassigned to a fresh list before each spinner is filled, so no spinner shares rows with
     * another.
     */
    List listRowItemsNum;
    /**
     * Each spinner gets its own new adapter instance; this field ends up pointing at the last one
     * built, the timeHour adapter.
     */
    private CustomSpinnerAdapterDate customSpinnerAdapterNum;
    private Spinner lang;
    Spinner listDateDay;
    Spinner listDateMon;
    Spinner listDateYear;
    public TranslatePropertyFragment() {
        // Empty constructor required for fragment subclasses
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_translate_property, container, false);
        int i;
        translateIn = (Spinner) rootView.findViewById(R.id.translateIn);
        num = getResources().getStringArray(R.array.translateIn);
        numId = getResources().getIntArray(R.array.translateInId);
        listRowItemsNum = new ArrayList();
        // Row i pairs numId[i] with num[i], so the id array must be at least as long as the title
        // array or this loop throws ArrayIndexOutOfBoundsException.
        for (i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i],0,num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateIn.setAdapter(customSpinnerAdapterNum);
        translateOut = (Spinner) rootView.findViewById(R.id.translateOut);
        // The titles come from the same array as translateIn, and only the ids come from
        // translateOutId. The source/target check at the click handler relies on this shared title
        // list.
        num = getResources().getStringArray(R.array.translateIn);
        numId = getResources().getIntArray(R.array.translateOutId);
        listRowItemsNum = new ArrayList();
        for (i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i],0,num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateOut.setAdapter(customSpinnerAdapterNum);
        lang = (Spinner) rootView.findViewById(R.id.lang);
        num = getResources().getStringArray(R.array.translateLang);
        numId = getResources().getIntArray(R.array.translateLangId);
        listRowItemsNum = new ArrayList();
        for (i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i],0,num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        lang.setAdapter(customSpinnerAdapterNum);
        translateSubject = (Spinner) rootView.findViewById(R.id.translateSubject);
        num = getResources().getStringArray(R.array.translateSubject);
        numId = getResources().getIntArray(R.array.translateSubjectId);
        listRowItemsNum = new ArrayList();
        for (i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i],0,num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        translateSubject.setAdapter(customSpinnerAdapterNum);

        timeHour = (Spinner) rootView.findViewById(R.id.timeHour);
        num = getResources().getStringArray(R.array.timeHour);
        numId = getResources().getIntArray(R.array.timeHourId);
        listRowItemsNum = new ArrayList();
        for (i = 0; i < num.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(numId[i],0,num[i]);
            listRowItemsNum.add(item);
        }
        customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsNum);
        customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
        timeHour.setAdapter(customSpinnerAdapterNum);


        listDateDay = (Spinner) rootView.findViewById(R.id.dateDay);
        String[] day  = getResources().getStringArray(R.array.date_day);
        List listRowItemsDay = new ArrayList();
        // Each day string is parsed with Integer.valueOf, so every entry must be numeric; the id
        // equals the shown number, e.g. "7" becomes id 7. The same holds for the month and year
        // loops below.
        for (i = 0; i < day.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(day[i]),0,day[i]);
            listRowItemsDay.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterDay = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsDay);
        customSpinnerAdapterDay.setDropDownViewResource(R.layout.myspinner_selector);
        listDateDay.setAdapter(customSpinnerAdapterDay);
        listDateMon = (Spinner) rootView.findViewById(R.id.dateMon);
        String[] mon  = getResources().getStringArray(R.array.date_mon);
        List listRowItemsMon = new ArrayList();
        for (i = 0; i < mon.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(mon[i]),0,mon[i]);
            listRowItemsMon.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterMon = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsMon);
        customSpinnerAdapterMon.setDropDownViewResource(R.layout.myspinner_selector);
        listDateMon.setAdapter(customSpinnerAdapterMon);
        listDateYear = (Spinner) rootView.findViewById(R.id.dateYear);
        String[] year  = getResources().getStringArray(R.array.date_year);
        List listRowItemsYear = new ArrayList();
        for (i = 0; i < year.length; i++) {
            SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(year[i]),0,year[i]);
            listRowItemsYear.add(item);
        }
        CustomSpinnerAdapterDate customSpinnerAdapterYear = new CustomSpinnerAdapterDate(getActivity(), R.layout.spinner_item_row_date, listRowItemsYear);
        customSpinnerAdapterYear.setDropDownViewResource(R.layout.myspinner_selector);
        listDateYear.setAdapter(customSpinnerAdapterYear);

        // preselect today's Shamsi date; the year list starts at 1396
        String date = Help.MiladiToShamsi(Help.getDateNow());
        // The converted date is split as year/month/day, so index 0 is the year, 1 the month and 2
        // the day; a string without two slashes makes the indexing throw.
        String[] datetime = date.split("/");
        int d = Integer.valueOf(datetime[2]);
        // The spinner position is day minus one, so this only lines up if the day array starts at
        // 1 and runs in order; e.g. day 9 selects position 8.
        d--;
        listDateDay.setSelection(d);
        int m = Integer.valueOf(datetime[1]);
            m--;
        listDateMon.setSelection(m);
        int y = Integer.valueOf(datetime[0]);
        // E.g. Shamsi year 1397 selects position 1; a year outside the list's range gives a
        // position setSelection cannot match.
        y-=1396;
        listDateYear.setSelection(y);
        rootView.findViewById(R.id.nextLevel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editTextNumberPage = (EditText) rootView.findViewById(R.id.editTextNumberPage);
                String numberPage = editTextNumberPage.getText().toString().trim();
                // Blank input counts as 0 and is rejected with the toast; text that is not a whole
                // number makes parseInt throw NumberFormatException.
                int pass = numberPage.isEmpty() ? 0 : Integer.parseInt(numberPage);
                if (pass < 1) {
                    Toast.makeText(getActivity() , "تعداد صفحهات شما باید بیش از یک برگ باشد", Toast.LENGTH_LONG).show();
                } else {
                    // The raw field text is stored, not the trimmed or parsed value.
                    Help.TranslateNumberPage = editTextNumberPage.getText().toString();
                    SpinnerRowModel item = (SpinnerRowModel) translateIn.getSelectedItem();
                    int Id = item.getId();
                    // Ids are stored as strings; the matching title is kept alongside for display.
                    Help.TranslateIn = String.valueOf(Id);
                    String text = item.getTitle();
                    Help.TranslateInName = text;
                         // The language, source and target fields of Help are written before the
                         // equality check, so a rejected attempt still leaves them updated.
                         item = (SpinnerRowModel) lang.getSelectedItem();
                          Id = item.getId();
                         text = item.getTitle();
                        Help.TranslateLang = String.valueOf(Id);
                        Help.TranslateLangName = text;
                     item = (SpinnerRowModel) translateOut.getSelectedItem();
                     Id = item.getId();
                     text = item.getTitle();
                    Help.TranslateOut = String.valueOf(Id);
                    Help.TranslateOutName = text;
                    // Titles are compared rather than ids. Because both spinners share one title
                    // array, equal titles mean the same entry was picked in both.
                    if (Help.TranslateOutName.equals(Help.TranslateInName)) {
                        Toast.makeText(getActivity() , "زبان مبدا و مقصد نباید یکی باشد", Toast.LENGTH_LONG).show();
                    } else
                    {
                    // The subject, date and hour are only stored once source and target differ.
                    item = (SpinnerRowModel) translateSubject.getSelectedItem();
                        Id = item.getId();
                        text = item.getTitle();
                    Help.TranslateSubject = String.valueOf(Id);
                    Help.TranslateSubjectName = text;
                    int dayId,monId,yearId;
                    String dayS,monS,timeS;
                     item = (SpinnerRowModel) listDateDay.getSelectedItem();
                    dayId = item.getId();
                    // Zero-pads to two digits, e.g. 7 becomes "07" and 12 stays "12"; the month
                    // and hour below are padded the same way, while the year is used as is.
                    if (dayId < 10) {
                        dayS = "0"+ String.valueOf(dayId);
                    } else {
                        dayS = String.valueOf(dayId);
                    }
                    item = (SpinnerRowModel) listDateMon.getSelectedItem();
                    monId = item.getId();
                    if (monId < 10) {
                        monS ="0"+ String.valueOf(monId);
                    } else {
                        monS = String.valueOf(monId);
                    }
                    item = (SpinnerRowModel) listDateYear.getSelectedItem();
                    yearId = item.getId();
                    item = (SpinnerRowModel) timeHour.getSelectedItem();
                    Id = item.getId();
                    if (Id < 10) {
                        timeS = "0"+String.valueOf(Id);
                    } else {
                        timeS = String.valueOf(Id);
                    }
                    // E.g. year 1397, month 5, day 9 and hour 14 give "1397/05/09 14:00:00";
                    // minutes and seconds are always zero.
                    String receiveDate = String.valueOf(yearId)+"/"+monS+"/"+dayS+" "+timeS+":00:00";
                    Help.TranslateDate = String.valueOf(receiveDate);
                    // The arguments bundle carries no form data; the next screen has to read it
                    // from Help.
                    Fragment fragment = new TranslateSelectTranslatorFragment();
                    Bundle bundle = new Bundle();

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The custom animations must be set before replace so they apply to this
                    // transaction. The transaction is not added to the back stack here, which is
                    // why onResume handles the back key itself.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down
                            ,R.anim.slide_out_up);
                    String sendString="";
                    bundle.putString("", sendString);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit(); }
                }
            }
        });
        // Leaves the form without validating or storing anything and opens the upload screen with
        // the same slide animations.
        rootView.findViewById(R.id.selectFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new TranslateUploadFragment();
                Bundle bundle = new Bundle();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down
                        ,R.anim.slide_out_up);
                String sendString="";
                bundle.putString("", sendString);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.frame_container, fragment).commit();
            }
        });
       return rootView;
    }
    /**
     * Each time the fragment resumes, its root view is made focusable in touch mode and given
     * focus so that it receives key events. The listener acts only on the back key's ACTION_UP, so
     * one press triggers one replacement. It returns true to consume that event, and it returns
     * false for every other key or action so those pass on unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    // Back leads to the upload screen rather than popping a back stack entry,
                    // using the same animations and the same empty arguments as the selectFile
                    // button.
                    Fragment fragment = new TranslateUploadFragment();
                    Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down,R.anim.slide_out_down
                            ,R.anim.slide_out_up);
                    String sendString="";
                    bundle.putString("", sendString);
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.frame_container, fragment).commit();
                    return true;
                } else {
                    return false;
                }
            }
        } );
    }
}
