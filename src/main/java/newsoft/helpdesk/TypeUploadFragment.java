/*
 * Lets the user choose a file through the FilePicker activity and shows its path. On next, it
 * checks the file's size and then its extension before replacing the screen with
 * TypePropertyFragment. The chosen path lives in the static Help.fileUrl, so it survives
 * rebuilding this screen and is what the later steps read. onActivityResult writes the view's text
 * and that field together. Back leads to TypeManageFragment.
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
import android.widget.TextView;
import android.widget.Toast;

import helpClass.FilePicker;
import helpClass.Help;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * First step of a typing order: the user picks a file through FilePicker, its size and extension
 * are checked as in PrintUploadFragment, and TypePropertyFragment takes over. The path is kept in
 * Help.fileUrl, where TypeSendFragment reads it.
 */
public class TypeUploadFragment extends Fragment {
    /**
     * Must match the request code checked in onActivityResult; the tests answer with 1 as well.
     */
    private static final int REQUEST_PICK_FILE = 1;
    /**
     * Extensions are matched exactly, case included. Only .JPG, .GIF and .PNG have upper-case
     * forms here, so scan.PDF, for example, is refused.
     */
    private static final List<String> EXTENSIONS = Arrays.asList(".gif", ".jpeg", ".jpg", ".JPG", ".png",
            ".pdf", ".doc", ".txt", ".docx", ".xls", ".xlsx", ".bmp", ".zip", ".rar", ".odp", ".3gp", ".amr",
            ".wav", ".mp3", ".mp4", ".mov", ".GIF", ".PNG");
    private TextView filePath;
    private TextView filePath1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_type_upload, container, false);
        filePath = (TextView) rootView.findViewById(R.id.file_path);
        filePath1 = (TextView) rootView.findViewById(R.id.file_path1);
        // Restores an earlier choice when the screen is rebuilt, hiding the hint view and showing
        // the path view.
        if (Help.fileUrl != null && !Help.fileUrl.equals("")) {
            filePath.setText(Help.fileUrl);
            filePath1.setVisibility(View.GONE);
            filePath.setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.browse).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), FilePicker.class), REQUEST_PICK_FILE);
            }
        });

        rootView.findViewById(R.id.nextLevel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty path text means no file has been picked yet.
                if (filePath.getText().toString().equals("")) {
                    Toast.makeText(rootView.getContext(), "لطفا فایل مورد نظر خود را انتخاب نمایید", Toast.LENGTH_LONG).show();
                    return;
                }
                // The extension keeps its dot and is taken from the last dot anywhere in the path.
                // With no dot it is empty, which is not in the list.
                int dotIndex = Help.fileUrl.lastIndexOf(".");
                String extension = dotIndex >= 0 ? Help.fileUrl.substring(dotIndex) : "";
                // File.length() is 0 for a file that does not exist, so such a path passes this
                // check. Size is tested before type, so a file that fails both gets the size
                // message.
                if (new File(Help.fileUrl).length() > 12328960) {
                    Toast.makeText(rootView.getContext(), "حجم فایل شما نباید بیش از 10 مگ باشد", Toast.LENGTH_LONG).show();
                } else if (!EXTENSIONS.contains(extension)) {
                    // The rejected extension is appended to the message.
                    Toast.makeText(rootView.getContext(), "نوع فایل خود را عوض کنید" + extension, Toast.LENGTH_LONG).show();
                } else {
                    show(new TypePropertyFragment());
                }
            }
        });
        return rootView;
    }

    private void show(Fragment fragment) {
        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_in_down, R.anim.slide_out_down, R.anim.slide_out_up);
        bundle.putString("", "");
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.frame_container, fragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or a result without the file_path extra, leaves the earlier choice
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PICK_FILE
                && data != null && data.hasExtra("file_path")) {
            File selectedFile = new File(data.getStringExtra("file_path"));
            filePath1.setVisibility(View.GONE);
            filePath.setVisibility(View.VISIBLE);
            filePath.setText(selectedFile.getPath());
            // TypeSendFragment reads this field when it encodes and sends the file.
            Help.fileUrl = selectedFile.getPath();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of back acts; it is consumed and leads to TypeManageFragment.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    show(new TypeManageFragment());
                    return true;
                }
                return false;
            }
        });
    }
}
