/*
 * File picker Activity started for a result. startFrom puts the suffix filter list in the intent.
 * onCreate lists external storage in one RecyclerView and shows a horizontal breadcrumb of entered
 * folders above it. The floating button returns the chosen File as a serializable extra, and
 * handleResult turns the returned intent into a Result by matching the same request code.
 * FileAdapter and DirectoryAdapter share no state; the listeners set up in onCreate keep the
 * breadcrumb and the listing in step.
 */
package com.tds.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tds.tools.selectfile.DirectoryAdapter;
import com.tds.tools.selectfile.FileAdapter;

import java.io.File;
import java.util.ArrayList;

public class SelectFileActivity extends AppCompatActivity {

    /**
     * Shared by startFrom and handleResult, so a result is only recognised when both use this
     * code.
     */
    private static final int ARGS_REQUEST_CODE = 0x61;

    private static final String ARGS_FILTERS = "ARGS_FILTERS";
    private static final String ARGS_FILE = "ARGS_FILE";

    /**
     * Outcome handed back to the caller: ok=false with null data when the picker was left without
     * choosing, otherwise ok=true and the chosen file.
     */
    public static class Result {
        private boolean ok = false;
        private File data;

        public Result(boolean ok, File data) {
            this.ok = ok;
            this.data = data;
        }

        /**
         * Success form: only used after a RESULT_OK reply.
         */
        public Result(File data) {
            this.ok = true;
            this.data = data;
        }

        public boolean isOk() {
            return ok;
        }

        public File getData() {
            return data;
        }
    }

    public static void startFrom(Activity activity, ArrayList<String> filters) {
        Intent intent = new Intent(activity, SelectFileActivity.class);
        intent.putStringArrayListExtra(ARGS_FILTERS, filters);
        activity.startActivityForResult(intent, ARGS_REQUEST_CODE);
    }

    @Nullable
    public static Result handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ARGS_REQUEST_CODE) {
            return null;
        }
        if (resultCode != RESULT_OK) {
            return new Result(false, null);
        }
        // A RESULT_OK reply is only produced by the fab handler below, which always sets
        // ARGS_FILE.
        return new Result((File) data.getSerializableExtra(ARGS_FILE));
    }

    private RecyclerView recyclerView;
    private RecyclerView navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        // May be null if the extra is missing; FileAdapter then uses an empty list, so only
        // folders are listed.
        ArrayList<String> filter = getIntent().getStringArrayListExtra(ARGS_FILTERS);
        FileAdapter adapter = new FileAdapter(filter);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        navigator = findViewById(R.id.navigator);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navigator.setLayoutManager(manager);
        DirectoryAdapter directoryAdapter = new DirectoryAdapter();
        navigator.setAdapter(directoryAdapter);
        // Same root as the breadcrumb's first entry, so both start on the same folder.
        adapter.enter(Environment.getExternalStorageDirectory());
        // Going back through the breadcrumb lists that folder with no file selected.
        directoryAdapter.setItemClickListener(directory -> {
            adapter.enter(directory);
            fab.hide();
        });

        // The fab shows only while a file, not a folder, is selected; entering a folder reports
        // null and hides it.
        adapter.setOnItemClickListener(new FileAdapter.ItemClickListener() {
            @Override
            public void onFileSelected(@Nullable File selected) {
                if (selected != null) {
                    fab.show();
                } else {
                    fab.hide();
                }
            }

            @Override
            public void onDirectoryClick(@Nullable File directory) {
                // Breadcrumb grows before the listing changes. Both receive the same folder, so
                // the last breadcrumb entry always names what is shown.
                directoryAdapter.join(directory);
                adapter.enter(directory);
            }
        });

        fab.setOnClickListener(view -> {
            // Guard for a click that arrives after the selection was cleared.
            File selectedFile = adapter.getSelectedFile();
            if (selectedFile == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(ARGS_FILE, selectedFile);
            setResult(RESULT_OK, intent);
            finish();
        });

    }

}
