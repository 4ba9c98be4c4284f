/*
 * Gathers an order's options on one form: four spinners filled from paired label and integer-id
 * resource arrays, three day, month and year spinners preset to the current date, and a page-count
 * field. On the next button it checks the page count and writes the selected ids, the text type's
 * title, the page count and a formatted date string into static fields of Help. It then replaces
 * the container with TypeSelectTypistFragment. The selectFile button and the back key both replace
 * it with TypeUploadFragment without storing anything. Fragment arguments carry no data, so the
 * selections reach later screens only through Help.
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

public class TypePropertyFragment extends Fragment {
	private Spinner typeIn;
	private Spinner lang;
	private Spinner typeText;
	private Spinner timeHour;
	
	/**
	 * num, numId, listRowItemsNum and customSpinnerAdapterNum are scratch values reused by the
	 * four spinner setups; once onCreateView returns they hold the timeHour data.
	 */
	private String[] num;
	private int[] numId;
    List listRowItemsNum;
	private CustomSpinnerAdapterDate customSpinnerAdapterNum;
	Spinner listDateDay;
		Spinner listDateMon;
		  Spinner listDateYear;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(R.layout.fragment_type_property, container,
				false);
		
		// Each setup builds a fresh list and adapter instead of clearing the shared ones, so every
		// spinner keeps its own data.
		typeIn=(Spinner)rootView.findViewById(R.id.typeIn);
		 num=getResources().getStringArray(R.array.typeIn);
	     numId=getResources().getIntArray(R.array.typeInId);
		listRowItemsNum = new ArrayList<SpinnerRowModel>();
		// Labels and ids are read by the same index, so the id array needs at least as many
		// entries as the label array, or ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < num.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(numId[i],0, num[i]);
			listRowItemsNum.add(item);
		}
		customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsNum);
		customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
		typeIn.setAdapter(customSpinnerAdapterNum);
		
		
		
		lang=(Spinner)rootView.findViewById(R.id.lang);
		 num=getResources().getStringArray(R.array.lang);
	     numId=getResources().getIntArray(R.array.langId);
		listRowItemsNum = new ArrayList<SpinnerRowModel>();
		for (int i = 0; i < num.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(numId[i],0, num[i]);
			listRowItemsNum.add(item);
		}
		customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsNum);
		customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
		lang.setAdapter(customSpinnerAdapterNum);
		
		
		
		typeText=(Spinner)rootView.findViewById(R.id.typeText);
		 num=getResources().getStringArray(R.array.typeText);
	     numId=getResources().getIntArray(R.array.typeTextId);
		listRowItemsNum = new ArrayList<SpinnerRowModel>();
		for (int i = 0; i < num.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(numId[i],0, num[i]);
			listRowItemsNum.add(item);
		}
		customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsNum);
		customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
		typeText.setAdapter(customSpinnerAdapterNum);
		
		
		
		timeHour=(Spinner)rootView.findViewById(R.id.timeHour);
		 num=getResources().getStringArray(R.array.timeHour);
	     numId=getResources().getIntArray(R.array.timeHourId);
		listRowItemsNum = new ArrayList<SpinnerRowModel>();
		for (int i = 0; i < num.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(numId[i],0, num[i]);
			listRowItemsNum.add(item);
		}
		customSpinnerAdapterNum = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsNum);
		customSpinnerAdapterNum.setDropDownViewResource(R.layout.myspinner_selector);
		timeHour.setAdapter(customSpinnerAdapterNum);	

