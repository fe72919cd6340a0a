/*
 * Robolectric tests of the category file list in the main tab activity: opening a category, the
 * selection actions in the bottom bar, and the copy or move that the operation tab finishes with
 * Paste. Files are created under the storage root returned by AndroidHost.boot and registered
 * through addMedia, which writes each file's relative name as its content. Helpers shift list
 * indices past any header rows, wait on background loading with AndroidHost.waitFor, and drive the
 * UI through clicks and listener calls as a user would. The pending file operation lives in
 * FileBrowser's static field; paste waits on it and the last test clears it.
 */
package com.bravimex.filemanager;

import static com.bravimex.filemanager.FileManagerStartTest.addMedia;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.cloudfile.widget.BottomActionBar;
import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.category.EncryptMainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FileManagerListTest {
    private static final int IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // root is where addMedia and the assertions place and read the files.
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        // The remote config's analytics switch is on.
        app.getSharedPreferences("statistics_preferences", 0).edit().putBoolean("has_statistics_event", true).commit();
    }

    private FileExplorerTabActivity launch(Intent intent) {
        // setup() runs the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(FileExplorerTabActivity.class, intent).setup().get();
    }

    /** Taps a grid cell (0 Pictures, 3 Documents) and waits for count rows. */
    static ListView openCategory(FileExplorerTabActivity home, int cell, final int count) throws Exception {
        ((AdapterView<?>) home.findViewById(R.id.category_buttons_grid)).performItemClick(null, cell, cell);
        final ListView list = (ListView) home.findViewById(android.R.id.list);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header and footer views are left out of the count, so count is the number of
                // files shown.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        });
        return list;
    }

    private static String rowText(ListView list, int index, int id) {
        // Adapter positions include the header rows, hence the offset; a fresh row view is built
        // just for reading.
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(ListView list, int index) {
        // Uses the same header offset as rowText; the id passed is 0.
        list.performItemClick(null, index + list.getHeaderViewsCount(), 0);
    }

    /**
     * Calls the long-click listener directly with a null view; the tests use it to start a
     * selection on that row.
     */
    static void longPress(ListView list, int index) {
        ((AdapterView.OnItemLongClickListener) list.getOnItemLongClickListener())
                .onItemLongClick(list, null, index + list.getHeaderViewsCount(), 0);
    }

    /** Taps the bottom bar's item with that label, as the user does. */
    public static void tapBar(Activity activity, String label) {
        BottomActionBar bar = (BottomActionBar) activity.findViewById(R.id.bottom_aciton_bar);
        // Every child is cast to Button, so a child of any other type would fail this cast.
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button button = (Button) bar.getChildAt(i);
            if (label.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        // Reached only when no child's text equals the label.
        throw new AssertionError("no bar item " + label);
    }

    @Test
    public void categoryListShowsItsFilesAndBackReturnsHome() throws Exception {
        addMedia(root, "DCIM/b.jpg", "image/jpeg", IMAGE);
        addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        FileExplorerTabActivity home = launch(new Intent());
        // Expects two rows in the Pictures cell (0).
        ListView list = openCategory(home, 0, 2);
        // a.jpg comes first even though b.jpg was added first.
        assertEquals("a.jpg", rowText(list, 0, R.id.file_name));
        // The size is 10 B because addMedia wrote the name "DCIM/a.jpg", which is 10 bytes.
        assertEquals("10 B", rowText(list, 0, R.id.file_size));
        assertFalse(rowText(list, 0, R.id.modified_time).isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.empty_view).getVisibility());

        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.category_page).getVisibility());
        // Cell 2 has no files, so the list waits for zero rows and the empty view must show.
        openCategory(home, 2, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void copyHandsTheSelectionToTheOperationTabWhichPastesIt() throws Exception {
        File photo = addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        new File(root, "Backup").mkdirs();
        Files.write(new File(root, "Backup/a.jpg").toPath(), "older".getBytes());
        FileExplorerTabActivity home = launch(new Intent());
        ListView list = openCategory(home, 0, 1);
        // Selects the only row; Copy then hands it to the operation tab.
        longPress(list, 0);
        tapBar(home, app.getString(R.string.operation_copy));
        assertEquals(FileUtils.TAB_OPERATION, home.getActionBar().getSelectedNavigationIndex());

        // Pastes into Backup, which already holds an a.jpg.
        paste(home, "Backup");
        assertTrue(photo.exists());
        // The folder had a file of that name: the copy takes a free one.
        assertEquals("older", new String(Files.readAllBytes(new File(root, "Backup/a.jpg").toPath())));
        // The copy keeps the source content, which is its relative name as written by addMedia.
        assertEquals("DCIM/a.jpg", new String(Files.readAllBytes(new File(root, "Backup/a 1.jpg").toPath())));
    }

    @Test
    public void moveTakesTheFilesOutOfTheirFolder() throws Exception {
        File photo = addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        new File(root, "Backup").mkdirs();
        FileExplorerTabActivity home = launch(new Intent());
        ListView list = openCategory(home, 0, 1);
        longPress(list, 0);
        tapBar(home, app.getString(R.string.operation_move));
        paste(home, "Backup");
        // Unlike the copy above, a move removes the source.
        assertFalse(photo.exists());
        assertTrue(new File(root, "Backup/a.jpg").exists());
    }

    @Test
    public void moveIntoTheFolderTheFileIsInLeavesIt() throws Exception {
        File photo = addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        FileExplorerTabActivity home = launch(new Intent());
        longPress(openCategory(home, 0, 1), 0);
        tapBar(home, app.getString(R.string.operation_move));
        // The target is the file's own folder.
        paste(home, "DCIM");
        assertTrue(photo.exists());
        // Still one entry, so no renamed copy was made.
        assertEquals(1, photo.getParentFile().list().length);
        assertEquals(app.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendOffersThePhoneFilesToAChooser() throws Exception {
        addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        addMedia(root, "DCIM/b.jpg", "image/jpeg", IMAGE);
        FileExplorerTabActivity home = launch(new Intent());
        ListView list = openCategory(home, 0, 2);
        longPress(list, 0);
        // After the long press, tapping row 1 adds it to the selection, giving two files.
        tap(list, 1);
        tapBar(home, app.getString(R.string.send_file));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The share is logged as an analytics event carrying the file's MIME type.
        assertEquals("image/jpeg", lastEvent().getString("share_file_type"));
    }

    private static android.os.Bundle lastEvent() {
        // Returns the last recorded event's params; fails with an index error if nothing was
        // logged.
        java.util.List<android.os.Bundle> events = FirebaseAnalytics.getInstance(null).eventParams;
        return events.get(events.size() - 1);
    }

    /** In the operation tab: the phone storage, then the folder, then Paste. */
    private void paste(FileExplorerTabActivity home, String folder) throws Exception {
        // The operation tab's fragment holds the folder list and the Paste button.
        OperationFragment tab = (OperationFragment) home.getTabFragment(FileUtils.TAB_OPERATION);
        ListView folders = (ListView) tab.getView().findViewById(R.id.operation_list);
        // A visible operation bar shows that the copy or move reached this tab.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.operation_bar).getVisibility());
        // Row 0 opens the phone storage, whose folders then fill the same list.
        folders.performItemClick(null, 0, 0);
        // If no row has that name, nothing more is clicked and Paste is pressed in the phone
        // storage listing.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (folder.equals(((FileItem) folders.getAdapter().getItem(i)).fileName)) {
                folders.performItemClick(null, i, i);
                break;
            }
        }
        tab.getView().findViewById(R.id.operation_paste).performClick();
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the operation type to return to none, which marks the paste as
                // finished.
                return FileBrowser.fileOperation.getOperationType() == FileOperationType.none;
            }
        });
        assertEquals(FileOperationType.none, FileBrowser.fileOperation.getOperationType());
    }

    @Test
    public void tappingAFileOpensItOrAsksWhatToOpenItAs() throws Exception {
        addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        addMedia(root, "Documents/notes.txt", "text/plain", 0);
        FileExplorerTabActivity home = launch(new Intent());
        tap(openCategory(home, 0, 1), 0);
        // Tapping an image starts a view intent typed image/jpeg and logs open_file_type.
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("image/jpeg", lastEvent().getString("open_file_type"));

        // A file created after launch, with an extension the test expects to have no known type.
        File unknown = new File(root, "Documents/data.qqq");
        Files.write(unknown.toPath(), "?".getBytes());
        // Runs pending main-thread work before opening the file.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MimeTypes.openFile(home, unknown.getPath(), false);
        AlertDialog choose = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.open_as), shadowOf(choose).getTitle().toString());
        // The first choice in the dialog opens the file as text/plain.
        shadowOf(choose).clickOnItem(0);
        Intent asText = shadowOf(home).getNextStartedActivity();
        assertEquals("text/plain", asText.getType());
        assertEquals(unknown.getPath(), asText.getData().getPath());
    }

    @Test
    public void pickModeReturnsTheChosenFile() throws Exception {
        File photo = addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        // ACTION_GET_CONTENT with any type launches the activity in pick mode.
        FileExplorerTabActivity picker = launch(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"));
        tap(openCategory(picker, 0, 1), 0);
        // Picking finishes the activity and returns the file's path as the result data.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photo.getPath(), shadowOf(picker).getResultIntent().getData().getPath());
    }

    @Test
    public void leavingWithAnOperationUnderWayKeepsItForTheEncryptBox() throws Exception {
        addMedia(root, "DCIM/a.jpg", "image/jpeg", IMAGE);
        ActivityController<FileExplorerTabActivity> controller =
                Robolectric.buildActivity(FileExplorerTabActivity.class).setup();
        ListView list = openCategory(controller.get(), 0, 1);
        longPress(list, 0);
        tapBar(controller.get(), app.getString(R.string.operation_copy));
        // The activity is destroyed while the copy is still pending.
        controller.pause().stop().destroy();
        FileManagerApplication application = (FileManagerApplication) app;
        // The application keeps the pending operation after the activity is gone.
        assertNotNull(application.getPendingOperation());

        EncryptMainActivity box = Robolectric.buildActivity(EncryptMainActivity.class,
                new Intent(app, EncryptMainActivity.class).putExtra("need_token", true)).setup().get();
        // Gets past the password screen so the box's category grid can be reached.
        AndroidHost.answerPasswordScreen(box, true);
        // Clears the intents started so far, so the check below sees only what the grid tap
        // starts.
        shadowOf(box).clearNextStartedActivities();
        ((AdapterView<?>) box.findViewById(R.id.category_buttons_grid)).performItemClick(null, 0, 0);
        // With an operation pending, tapping the box's first category starts no activity.
        assertNull(shadowOf(box).getNextStartedActivity());
        // The operation is held in a static field, so it is cleared to keep it from reaching later
        // tests.
        FileBrowser.fileOperation.clear();
    }
}
