/*
 * Robolectric tests for file search opened from the category home: the query typed into the search
 * activity, the result count text, and which files match. setUp places two visible holiday files,
 * a hidden one and an unrelated one under the storage root, plus one in a sibling folder whose
 * path begins with the root's. search sets the text, fires the keyboard's search action, and waits
 * until the progress view is gone before returning the result text.
 */
package com.bravimex.filemanager;

import static com.bravimex.filemanager.FileManagerStartTest.addMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.search.FileManagerSearchActivity;
import com.bravimex.host.AndroidHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FileManagerSearchTest {
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        addMedia(root, "Documents/holiday plan.txt", "text/plain", 0);
        addMedia(root, "DCIM/holiday.jpg", "image/jpeg", 1);
        // The name starts with a dot, so this file is counted only when show_hidden_files is on.
        addMedia(root, "DCIM/.holiday-hidden.jpg", "image/jpeg", 1);
        addMedia(root, "Music/song.mp3", "audio/mpeg", 2);
        // A sibling of the searched storage, whose name starts with the storage's own.
        addMedia(new File(root.getPath() + "-other"), "holiday-elsewhere.jpg", "image/jpeg", 1);
    }

    /** Opened from the category home's search bar, as the user does. */
    private FileManagerSearchActivity openSearch() {
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        ((android.widget.AdapterView<?>) home.findViewById(R.id.category_buttons_grid)).performItemClick(null, 0, 0);
        home.findViewById(R.id.search_view_frame).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The search is scoped to the storage root, passed as search_path.
        assertEquals(root.getPath(), open.getStringExtra("search_path"));
        return Robolectric.buildActivity(FileManagerSearchActivity.class, open).setup().get();
    }

    private static TextView search(FileManagerSearchActivity activity, String word) throws Exception {
        EditText text = (EditText) activity.findViewById(R.id.search_text);
        text.setText(word);
        // Fires the editor action as the keyboard's search key would.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final TextView result = (TextView) activity.findViewById(R.id.search_result_text);
        final View progress = activity.findViewById(R.id.search_progress);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A hidden progress view means the search is done.
                return progress.getVisibility() == View.GONE;
            }
        });
        return result;
    }

    @Test
    public void searchListsTheMatchingFilesAndOpensOne() throws Exception {
        FileManagerSearchActivity activity = openSearch();
        TextView result = search(activity, "HOLIDAY");
        // Upper-case HOLIDAY still finds 2, holiday plan.txt and holiday.jpg; the hidden file and
        // the sibling folder's file are left out.
        assertEquals(app.getString(R.string.search_result, "HOLIDAY", 2), result.getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.search_result_list);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.file_name)).getText().toString().startsWith("holiday"));
        list.performItemClick(null, 0, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // search_finish closes the search activity.
        activity.findViewById(R.id.search_finish).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMatchAndHiddenFiles() throws Exception {
        FileManagerSearchActivity activity = openSearch();
        assertEquals(app.getString(R.string.search_result, "nothing", 0), search(activity, "nothing").getText().toString());
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_hidden_files", true).commit();
        // With hidden files shown the count is 3: the dot file joins, while the sibling folder's
        // file still does not.
        assertEquals(app.getString(R.string.search_result, "holiday", 3), search(activity, "holiday").getText().toString());
    }
}
