/*
 * Robolectric tests drive the encrypt box's add flows end to end. The home grid opens a category
 * screen, which starts a picker for result. The test builds that picker from the request intent,
 * taps its rows and its confirm bar, then feeds the picker's result back to the category screen
 * and waits for the background task. setUp boots a host whose storage root holds every file the
 * tests create, so each picker lists only what a test puts there. Other tests cover files handed
 * in by intent, the no-space refusal, a USB drive warning and the first-run move of a legacy
 * database.
 */
package com.bravimex.secrecy.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.R;
import static com.bravimex.filemanager.FileManagerListTest.tapBar;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.EncryptTool;
import com.bravimex.secrecy.media.MediaRecord;
import com.bravimex.secrecy.provider.LegacyEncryptFileDatabaseHelper;
import com.bravimex.secrecy.selector.BaseSelectActivity;
import com.bravimex.secrecy.selector.FileCategorySelectFile;
import com.bravimex.secrecy.selector.FileManagerSelectFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EncryptBoxAddTest {
    /**
     * Shared by every helper; set up anew before each test.
     */
    private FileManagerApplication app;
    private File root;

    @Before
    public void setUp() {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        // Root of the phone storage the host was booted with; create() and all path assertions
        // resolve against it.
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
    }

    /**
     * Opens the home screen with need_token set, so it first shows the password screen; answering
     * it with true lets later box screens run without asking again.
     */
    private EncryptMainActivity openHome(Intent intent) {
        // setClass and putExtra change the caller's intent in place before the activity is built
        // from it.
        EncryptMainActivity home = Robolectric.buildActivity(EncryptMainActivity.class,
                intent.setClass(app, EncryptMainActivity.class).putExtra("need_token", true)).setup().get();
        AndroidHost.answerPasswordScreen(home, true);
        return home;
    }

    /**
     * Writes the file's own relative name as its UTF-8 content, so its size equals the name's
     * length. Missing parent folders are made first.
     */
    private File create(String name) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /**
     * Clicks grid cell `cell` on the home screen, then builds the category activity from the
     * intent home started. The tests use cell 3 for the category of other files and cell 0 for
     * pictures.
     */
    private EncryptCategoryActivity openCategory(EncryptMainActivity home, int cell) {
        ((android.widget.AdapterView<?>) home.findViewById(R.id.category_buttons_grid)).performItemClick(null, cell, cell);
        return Robolectric.buildActivity(EncryptCategoryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The names the picker lists now, after its listing has loaded. */
    private static List<String> listed(final BaseSelectActivity picker) throws Exception {
        // Polls until the picker has at least one item, since its listing loads after setup.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.getItemCount() > 0;
            }
        });
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        // Adapter position 0 is skipped, so item i sits at position i. This matches the header row
        // ahead of the items, which tap() allows for with its +1.
        for (int i = 1; i <= picker.getItemCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static void tap(BaseSelectActivity picker, String name) throws Exception {
        // indexOf gives -1 for a missing name, so position becomes 0 and the assertion fails with
        // that name as its message instead of clicking the header row.
        int position = listed(picker).indexOf(name) + 1;
        assertTrue(name, position > 0);
        ListView list = (ListView) picker.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Done when the application holds no encrypt task, the screen is not working and its list has
     * at least one row. It only suits tests that end with a non-empty box.
     */
    private void waitForTask(final EncryptCategoryActivity activity) throws Exception {
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getEncryptTask() == null && !activity.working && activity.getItemCount() > 0;
            }
        });
    }

    @Test
    public void filePickerAddsTheChosenFilesToTheBox() throws Exception {
        File doc = create("Documents/plan.txt");
        create("Documents/photo.jpg");
        // Cell 3 is the category of other files, whose add button asks for a general file picker.
        EncryptCategoryActivity other = openCategory(openHome(new Intent()), 3);
        tapBar(other, app.getString(R.string.operation_add_files));
        Intent request = shadowOf(other).getNextStartedActivityForResult().intent;
        // The request's MIME type tells the picker which mode to run in; this type selects files
        // for the category of other files.
        assertEquals("files/SelectOtherFiles", request.getType());

        FileManagerSelectFile picker = Robolectric.buildActivity(FileManagerSelectFile.class, new Intent(request)).setup().get();
        // At its top level the picker lists one entry, the phone storage, because no other volume
        // is registered.
        assertEquals(1, listed(picker).size());
        tap(picker, app.getString(R.string.phone_storage));
        tap(picker, "Documents");
        // The Other category's picker leaves pictures, music and video out.
        assertEquals(java.util.Arrays.asList("plan.txt"), listed(picker));
        tap(picker, "plan.txt");
        tapBar(picker, app.getString(R.string.confirm));
        // Confirming finishes the picker with its result set.
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result's files_list extra is the path of a file holding one chosen path per line.
        assertEquals(java.util.Arrays.asList(doc.getPath()),
                java.nio.file.Files.readAllLines(new File(result.getStringExtra("files_list")).toPath()));

        // Hands the picker's result to the category screen as if the picker had returned, which
        // starts encryption.
        shadowOf(other).receiveResult(request, Activity.RESULT_OK, result);
        waitForTask(other);
        // Encrypting removes the source file from its folder.
        assertFalse(doc.exists());
        assertEquals(1, other.getItemCount());
    }

    @Test
    public void folderPickerReturnsTheFolderForDecrypt() throws Exception {
        File song = create("song.txt");
        create("Backup/keep.txt");
        EncryptMainActivity home = openHome(new Intent());
        // The song is encrypted before the category opens, so the list has a row to select.
        new com.bravimex.secrecy.crypt.EncryptedFile(app, song.getPath()).encryptFile(false);
        final EncryptCategoryActivity other = openCategory(home, 3);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return other.getItemCount() > 0;
            }
        });
        ListView rows = (ListView) other.findViewById(android.R.id.list);
        // Long-pressing list position 1, the first item, selects it and brings up the selection
        // bar.
        other.onItemLongClick(rows, rows.getAdapter().getView(1, null, rows), 1, 0);
        tapBar(other, app.getString(R.string.operation_decrypt));
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        // The second choice in the decrypt dialog asks for a target folder, which starts a folder
        // picker; the first choice is the original path.
        choices.performItemClick(null, 1, 1);
        Intent request = shadowOf(other).getNextStartedActivityForResult().intent;
        assertEquals("files/SelectFolder", request.getType());

        FileManagerSelectFile picker = Robolectric.buildActivity(FileManagerSelectFile.class, new Intent(request)).setup().get();
        tap(picker, app.getString(R.string.phone_storage));
        // Folder mode lists folders only.
        assertEquals(java.util.Arrays.asList("Backup"), listed(picker));
        tap(picker, "Backup");
        tapBar(picker, app.getString(R.string.confirm));
        Intent result = shadowOf(picker).getResultIntent();
        // A folder picker returns the chosen folder as the result's data URI, not as a list file.
        assertEquals(new File(root, "Backup").getPath(), result.getData().getPath());

        shadowOf(other).receiveResult(request, Activity.RESULT_OK, result);
        // Decryption runs in the background, so the test polls until the file shows up in the
        // chosen folder.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return new File(root, "Backup/song.txt").exists();
            }
        });
        assertTrue(new File(root, "Backup/song.txt").exists());
    }

    @Test
    public void filePickerHonoursTheExtensionFilterAndHiddenFiles() throws Exception {
        create("a.txt");
        create("b.pdf");
        create(".hidden.txt");
        openHome(new Intent());
        // The request is built by hand: ext_filter limits files to the txt extension and root_path
        // marks the top folder the picker may show.
        Intent request = new Intent("com.bravimex.filemanager.selectfile")
                .setDataAndType(android.net.Uri.fromFile(root), "files/SelectFiles")
                .putExtra("need_token", true).putExtra("ext_filter", new String[]{"txt"})
                .putExtra("root_path", root.getPath());
        // With no token held, the picker has to show the password screen before it lists anything.
        app.setToken(null);
        FileManagerSelectFile picker = Robolectric.buildActivity(FileManagerSelectFile.class, new Intent(request)).setup().get();
        // Like every box screen, the picker asks for the password first.
        assertTrue(AndroidHost.answerPasswordScreen(picker, true));
        // b.pdf fails the extension filter and .hidden.txt is hidden, so only a.txt remains.
        assertEquals(java.util.Arrays.asList("a.txt"), listed(picker));

        // commit() writes synchronously, so the picker built next reads show_hidden_files as true.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("show_hidden_files", true).commit();
        picker = Robolectric.buildActivity(FileManagerSelectFile.class, new Intent(request)).setup().get();
        // With hidden files shown, .hidden.txt is listed and sorts ahead of a.txt.
        assertEquals(java.util.Arrays.asList(".hidden.txt", "a.txt"), listed(picker));
        // Back at the root it was given, the picker closes.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void categoryPickerOffersTheCategorysMediaAndTheBoxEncryptsThem() throws Exception {
        File photo = create("DCIM/cat.jpg");
        File tune = create("Music/tune.mp3");
        // The category picker lists from the media store, so both files are registered there with
        // their MIME and media types.
        AndroidHost.mediaStore.addFile(photo, "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        AndroidHost.mediaStore.addFile(tune, "audio/mpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        // Cell 0 is the pictures category, whose add request has the category/Picture type.
        EncryptCategoryActivity pictures = openCategory(openHome(new Intent()), 0);
        tapBar(pictures, app.getString(R.string.operation_add_files));
        Intent request = shadowOf(pictures).getNextStartedActivityForResult().intent;
        assertEquals("category/Picture", request.getType());

        FileCategorySelectFile picker = Robolectric.buildActivity(FileCategorySelectFile.class, new Intent(request)).setup().get();
        // Only the image is offered; the audio file belongs to another category.
        assertEquals(java.util.Arrays.asList("cat.jpg"), listed(picker));
        tap(picker, "cat.jpg");
        tapBar(picker, app.getString(R.string.confirm));
        Intent result = shadowOf(picker).getResultIntent();

        shadowOf(pictures).receiveResult(request, Activity.RESULT_OK, result);
        waitForTask(pictures);
        assertFalse(photo.exists());
        assertEquals(1, pictures.getItemCount());
        // The box keeps a record for the photo that can still be found by its original path.
        assertNotNull(MediaRecord.findByPathOrEncrypted(app, photo.getPath(), false));
    }

    /** (No "usb" in this name: it is part of the phone storage's temporary path here.) */
    @Test
    public void firstAddWithAnOtgDriveWarnsOnceAndThePickerLeavesTheDriveOut() throws Exception {
        // The drive is a sibling of the phone storage root, outside every file the other tests
        // create.
        AndroidHost.addVolume(app, "usb", new File(root.getParentFile(), "USB"), "USB drive", true);
        EncryptCategoryActivity other = openCategory(openHome(new Intent()), 3);
        tapBar(other, app.getString(R.string.operation_add_files));
        Intent first = shadowOf(other).getNextStartedActivityForResult().intent;
        // With the drive present, the first add request carries a withoutUsbPrompt message for the
        // picker to show.
        assertEquals(app.getString(R.string.encrypt_without_usb_otg), first.getStringExtra("withoutUsbPrompt"));
        // Clearing resultPending lets the bar start another picker while the first request has had
        // no result.
        other.resultPending = false;
        tapBar(other, app.getString(R.string.operation_add_files));
        // A second add from the same screen carries no prompt, so the warning is sent only once.
        assertNull(shadowOf(other).getNextStartedActivityForResult().intent.getStringExtra("withoutUsbPrompt"));

        // The picker is built from the first request, the one carrying the prompt.
        FileManagerSelectFile picker = Robolectric.buildActivity(FileManagerSelectFile.class, new Intent(first)).setup().get();
        assertEquals(app.getString(R.string.encrypt_without_usb_otg),
                ((TextView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message)).getText());
        // The drive is left out of the picker's top level, so only the phone storage is listed.
        assertEquals(java.util.Arrays.asList(app.getString(R.string.phone_storage)), listed(picker));
    }

    @Test
    public void filesHandedInByIntentAreEncryptedThenTheBoxCloses() throws Exception {
        File a = create("in/a.txt");
        openHome(new Intent()).finish();
        ArrayList<com.bravimex.filemanager.FileItem> items = new ArrayList<com.bravimex.filemanager.FileItem>();
        items.add(com.bravimex.filemanager.FileUtils.createFileItem(a.getPath()));
        // Saves the chosen items and returns the string the home screen reads from its
        // encrypt_files extra.
        String list = EncryptTool.saveFilePathList(app, items);
        final EncryptMainActivity home = openHome(new Intent().putExtra("encrypt_files", list));
        // The home screen finishes itself once it has encrypted the files handed in.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.isFinishing();
            }
        });
        assertFalse(a.exists());
        assertNotNull(MediaRecord.findByPathOrEncrypted(app, a.getPath(), false));
    }

    @Test
    public void filesHandedInWithTooLittleSpaceAreRefused() throws Exception {
        File a = create("in/a.txt");
        openHome(new Intent()).finish();
        ArrayList<com.bravimex.filemanager.FileItem> items = new ArrayList<com.bravimex.filemanager.FileItem>();
        items.add(com.bravimex.filemanager.FileUtils.createFileItem(a.getPath()));
        String list = EncryptTool.saveFilePathList(app, items);
        // Registers 100 blocks with one free and one available at the storage root, which is too
        // little room for the file.
        org.robolectric.shadows.ShadowStatFs.registerStats(root, 100, 1, 1);
        openHome(new Intent().putExtra("encrypt_files", list));
        AlertDialog error = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The refusal shows an alert dialog with the no-space message, and the file stays in
        // place.
        assertEquals(app.getString(R.string.encrypt_error_no_space), shadowOf(error).getMessage().toString());
        assertTrue(a.exists());
    }

    @Test
    public void firstRunMovesTheOldDatabaseRowsAndFiles() throws Exception {
        // A legacy stored file of three bytes, with an empty side file named after it plus _crypt.
        File oldStore = new File(app.getFilesDir(), "old_secret");
        FileOutputStream out = new FileOutputStream(oldStore);
        out.write(new byte[]{1, 2, 3});
        out.close();
        new FileOutputStream(oldStore.getPath() + "_crypt").close();
        ContentValues row = new ContentValues();
        row.put("_data", new File(root, "Pictures/old.jpg").getPath());
        // 3 × Integer.MAX_VALUE = 6442450941, beyond the int range, so the check at the end shows
        // the move keeps a 64-bit size.
        row.put("_size", 3L * Integer.MAX_VALUE);
        row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        row.put("encrypt_path", oldStore.getPath());
        // The row goes into the legacy database's files table, pointing at the legacy stored file.
        new LegacyEncryptFileDatabaseHelper(app).getWritableDatabase().insert("files", null, row);

        EncryptMainActivity home = openHome(new Intent());
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home screen sets the FIRST preference to false once its first-run work is
                // done, so the test waits for that.
                return !app.getSharedPreferences("EncryptMainActivity", 0).getBoolean("FIRST", true);
            }
        });
        MediaRecord moved = MediaRecord.findByPathOrEncrypted(app, new File(root, "Pictures/old.jpg").getPath(), false);
        assertNotNull(moved);
        // The moved file now sits in the box's storage folder under the root, and the legacy file
        // is gone.
        assertTrue(moved.getEncryptPath().startsWith(new File(root, ".tnmyfs/files2").getPath()));
        assertTrue(new File(moved.getEncryptPath()).exists());
        assertFalse(oldStore.exists());
        // Reads the size back from the current provider to confirm the large value came through
        // unchanged.
        android.database.Cursor size = app.getContentResolver().query(
                com.bravimex.secrecy.provider.EncryptFileProvider.filesUri(), new String[]{"_size"}, null, null, null);
        size.moveToFirst();
        assertEquals(3L * Integer.MAX_VALUE, size.getLong(0));
        size.close();
    }
}
