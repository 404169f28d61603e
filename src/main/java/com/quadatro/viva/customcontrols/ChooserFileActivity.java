/*
 * A full-screen picker that lets the user browse down from external storage and returns the chosen
 * document's absolute path as the FilePath extra with RESULT_OK. currentDir, atRoot and pathStack
 * track where the user is. Tapping a folder pushes its name and reloads; the Up row pops the last
 * name and cuts it off the path. loadFiles rebuilds entries and a new adapter for the list each
 * time. Back and the home button both need two presses within two seconds to leave.
 */
package com.quadatro.viva.customcontrols;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ChooserFileActivity extends AppCompatActivity {
    public ListView listView;
    public String selectedName;
    public FileEntry[] entries;
    public FileAdapter adapter;
    public File currentDir;
    /**
     * Names of the folders entered below the starting directory, innermost last; empty exactly
     * when atRoot is true.
     */
    public ArrayList pathStack = new ArrayList();
    public Boolean atRoot = true;
    public boolean backPressedOnce = false;

    public ChooserFileActivity() {
        currentDir = new File(Environment.getExternalStorageDirectory() + "");
    }

    public final void loadFiles() {
        try {
            // Creates the directory if it is missing; a SecurityException is ignored and the
            // exists check below decides.
            currentDir.mkdirs();
        } catch (SecurityException e) {
        }
        if (currentDir.exists()) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Keeps directories and files with a document extension. Drops hidden entries
                    // and anything that is neither a file nor a directory.
                    return (!sel.isFile() || AppUtils.isDocumentExtension(AppUtils.getFileExtension(filename)))
                            && (sel.isFile() || sel.isDirectory())
                            && !sel.isHidden();
                }
            };
            String[] fileList1 = currentDir.list(filter);
            // list returns null when the path cannot be listed, and that case is treated as an
            // empty folder.
            if (fileList1 == null) {
                fileList1 = new String[0];
            }
            entries = new FileEntry[fileList1.length];
            for (int i = 0; i < fileList1.length; i++) {
                entries[i] = new FileEntry(fileList1[i], R.drawable.file_icon);
                if ((new File(currentDir, fileList1[i]).isDirectory())) {
                    entries[i].iconRes = R.drawable.directory_icon;
                }
            }

            if (!atRoot) {
                // Below the starting directory an Up row is prepended at index 0, shifting the
                // real entries to start at 1. This is why onItemClick treats position 0 as Up only
                // when atRoot is false.
                FileEntry[] entriesTmp = new FileEntry[entries.length + 1];
                System.arraycopy(entries, 0, entriesTmp, 1, entries.length);
                entriesTmp[0] = new FileEntry("Up", R.drawable.directory_up);
                entries = entriesTmp;
            }
        }
        adapter = new FileAdapter(ChooserFileActivity.this, entries);
        listView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, R.string.msg_click_again_to_exit, Toast.LENGTH_SHORT).show();
        // The flag resets after 2000 ms, so a second press exits only if it comes within that
        // window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_listview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.chat_list);
        loadFiles();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedName = entries[position].name;
                File sel = new File(currentDir + "/" + selectedName);
                // Below the starting directory, position 0 is always the "Up" entry, so a real
                // folder or file named "Up" is opened or returned like any other entry.
                boolean isUp = !atRoot && position == 0;
                if (!isUp && sel.isDirectory()) {
                    atRoot = false;
                    pathStack.add(selectedName);
                    entries = null;
                    currentDir = new File(sel + "");
                    loadFiles();
                } else if (isUp) {
                    String removedName = (String) pathStack.remove(pathStack.size() - 1);
                    // Strips the path from the last occurrence of the popped name. For example,
                    // /sdcard/Docs with Docs popped becomes /sdcard/, and File drops the trailing
                    // slash.
                    currentDir = new File(currentDir.toString().substring(0, currentDir.toString().lastIndexOf(removedName)));
                    entries = null;
                    if (pathStack.isEmpty()) {
                        atRoot = true;
                    }
                    loadFiles();
                    currentDir.getAbsolutePath();
                } else {
                    // A tap on anything that is neither Up nor a directory returns its absolute
                    // path and closes the activity.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("FilePath", sel.getAbsolutePath());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The home arrow is routed to onBackPressed, so it also needs a second press; true is
        // returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Holds the array it was built with; loadFiles makes a new adapter on every reload.
     */
    public class FileAdapter extends ArrayAdapter {
        public FileEntry[] entries;

        public FileAdapter(Context context, FileEntry[] objects) {
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, objects);
            entries = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The row text is set from the entry name, and its icon is placed to the left of it.
            String path = entries[position].name;
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setText(path);
            textView.setCompoundDrawablesWithIntrinsicBounds(entries[position].iconRes, 0, 0, 0);

            // add margin between image and text (support various screen densities)
            int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
            // 5 dp converted to pixels and rounded; for example, density 2.0 gives 5 × 2 + 0.5 =
            // 10.5, cast to 10 px.
            textView.setCompoundDrawablePadding(dp5);

            return view;
        }
    }

    public static class FileEntry {
        public String name;
        public int iconRes = 0;

        public FileEntry(String name, Integer iconRes) {
            this.name = name;
            this.iconRes = iconRes;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
