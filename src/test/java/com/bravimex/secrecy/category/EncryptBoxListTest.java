/*
 * Robolectric tests of the box's category list screen: the order and contents of rows, the empty
 * view, thumbnails, selection, delete, decrypt, opening a file, and a running task handed over to
 * a new screen. setUp opens the home screen past the password screen, and encrypt() puts files
 * straight into the box, so each test starts with stored items and opens a category through the
 * home grid. Background work is awaited by polling the application's current encrypt task and the
 * screen's working flag.
 */
package com.bravimex.secrecy.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.FileExplorerTabActivity;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.R;
import static com.bravimex.filemanager.FileManagerListTest.tapBar;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.crypt.EncryptedFile;
import com.bravimex.secrecy.media.MediaRecord;
import com.bravimex.secrecy.selector.FileOperation;
import com.bravimex.secrecy.task.DecryptTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EncryptBoxListTest {
    private FileManagerApplication app;
    private File root;
    /**
     * Home screen opened in setUp; openCategory clicks its grid.
     */
    private EncryptMainActivity home;

    @Before
    public void setUp() {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        Intent intent = new Intent(app, EncryptMainActivity.class).putExtra("need_token", true);
        home = Robolectric.buildActivity(EncryptMainActivity.class, intent).setup().get();
        AndroidHost.answerPasswordScreen(home, true);
    }

    /**
     * Writes the text to a file under root and encrypts it, returning the path of the stored file.
     */
    private String encrypt(String name, String text) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return new EncryptedFile(app, file.getPath()).encryptFile(false);
    }

    /** Taps the home grid cell, as the user opens a category. */
    private ActivityController<EncryptCategoryActivity> openCategory(int cell) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_buttons_grid);
        grid.performItemClick(null, cell, cell);
        // The grid click starts the category activity, and the test builds that activity from the
        // captured intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<EncryptCategoryActivity> controller =
                Robolectric.buildActivity(EncryptCategoryActivity.class, intent).setup();
        final EncryptCategoryActivity activity = controller.get();
        // Polls until the list has rows, since it loads after setup.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getItemCount() > 0;
            }
        });
        return controller;
    }

    private static ListView list(EncryptCategoryActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The row for list position (the pull-to-refresh header is position 0). */
    private static View row(EncryptCategoryActivity activity, int position) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /**
     * Unlike an item-count wait, this also ends when the list is left empty, as after a delete.
     */
    private void waitForTask(final EncryptCategoryActivity activity) throws Exception {
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getEncryptTask() == null && !activity.working;
            }
        });
    }

    @Test
    public void listShowsTheCategorysFilesNewestFirst() throws Exception {
        encrypt("Documents/first.txt", "one");
        encrypt("Documents/second.txt", "second file");
        EncryptCategoryActivity list = openCategory(3).get();
        assertEquals(app.getString(R.string.category_files), ((TextView) list.findViewById(R.id.title_tv)).getText());
        // Both text files land in the category of other files, listed newest first.
        assertEquals(2, list.getItemCount());
        View newest = row(list, 1);
        assertEquals("second.txt", text(newest, R.id.file_name));
        // "second file" is 11 bytes, shown as 11 B.
        assertEquals("11 B", text(newest, R.id.file_size));
        assertEquals("first.txt", text(row(list, 2), R.id.file_name));
    }

    @Test
    public void aRowWithoutAPathLeavesTheRowsAfterItInPlace() throws Exception {
        encrypt("Documents/first.txt", "one");
        android.content.ContentValues pathless = new android.content.ContentValues();
        // A row with media type 0 and no _data path, inserted through the provider between the two
        // files; it is listed under the category of other files.
        pathless.put("media_type", 0);
        app.getContentResolver().insert(com.bravimex.secrecy.provider.EncryptFileProvider.filesUri(), pathless);
        encrypt("Documents/second.txt", "second file");
        EncryptCategoryActivity list = openCategory(3).get();
        // The pathless row counts as an item, but its view gets no tag, and first.txt stays at
        // position 3 after it.
        assertEquals(3, list.getItemCount());
        assertNull(row(list, 2).getTag());
        assertEquals("first.txt", text(row(list, 3), R.id.file_name));
    }

    @Test
    public void emptyCategoryShowsTheEmptyView() throws Exception {
        // The text file goes to the category of other files, so the music category at cell 1 stays
        // empty.
        encrypt("x.txt", "x");
        EncryptCategoryActivity music = openCategory(1).get();
        assertEquals(0, music.getItemCount());
        assertEquals(View.VISIBLE, music.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void picturesShowTheirStoredThumbnail() throws Exception {
        File picture = new File(root, "DCIM/red.png");
        picture.getParentFile().mkdirs();
        // A 64 by 48 picture filled with red, saved as PNG and then encrypted.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        new EncryptedFile(app, picture.getPath()).encryptFile(false);
        EncryptCategoryActivity pictures = openCategory(0).get();
        final android.widget.ImageView icon = (android.widget.ImageView) row(pictures, 1).findViewById(R.id.file_image);
        // The thumbnail loads after the row is built, so the test polls its image view.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isRed(icon);
            }
        });
        assertTrue(isRed(icon));
    }

    private static boolean isRed(android.widget.ImageView icon) {
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
        // Samples the centre pixel: x = 32 and y = 24 for the 64 by 48 picture.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The stored thumbnail is compressed, so red comes back close to, not exactly, pure red.
        return android.graphics.Color.red(pixel) > 200 && android.graphics.Color.green(pixel) < 60;
    }

    @Test
    public void longPressSelectsAndShowsTheSelectionBar() throws Exception {
        encrypt("a.txt", "a");
        encrypt("b.txt", "b");
        EncryptCategoryActivity list = openCategory(3).get();
        ListView listView = list(list);
        // A long press on the header row selects nothing.
        assertFalse(list.onItemLongClick(listView, null, 0, 0));
        assertTrue(list.onItemLongClick(listView, row(list, 1), 1, 0));
        assertNotNull(list.getActionMode());
        TextView count = (TextView) list.findViewById(R.id.title_select_count);
        assertEquals("1 selected", count.getText().toString());
        // Select-all moves the count from 1 to both rows.
        list.findViewById(R.id.select_unselect_all).performClick();
        assertEquals("2 selected", count.getText().toString());

        list.findViewById(R.id.cancel).performClick();
        assertNull(list.getActionMode());
    }

    @Test
    public void deleteRemovesTheStoredFilesAndRows() throws Exception {
        String stored = encrypt("gone.txt", "bye");
        EncryptCategoryActivity list = openCategory(3).get();
        list.onItemLongClick(list(list), row(list, 1), 1, 0);
        tapBar(list, app.getString(R.string.operation_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete dialog and starts the task.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTask(list);
        // The stored file, its _crypt side file and its record are all removed, and nothing is
        // restored to the original path.
        assertFalse(new File(stored).exists());
        assertFalse(new File(stored + "_crypt").exists());
        assertNull(MediaRecord.findByPathOrEncrypted(app, stored, true));
        assertFalse(new File(root, "gone.txt").exists());
    }

    @Test
    public void decryptToTheOriginalFolder() throws Exception {
        String stored = encrypt("Music/song.txt", "la la");
        EncryptCategoryActivity list = openCategory(3).get();
        list.onItemLongClick(list(list), row(list, 1), 1, 0);
        tapBar(list, app.getString(R.string.operation_decrypt));
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView paths = (ListView) choose.findViewById(R.id.dialog_listview);
        // The first choice in the decrypt dialog is the original path.
        assertEquals(app.getString(R.string.decrypt_to_origin_path),
                text(paths.getAdapter().getView(0, null, paths), R.id.select_path_item_text));
        paths.performItemClick(null, 0, 0);
        waitForTask(list);
        File restored = new File(root, "Music/song.txt");
        // The content is back in its original folder and the stored copy is gone.
        assertEquals("la la", new String(Files.readAllBytes(restored.toPath()), "UTF-8"));
        assertFalse(new File(stored).exists());
    }

    @Test
    public void theFileManagerShowsABoxTaskUnderWayAndItsOutcome() throws Exception {
        encrypt("Music/song.txt", "la la");
        EncryptCategoryActivity list = openCategory(3).get();
        // The task's background work waits until the user is back in the file manager.
        PausedExecutorService background = new PausedExecutorService();
        // Queues AsyncTask work on the paused executor until runAll, so the task is still under
        // way when the file manager opens.
        ShadowPausedAsyncTask.overrideExecutor(background);
        list.onItemLongClick(list(list), row(list, 1), 1, 0);
        tapBar(list, app.getString(R.string.operation_decrypt));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview)).performItemClick(null, 0, 0);
        FileExplorerTabActivity fileManager = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog now belongs to the file manager screen, not the category screen.
        assertSame(fileManager, ((android.content.ContextWrapper) progress.getContext()).getBaseContext());
        // The message ends with (0/1): none of the one file done yet.
        assertEquals(app.getString(R.string.decrypting) + "(0/1)", shadowOf(progress).getMessage().toString());

        // Runs the queued background work; the task then clears itself from the application.
        background.runAll();
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getEncryptTask() == null;
            }
        });
        assertFalse(progress.isShowing());
        // The outcome shows as a success toast and the file is back in Music.
        assertEquals(app.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "Music/song.txt").exists());
    }

    @Test
    public void tappingAFileOpensADecryptedCopyAndComingBackScramblesItAgain() throws Exception {
        String stored = encrypt("note.txt", "secret note");
        ActivityController<EncryptCategoryActivity> controller = openCategory(3);
        EncryptCategoryActivity list = controller.get();
        // Clicking position 1 opens the file: a view intent with the file's MIME type pointing at
        // a decrypted copy.
        list(list).performItemClick(null, 1, 0);
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("secret note", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));

        // Pausing and resuming the screen scrambles the stored file again, so its bytes no longer
        // match the plain text.
        controller.pause().resume();
        assertFalse(java.util.Arrays.equals("secret note".getBytes("UTF-8"), Files.readAllBytes(new File(stored).toPath())));
    }

    @Test
    public void runningTaskIsReattachedToANewScreenAndStopsOnShutdown() throws Exception {
        String stored = encrypt("keep.txt", "k");
        EncryptCategoryActivity first = openCategory(3).get();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(new File(root, "keep.txt").getPath());
        // A task still held by the application from a screen that is gone.
        DecryptTask task = new DecryptTask(first, paths, new EncryptCategoryTaskListener(first, FileOperation.decrypt), null);
        app.setEncryptTask(task);
        EncryptCategoryActivity second = openCategory(3).get();
        // Opening a category screen while the application holds a task points the task's listener
        // at the new screen.
        assertSame(second, ((EncryptCategoryTaskListener) task.getListener()).activity);

        // idle() on the main looper delivers the shutdown broadcast before the task is started.
        second.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        task.start();
        waitForTask(second);
        // After shutdown the task stops without decrypting: the stored file stays and keep.txt is
        // not recreated.
        assertTrue(new File(stored).exists());
        assertFalse(new File(root, "keep.txt").exists());
    }
}
