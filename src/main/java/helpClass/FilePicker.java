/*
 * A folder browser that returns a chosen file's absolute path to its caller. showDirectory
 * rebuilds two parallel lists, entries (the File objects) and names (the labels shown), and the
 * click listener maps a tapped row back to its File by position, so both lists must always be
 * filled in the same order. currentDirectory tracks what is on screen; onSaveInstanceState and
 * onCreate carry it across recreation, and onBackPressed compares it with startDirectory to decide
 * between going up and cancelling.
 */
package helpClass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import newsoft.helpdesk.R;

/**
 * A simple file browser. It starts in the external storage folder and lists folders first, then
 * files, by name. Tapping a folder enters it, ".." goes up, and tapping a file ends the activity
 * with RESULT_OK and the file's absolute path in the extra {@link #EXTRA_FILE_PATH}. Back goes up
 * one folder, or cancels (RESULT_CANCELED) in the starting folder.
 */
public class FilePicker extends Activity {

    /** Result extra: absolute path of the chosen file. */
    public static final String EXTRA_FILE_PATH = "file_path";

    /**
     * Bundle key under which the shown folder's absolute path survives activity recreation.
     */
    private static final String STATE_DIRECTORY = "directory";
    private static final String PARENT = "..";

    /**
     * Set once in onCreate; onBackPressed cancels instead of going up when currentDirectory equals
     * it.
     */
    private File startDirectory;
    private File currentDirectory;
    /**
     * Row i of the list shows names.get(i) and opens entries.get(i); the adapter is built over
     * names, so both lists are cleared and refilled together.
     */
    private final List<File> entries = new ArrayList<File>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);

        pathView = (TextView) findViewById(R.id.path);
        ListView listView = (ListView) findViewById(R.id.list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ".." row holds the parent File, which is a directory, so it takes the same
                // path as any other folder.
                File chosen = entries.get(position);
                if (chosen.isDirectory()) {
                    showDirectory(chosen);
                } else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_FILE_PATH, chosen.getAbsolutePath());
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });

        // Even after restoring a saved folder, the start folder stays the external storage root,
        // so back still stops there.
        startDirectory = Environment.getExternalStorageDirectory();
        File directory = startDirectory;
        // A saved path exists only if onSaveInstanceState ran with a folder on screen; otherwise
        // browsing starts again at the root.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_DIRECTORY) != null) {
            directory = new File(savedInstanceState.getString(STATE_DIRECTORY));
        }
        showDirectory(directory);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentDirectory != null) {
            outState.putString(STATE_DIRECTORY, currentDirectory.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        File parent = currentDirectory == null ? null : currentDirectory.getParentFile();
        // Going up needs a parent; at the start folder, or at a folder with no parent, back
        // cancels.
        if (parent != null && !currentDirectory.equals(startDirectory)) {
            showDirectory(parent);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void showDirectory(File directory) {
        currentDirectory = directory;
        pathView.setText(directory.getAbsolutePath());

        entries.clear();
        names.clear();

        // The ".." row comes first, at position 0, and is omitted only at the filesystem root,
        // where getParentFile is null.
        File parent = directory.getParentFile();
        if (parent != null) {
            entries.add(parent);
            names.add(PARENT);
        }

        // listFiles returns null for an unreadable folder; the list then shows only the ".." row.
        File[] files = directory.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Folders sort before files; within each group names compare ignoring case,
                    // e.g. folder "docs" precedes file "a.txt", and "Alpha" precedes "beta".
                    if (a.isDirectory() != b.isDirectory()) {
                        return a.isDirectory() ? -1 : 1;
                    }
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File file : files) {
                // Hidden entries are left out of both lists together, keeping positions aligned.
                if (file.isHidden()) {
                    continue;
                }
                entries.add(file);
                names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
            }
        }
        // The adapter reads names directly, so it only needs to be told the data changed.
        adapter.notifyDataSetChanged();
    }
}
