/*
 * Runs a keyword search in the background and lists what it finds. Pressing the keyboard's search
 * action with a non-blank word cancels any search still running, shows the progress view and
 * starts a FileSearchTask, which gets a SearchResultCollector tied to this activity, the word, the
 * handed-over path and the content resolver. The list adapter is built over resultList. Tapping a
 * row opens that entry's file, and destroying the activity cancels a search that is still running.
 */
package com.bravimex.filemanager.search;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.filemanager.FileIconLoader;
import com.bravimex.filemanager.FileItem;
import com.bravimex.filemanager.MimeTypes;
import com.bravimex.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the media store for files whose name or path holds the typed word, under the path
 * the file manager hands over, and lists them; tapping one opens it.
 */
public class FileManagerSearchActivity extends Activity implements TextView.OnEditorActionListener,
        AdapterView.OnItemClickListener {
    String searchText;
    SearchResultAdapter resultAdapter;
    View progressView;
    int resultCount;
    TextView resultTextView;
    List<FileItem> resultList = new ArrayList<FileItem>();
    FileSearchTask searchTask;
    ListView resultListView;
    /**
     * Read from the intent extra "search_path"; it is null when the caller sets no such extra.
     */
    private String searchPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        searchPath = getIntent().getStringExtra("search_path");
        progressView = findViewById(R.id.search_progress);
        resultTextView = (TextView) findViewById(R.id.search_result_text);
        resultListView = (ListView) findViewById(R.id.search_result_list);
        // The adapter is built over resultList and a new FileIconLoader for row icons.
        resultAdapter = new SearchResultAdapter(this, R.layout.file_browser_item, resultList, new FileIconLoader(this));
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(this);
        ((EditText) findViewById(R.id.search_text)).setOnEditorActionListener(this);
        findViewById(R.id.search_finish).setOnClickListener(new FinishClickListener(this));
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Trimmed first, so a word of only spaces counts as empty and is refused below.
        String keyword = view.getText().toString().trim();
        // Returning false leaves other editor actions, and blank words, to the editor's default
        // handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH || keyword.isEmpty()) {
            return false;
        }
        // cancel(true) also interrupts the old task's worker thread before a new one starts.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        progressView.setVisibility(View.VISIBLE);
        searchTask = new FileSearchTask(new SearchResultCollector(this, keyword), keyword, searchPath,
                getContentResolver());
        // THREAD_POOL_EXECUTOR runs the task on the parallel pool instead of the default serial
        // executor.
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter, so the file opened is the entry of the tapped row.
        MimeTypes.openFile(this, resultAdapter.getItem(position).filePath, false);
    }

    @Override
    protected void onDestroy() {
        // The running search is cancelled before the activity goes away.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }
}