// Spinner Drop down elements for Date Day
		 listDateDay = (Spinner) rootView
				.findViewById(R.id.dateDay);
		 // Each day label is parsed with Integer.valueOf to form its id, so every entry must be a
		 // plain integer or NumberFormatException is thrown; the id equals the shown number.
		 String[] day = getResources().getStringArray(R.array.date_day);
		 List listRowItemsDay = new ArrayList<SpinnerRowModel>();
		for (int i = 0; i < day.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(day[i]),0,
					day[i]);
			listRowItemsDay.add(item);
		}
		 CustomSpinnerAdapterDate customSpinnerAdapterDay = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsDay);
		customSpinnerAdapterDay.setDropDownViewResource(R.layout.myspinner_selector);
		listDateDay.setAdapter(customSpinnerAdapterDay);

		// Spinner Drop down elements for Date Mon
		 listDateMon = (Spinner) rootView
				.findViewById(R.id.dateMon);
		 String[] mon = getResources().getStringArray(R.array.date_mon);
		 List listRowItemsMon = new ArrayList<SpinnerRowModel>();
		for (int i = 0; i < mon.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(mon[i]),0,
					mon[i]);
			listRowItemsMon.add(item);
		}
		 CustomSpinnerAdapterDate customSpinnerAdapterMon = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsMon);
		customSpinnerAdapterMon.setDropDownViewResource(R.layout.myspinner_selector);
		listDateMon.setAdapter(customSpinnerAdapterMon);

		// Spinner Drop down elements for Date Year
		 listDateYear = (Spinner) rootView
				.findViewById(R.id.dateYear);
		 String[] year = getResources().getStringArray(R.array.date_year);
		 List listRowItemsYear = new ArrayList<SpinnerRowModel>();
		for (int i = 0; i < year.length; i++) {
			SpinnerRowModel item = new SpinnerRowModel(Integer.valueOf(year[i]),0,
					year[i]);
			listRowItemsYear.add(item);
		}
		 CustomSpinnerAdapterDate customSpinnerAdapterYear = new CustomSpinnerAdapterDate(getActivity(),
				R.layout.spinner_item_row_date, listRowItemsYear);
		customSpinnerAdapterYear.setDropDownViewResource(R.layout.myspinner_selector);
		listDateYear.setAdapter(customSpinnerAdapterYear);
        
		// The returned string is split on "/" and read as year, month and day from fields 0, 1 and
		// 2.
		String[] datetime= Help.MiladiToShamsi(Help.getDateNow()).split("/");
		int d = Integer.valueOf(datetime[2]);
		// Turns the day into a zero-based position, assuming the day list starts at 1 in order;
		// day 15 selects position 14.
		listDateDay.setSelection(d-1);
		int m = Integer.valueOf(datetime[1]);
		listDateMon.setSelection(m-1);
		int y = Integer.valueOf(datetime[0]);
		// The year becomes a position by subtracting 1396, so the year list must begin with that
		// year; a year of 1398 selects position 2.
		y=y-1396;
		listDateYear.setSelection(y);
		

		rootView.findViewById(R.id.nextLevel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The field is looked up on each click, so its current text is what gets read.
				EditText editTextNumberPage= (EditText) rootView.findViewById(R.id.editTextNumberPage);
				// An empty or unreadable field or values below 1 only show the toast, and nothing
				// is stored or navigated.
				String numberPage = editTextNumberPage.getText().toString().trim();
				int pages;
				try {
					pages = Integer.parseInt(numberPage);
				} catch (NumberFormatException e) {
					pages = 0;
				}
				if(pages<1){
					Toast.makeText(getActivity(), "تعداد صفحهات شما باید بیش از یک برگ باشد", Toast.LENGTH_LONG).show();
				}
				else{
					// The stored value is the untrimmed text, although the check above used the
					// trimmed copy, so " 12 " passes and is stored with its spaces.
					Help.TypeNumberPage=editTextNumberPage.getText().toString();
					
					int Id;
					SpinnerRowModel item;
					// Each spinner needs at least one entry: an empty one returns null from
					// getSelectedItem, and getId then throws NullPointerException.
					item = (SpinnerRowModel) typeIn.getSelectedItem();
					 Id=item.getId();
					Help.TypeIn=String.valueOf(Id);
					
					item = (SpinnerRowModel) lang.getSelectedItem();
					Help.TypeLang=String.valueOf(item.getId());
					
					item = (SpinnerRowModel) typeText.getSelectedItem();
					Id=item.getId();
					String text=item.getTitle();
					Help.TypeType=String.valueOf(Id);
					Help.TypeTypeName=text;
					
					String day="",mon="",time;
					 item = (SpinnerRowModel) listDateDay.getSelectedItem();
					Id=item.getId();
					// Day, month and hour are padded to two digits, so 7 becomes "07" and 12 stays
					// "12"; the year is not padded.
					if(Id<10){
						day="0"+String.valueOf(Id);
					}
					else{
						day=String.valueOf(Id);	
					}
					 item = (SpinnerRowModel) listDateMon.getSelectedItem();
					 Id=item.getId();
					 if(Id<10){
							mon="0"+String.valueOf(Id);
						}
						else{
							mon=String.valueOf(Id);	
						}
					item = (SpinnerRowModel) listDateYear.getSelectedItem();
					int year = item.getId();
					
					item = (SpinnerRowModel) timeHour.getSelectedItem();
					Id=item.getId();
					if(Id<10){
						time="0"+String.valueOf(Id);
					}
					else{
						time=String.valueOf(Id);	
					}
					// Minutes and seconds are fixed at zero; year 1398, month 3, day 7 and hour 9
					// give "1398/03/07 09:00:00".
					String receiveDate = String.valueOf(year) + "/" + mon + "/" + day+ " " + time+ ":00:00" ;
					Help.TypeDate= String.valueOf(receiveDate);
					
					
		            Fragment fragment = new TypeSelectTypistFragment();
		            Bundle args = new Bundle();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					// The four animations are used for enter, exit, pop-enter and pop-exit, in
					// that order.
					transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
		            // The arguments carry no selection; TypeSelectTypistFragment has to read the
		            // values from Help.
		            args.putString("", "");
		            fragment.setArguments(args);
		            transaction.replace(R.id.frame_container, fragment).commit();
		            
					
				}

				
				
			}
		});
		
		// Opens the upload screen without validating the form or writing anything to Help.
		rootView.findViewById(R.id.selectFile).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Fragment fragment = new TypeUploadFragment();
	            Bundle args = new Bundle();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
	            args.putString("", "");
	            fragment.setArguments(args);
	            transaction.replace(R.id.frame_container, fragment).commit();
	            
				
				
			}
		});
		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// The root view has to be focusable in touch mode and hold focus, or it would not receive
		// the back key event.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		// A new listener is set on every resume and replaces the previous one.
		getView().setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release of back navigates, and returning true consumes it; every
				// other key or action returns false and goes on to default handling.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					
					// Back leads to the same TypeUploadFragment as the selectFile button, again
					// without a back-stack entry.
					Fragment fragment = new TypeUploadFragment();
		            Bundle args = new Bundle();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
		            args.putString("", "");
		            fragment.setArguments(args);
		            transaction.replace(R.id.frame_container, fragment).commit();
					return true;
				}
				return false;
			}
		});
	}
	
	
}
