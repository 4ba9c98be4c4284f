/*
 * Lets the user pick a file, checks it, and moves on to the print-property screen, keeping the
 * chosen path in the static Help.fileUrl. getFile starts the FilePicker activity, and
 * onActivityResult writes the returned path both to the path label and to Help.fileUrl.
 * onCreateView shows any path already stored there and wires the browse and next buttons. The next
 * button reads Help.fileUrl and checks that the path label is filled, the size and the extension
 * before replacing this fragment. onResume routes the back key to HomeFragment.
 */
package newsoft.helpdesk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import helpClass.FilePicker;
import helpClass.Help;

import java.io.File;

public class PrintUploadFragment extends Fragment {
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on results that
	 * carry it.
	 */
	private static final int REQUEST_PICK_FILE = 1;
	private Button Browse;
	private TextView filePath;
	private TextView filePath1;
	private File selectedFile;
	private TextView textViewPass;
	private TextView textViewPhone;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View rootView = inflater.inflate(R.layout.fragment_print_upload,
				container, false);
		filePath = (TextView) rootView.findViewById(R.id.file_path);
		filePath1 = (TextView) rootView.findViewById(R.id.file_path1);
		// A path chosen on an earlier visit is still in Help.fileUrl, so it is shown again and the
		// alternate label is hidden.
		if(! Help.fileUrl.equals("") )
		{
			filePath.setText(Help.fileUrl);
			filePath1.setVisibility(View.GONE);
			filePath.setVisibility(View.VISIBLE);
		}

		rootView.findViewById(R.id.browse).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						getFile();
					}

				});

		rootView.findViewById(R.id.nextLevel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The checks run in order (empty label, size, extension); the first one
						// that fails shows its toast and stops, and only a path that passes all
						// three opens PrintPropertyFragment.
						if (filePath.getText().toString().equals("")) {
							Toast.makeText(
									rootView.getContext(),
									"\u0644\u0637\u0641\u0627 \u0641\u0627\u06cc\u0644 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u062e\u0648\u062f \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f",
									Toast.LENGTH_LONG).show();
						} else {
							// The size and extension come from Help.fileUrl, not from the label
							// text; File.length() returns 0 for a path that does not exist, so
							// such a path passes the size check.
							File selectedFile = new File(Help.fileUrl);
							// a file without an extension gets an empty one and is rejected below
							int dotIndex = Help.fileUrl.lastIndexOf(".");
							// The match against the allowed list is case-sensitive and takes the
							// last dot anywhere in the path, so "/sdcard/report.PDF" gives ".PDF"
							// and is refused, and "/sdcard/dir.x/file" gives ".x/file".
							String extension = dotIndex >= 0 ? Help.fileUrl.substring(dotIndex) : "";

							// File.length() is in bytes: a file of 12328961 bytes is refused,
							// while one of exactly 12328960 is allowed.
							if(selectedFile.length() > 12328960) {
								Toast.makeText(
										rootView.getContext(),
										"\u062d\u062c\u0645 \u0641\u0627\u06cc\u0644 \u0634\u0645\u0627 \u0646\u0628\u0627\u06cc\u062f \u0628\u06cc\u0634 \u0627\u0632 10 \u0645\u06af \u0628\u0627\u0634\u062f",
										Toast.LENGTH_LONG).show();
							}
							else if(!extension.equals(".gif") &&
									!extension.equals(".jpeg") &&
									!extension.equals(".jpg") &&
									!extension.equals(".JPG") &&
									!extension.equals(".png") &&
									!extension.equals(".pdf") &&
									!extension.equals(".doc") &&
									!extension.equals(".txt") &&
									!extension.equals(".docx") &&
									!extension.equals(".xls") &&
									!extension.equals(".xlsx") &&
									!extension.equals(".bmp") &&
									!extension.equals(".zip") &&
									!extension.equals(".rar") &&
									!extension.equals(".odp") &&
									!extension.equals(".3gp") &&
									!extension.equals(".amr") &&
									!extension.equals(".wav") &&
									!extension.equals(".mp3") &&
									!extension.equals(".mp4") &&
									!extension.equals(".mov") &&
									!extension.equals(".GIF") &&
									!extension.equals(".PNG") ) {
								// The rejected extension is appended to the message so the user
								// sees what was found.
								Toast.makeText(
										rootView.getContext(),
										"\u0646\u0648\u0639 \u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0639\u0648\u0636 \u06a9\u0646\u06cc\u062f" + extension,
										Toast.LENGTH_LONG).show();
							}
							else {

								Fragment fragment = new PrintPropertyFragment();
								Bundle bundle = new Bundle();
								FragmentManager fragmentManager = getFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager
										.beginTransaction();
								fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
								bundle.putString("", "");
								// set Fragmentclass Arguments
								fragment.setArguments(bundle);
								// replace() without addToBackStack, so the back key cannot pop
								// back to this screen through the fragment back stack.
								fragmentTransaction.replace(R.id.frame_container,
										fragment).commit();
							}
						}
					}
				});
		return rootView;
	}

	private void getFile() {
		Intent intent = new Intent(getActivity(), FilePicker.class);
		// Started from the fragment, so the result comes to this fragment's onActivityResult
		// rather than only to the activity's.
		startActivityForResult(intent, REQUEST_PICK_FILE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other result codes leave the label and Help.fileUrl unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_PICK_FILE:
					if (data.hasExtra("file_path")) {
						selectedFile = new File(
								data.getStringExtra("file_path")
						);
						filePath1.setVisibility(View.GONE);
						filePath.setVisibility(View.VISIBLE);
						filePath.setText(selectedFile.getPath());
						// Storing the path statically lets onCreateView restore it and the next
						// button read it after this fragment is re-created.
						Help.fileUrl = selectedFile.getPath();

					}
					break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The root view must be focusable and hold focus to receive key events; onResume runs
		// after onCreateView, so getView() already has the layout.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up is handled so one press triggers a single transaction; returning
				// true consumes it, and other keys return false and keep their normal handling.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					// handle back button event
					Fragment fragment = new HomeFragment();
					Bundle bundle = new Bundle();
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager
							.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
					bundle.putString("", "");
					// set Fragmentclass Arguments
					fragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.frame_container, fragment).commit();
					return true;
				}
				return false;
			}
		});
	}
}
