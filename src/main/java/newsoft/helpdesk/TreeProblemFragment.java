/*
 * Builds a vertical list with one row for each entry of the string array list_pc, putting a 1dp
 * divider before each row, and makes the back button swap the container to HomeFragment. Each row
 * is a fixed-height vertical frame holding a horizontal strip: a weighted spacer, then the entry's
 * text, then a small icon. The strip's view id is the entry's array index. All views are created
 * in onCreateView, so the list is rebuilt whenever the fragment's view is recreated.
 */
package newsoft.helpdesk;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TreeProblemFragment  extends Fragment {
	private int _id;
     /**
      * Container from the inflated layout; each divider and row is appended to it in array order.
      */
     LinearLayout mainLayout;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_tree_problem, container,
				false);
		mainLayout=(LinearLayout)rootView.findViewById(R.id.mainLayout);
		
		 // The display density. Several sizes below are overwritten with dip or WRAP_CONTENT
		 // values, so this factor only reaches margins and the icon size.
		 final float scale = getActivity().getResources().getDisplayMetrics().density;
		  
	       String[] ListPc = getResources().getStringArray(R.array.list_pc);
	       
	       	// With an empty list_pc no dividers or rows are added, and only the back button gets
	       	// wired.
	       	for(int i=0;i<ListPc.length;i++)
	       	{
	       		// Both values are final so the anonymous listener below can capture them; id also
	       		// becomes the strip's view id.
	       		final int id=i;
	       	   final String name=ListPc[i];
	   
	       		  LinearLayout linearBack = new LinearLayout(rootView.getContext());
				  LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (40 * scale));
				  layoutParams.setMargins((int) (10 * scale), (int) (0 * scale), (int) (10 * scale), (int) (5 * scale));
				  // Replaces the height with 40dp converted by applyDimension, which for DIP
				  // multiplies by density, so density 2.0 gives 80 px.
				  layoutParams.height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				  linearBack.setLayoutParams(layoutParams);
				  linearBack.setOrientation(LinearLayout.VERTICAL);

				  
				  
				  // A 7dp top margin for the strip; at density 1.5 this is 10.5 px, truncated to
				  // 10 by the int cast.
				  int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, rootView.getResources().getDisplayMetrics());
				  LinearLayout linearTop=new LinearLayout(rootView.getContext());
				  LinearLayout.LayoutParams layoutParamsTop=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (40 * scale));
				  layoutParamsTop.setMargins((int) (0 * scale), px, (int) (0* scale), (int) (0 * scale));
				 
				  // WRAP_CONTENT overrides the 40*scale height from the constructor, so the strip
				  // takes the height of its text and icon.
				  layoutParamsTop.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				  linearTop.setLayoutParams(layoutParamsTop);
				  linearTop.setOrientation(LinearLayout.HORIZONTAL);
				  // Entries 0..n-1 get view ids 0..n-1, which are read back into idGroupAsTarget.
				  linearTop.setId(id);
				  final int idGroupAsTarget=linearTop.getId();
				 
				  // Spacer: zero width with weight 0.7, and the only weighted child of the strip,
				  // so it takes all leftover width and pushes the text and icon to the end of the
				  // row.
				  View view = new View(rootView.getContext());
				  LinearLayout.LayoutParams layoutParamsView=new LinearLayout.LayoutParams((int) (1 * scale),(int) (40 * scale));
				  layoutParamsView.height=(int) (0 * scale);
				  layoutParamsView.width=(int) (0 * scale);
				  layoutParamsView.weight=0.7f;
				  view.setLayoutParams(layoutParamsView);
				  linearTop.addView(view);
				  linearTop.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				  
				  
				  
				  LinearLayout linearCenter=new LinearLayout(rootView.getContext());
				  LinearLayout.LayoutParams layoutParamsCenter=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int) (40 * scale));
				  layoutParamsCenter.gravity=Gravity.CENTER;
				  layoutParamsCenter.setMargins((int) (0 * scale), (int) (0 * scale), (int) (0* scale), (int) (0 * scale));
				  layoutParamsCenter.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				  layoutParamsCenter.width=LinearLayout.LayoutParams.WRAP_CONTENT;
				  linearCenter.setLayoutParams(layoutParamsCenter);
				  linearCenter.setOrientation(LinearLayout.VERTICAL);
				 
				  // Shows the entry's name despite the variable name; MATCH_PARENT width inside a
				  // WRAP_CONTENT parent lets the centered block size itself to the text.
				  TextView textViewDate=new TextView(rootView.getContext());
					LinearLayout.LayoutParams layoutParamsTextDate=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (40 * scale));
					layoutParamsTextDate.height=LinearLayout.LayoutParams.WRAP_CONTENT;
					layoutParamsTextDate.width=LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParamsTextDate.gravity=Gravity.CENTER;
					textViewDate.setText(name);
					layoutParamsTextDate.setMargins((int) (0 * scale), (int) (2 * scale), (int) (0* scale), (int) (0 * scale));
					textViewDate.setLayoutParams(layoutParamsTextDate);
					textViewDate.setTextColor(getResources().getColor(R.color.front_card_text));
					// getDimension already returns pixels for the current density, so passing
					// COMPLEX_UNIT_PX keeps the size from being scaled a second time.
					textViewDate.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							getResources().getDimension(R.dimen.font_size_form_min));
					linearCenter.addView(textViewDate); 
					
				  linearTop.addView(linearCenter);
	
				  
				  
				  // A 20*scale square icon, centered vertically, with 5 and 10 scaled margins on
				  // its left and right.
				  ImageView imageView = new ImageView(rootView.getContext());
					LinearLayout.LayoutParams layoutParamsImage=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParamsImage.width=(int) (20 * scale);
					layoutParamsImage.height=(int) (20 * scale);
					layoutParamsImage.gravity=Gravity.CENTER_VERTICAL;
					layoutParamsImage.setMargins((int) (5 * scale), (int) (0 * scale), (int) (10* scale), (int) (0 * scale));
					imageView.setImageResource(R.drawable.pc);
					imageView.setLayoutParams(layoutParamsImage);
					linearTop.addView(imageView);
				  linearBack.addView(linearTop);
	
				  
				  

		          // Divider of 1dp height in the gap color; it is added before its row, so the
		          // list starts with a divider and there is none after the last row.
		          LinearLayout line = new LinearLayout(rootView.getContext());
				  LinearLayout.LayoutParams layoutParamLine=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				  layoutParamLine.setMargins((int) (10 * scale), (int) (0 * scale), (int) (5* scale), (int) (0 * scale));
				  layoutParamLine.height=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
					line.setLayoutParams(layoutParamLine);
					line.setBackgroundResource(R.color.gap);
					mainLayout.addView(line);
					mainLayout.addView(linearBack);
	       		
	       		
	       	}

		
		

		
		
		// Replaces whatever is in frame_container with a new HomeFragment; the transaction is not
		// added to the back stack, so the system back key does not return here.
		rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Fragment fragment = new HomeFragment();
            	final FragmentManager fragmentManager = getFragmentManager();
       	         fragmentManager.beginTransaction()
       	                    .replace(R.id.frame_container, fragment)
       	                    .commit();
            	
            }
        });
		
		return rootView;
	}
	
	
	
}
