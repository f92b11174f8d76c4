/*
 * onCreate reads the picker options from the intent, builds an inline adapter over files and opens
 * the start folder; show refills files from a folder through the hidden, suffix and size filters,
 * and taps either descend into a folder or toggle a file in chosen. finishWith returns chosen in
 * file mode or the folder being shown in folder mode. files and chosen are shared by the adapter
 * and the handlers, and show(root) comes last because show needs adapter and pathText already set.
 */
package com.taltetro.lfilepickerlibrary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.lfilepickerlibrary.utils.FileUtils;
import com.taltetro.lfilepickerlibrary.widget.EmptyRecyclerView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Browses the folders from a start path; returns the chosen files ("paths") or folder ("path").
 */
public class FilePickerActivity extends AppCompatActivity {
    /**
     * Package-private so FilePicker writes the same extra names this screen reads.
     */
    static final String TITLE = "title", START_PATH = "start_path", MULTI = "multi", CHOOSE_FILE = "choose_file",
            SUFFIXES = "suffixes", SIZE = "size", GREATER = "greater", SHOW_HIDDEN = "show_hidden";

    /**
     * root is where Up stops; current is the folder listed now and the one returned in folder
     * mode.
     */
    private String root, current;
    private boolean multi, chooseFile, greater, showHidden;
    private String[] suffixes;
    private long size;
    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();
    private TextView pathText;
    private Button doneButton;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        Intent in = getIntent();
        String title = in.getStringExtra(TITLE);
        if (title != null) setTitle(title);
        root = in.getStringExtra(START_PATH);
        if (root == null) root = Environment.getExternalStorageDirectory().getAbsolutePath();
        multi = in.getBooleanExtra(MULTI, false);
        chooseFile = in.getBooleanExtra(CHOOSE_FILE, true);
        suffixes = in.getStringArrayExtra(SUFFIXES);
        // 0, the default, turns the size filter off in show.
        size = in.getLongExtra(SIZE, 0);
        greater = in.getBooleanExtra(GREATER, false);
        showHidden = in.getBooleanExtra(SHOW_HIDDEN, false);

        pathText = findViewById(R.id.tv_file_picker_path);
        doneButton = findViewById(R.id.bt_file_picker_done);
        EmptyRecyclerView list = findViewById(R.id.rv_file_picker);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setmEmptyView(findViewById(R.id.tv_file_picker_empty));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = getLayoutInflater().inflate(R.layout.item_file_picker, parent, false);
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                File f = files.get(position);
                TextView name = (TextView) holder.itemView;
                name.setText(f.isDirectory() ? f.getName() + "/" : f.getName() + "  " + FileUtils.formatFileSize(f.length()));
                // Highlighting follows chosen, so a rebind after a toggle shows the new state.
                name.setSelected(chosen.contains(f.getAbsolutePath()));
                name.setOnClickListener(v -> onItemClick(f));
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        };
        list.setAdapter(adapter);
        findViewById(R.id.bt_file_picker_up).setOnClickListener(v -> {
            // Up is refused only when current equals root as a string.
            if (!current.equals(root)) show(new File(current).getParent());
        });
        doneButton.setOnClickListener(v -> finishWith());
        // Single-file mode needs no button, since one tap finishes; multi mode and folder mode
        // finish only through it.
        doneButton.setVisibility(chooseFile && !multi ? View.GONE : View.VISIBLE);
        show(root);
    }

    private void show(String folder) {
        current = folder;
        pathText.setText(folder);
        // Folders pass whatever the suffixes, so the user can still browse into them; only the
        // hidden rule applies to them here.
        FileFilter filter = f -> (showHidden || !f.isHidden()) && (f.isDirectory() || matches(f.getName()));
        files.clear();
        files.addAll(size > 0 ? FileUtils.listFilesBySize(folder, filter, greater, size) : FileUtils.listSortedFiles(folder, filter));
        adapter.notifyDataSetChanged();
    }

    private boolean matches(String name) {
        // No suffix list accepts every file; matching ignores case, so "Bank.XLSX" passes ".xlsx".
        if (suffixes == null || suffixes.length == 0) return true;
        for (String suffix : suffixes) {
            if (name.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private void onItemClick(File f) {
        if (f.isDirectory()) {
            show(f.getAbsolutePath());
        } else if (chooseFile) {
            String path = f.getAbsolutePath();
            // remove returns false when the path was not chosen yet, so one tap selects and a
            // second deselects.
            if (!chosen.remove(path)) chosen.add(path);
            // Without multi the first file tapped ends the screen with a one-item list.
            if (multi) adapter.notifyDataSetChanged(); else finishWith();
        }
    }

    private void finishWith() {
        Intent result = new Intent();
        // In multi mode, pressing done before choosing returns an empty "paths" list.
        if (chooseFile) result.putStringArrayListExtra("paths", chosen);
        else result.putExtra("path", current);
        setResult(RESULT_OK, result);
        finish();
    }
}
