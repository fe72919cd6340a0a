/*
 * Tests of the encrypt box's start path. Each test boots the host with passwordApp, whose flags
 * decide which password screen appears, and openHome launches the box home with need_token set as
 * the launcher does. Gates on permissions, the device property and phone storage each end with a
 * toast and a finished activity, while a passed password gate leaves a valid token on the
 * application. Other tests check the home grid's per-category counts and sizes from rows inserted
 * through EncryptFileProvider, and the file service's orphan cleanup and screen-off token
 * clearing.
 */
package com.bravimex.secrecy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.FileManagerApplication;
import com.bravimex.filemanager.R;
import com.bravimex.filemanager.StorageManager;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.category.EncryptMainActivity;
import com.bravimex.secrecy.provider.EncryptFileProvider;
import com.bravimex.secrecy.service.EncryptFileService;
import com.bravimex.secrecy.service.ServiceStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EncryptBoxStartTest {
    private FileManagerApplication app;
    /**
     * passwordApp is built with true; one test clears its initialized flag before opening the
     * home.
     */
    private EncryptManagerStandIn passwordApp = new EncryptManagerStandIn(true);
    private File root;

    @Before
    public void setUp() {
        app = (FileManagerApplication) RuntimeEnvironment.getApplication();
        root = AndroidHost.boot(app, passwordApp);
    }

    private ActivityController<EncryptMainActivity> openHome() {
        // need_token true matches the extra that the launcher test below expects EncryptBoxMain to
        // send.
        Intent intent = new Intent(app, EncryptMainActivity.class).putExtra("need_token", true);
        return Robolectric.buildActivity(EncryptMainActivity.class, intent).setup();
    }

    @Test
    public void launcherOpensTheBoxHomeAskingForTheToken() {
        EncryptBoxMain launcher = Robolectric.buildActivity(EncryptBoxMain.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EncryptMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("need_token", false));
        assertTrue(launcher.isFinishing());
        // Starting the launcher also leaves StorageManager pointing at the booted storage root.
        assertEquals(root.getPath(), StorageManager.getInstance().getInternalPath());
    }

    @Test
    public void passwordGateStoresTheTokenAndAsksAgainOnceItIsGone() {
        ActivityController<EncryptMainActivity> home = openHome();
        // Opening the home creates the box's database under .tnmyfs in the storage root.
        assertTrue(new File(root, ".tnmyfs/encrypt_file.db").exists());
        // peek leaves the pending request queued rather than consuming it.
        Intent request = shadowOf(home.get()).peekNextStartedActivityForResult().intent;
        // A password is set up, so the setting screen is opened (request 101).
        assertEquals("action.encryptmanager.setting.activity", request.getAction());
        assertEquals("com.bravimex.encryptmanager", request.getPackage());
        assertTrue(AndroidHost.answerPasswordScreen(home.get(), true));
        assertTrue(app.isTokenValid());

        // Dropping the token and passing through pause and resume makes the home ask for the
        // password again; a positive answer keeps it open.
        app.setToken(null);
        home.pause().resume();
        assertTrue(AndroidHost.answerPasswordScreen(home.get(), true));
        assertFalse(home.get().isFinishing());
    }

    @Test
    public void passwordGateWithoutPasswordOpensTheCheckScreenAndCancelCloses() {
        // With no password set up, the check screen is requested instead; answering it negatively
        // leaves no valid token and closes the home.
        passwordApp.initialized = false;
        ActivityController<EncryptMainActivity> home = openHome();
        assertEquals("action.encryptmanager.check.activity",
                shadowOf(home.get()).peekNextStartedActivityForResult().intent.getAction());
        assertTrue(AndroidHost.answerPasswordScreen(home.get(), false));
        assertFalse(app.isTokenValid());
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheBox() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EncryptMainActivity home = openHome().get();
        // A result for request code 1 with empty arrays carries no grant, so it is handled as a
        // denial.
        home.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(app.getString(R.string.no_permission_to_entry_fl), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeGridShowsCountAndSizeOfEachCategory() throws Exception {
        // Media types: two rows of type 1 totalling 1000 + 24 = 1024 bytes, shown as 1.0 KB; one
        // of type 2; the type 0 row appears at grid position 3 as 5 B.
        insert("a.jpg", 1, 1000);
        insert("b.png", 1, 24);
        insert("c.mp3", 2, 3000);
        insert("d.txt", 0, 5);
        EncryptMainActivity home = openHome().get();
        // The password is answered so the home goes on to load its categories.
        AndroidHost.answerPasswordScreen(home, true);
        final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_buttons_grid);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts are zeroed, then refreshed one category after another, by each load the
                // home starts: wait for the last category and for no load to be under way.
                return "(2)".equals(cell(grid, 0, R.id.category_count)) && "(1)".equals(cell(grid, 3, R.id.category_count))
                        && ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            }
        });
        assertEquals("Pictures", cell(grid, 0, R.id.category_text));
        assertEquals("(2)", cell(grid, 0, R.id.category_count));
        assertEquals("1.0 KB", cell(grid, 0, R.id.category_size));
        assertEquals("(1)", cell(grid, 1, R.id.category_count));
        assertEquals("(0)", cell(grid, 2, R.id.category_count));
        assertEquals("(1)", cell(grid, 3, R.id.category_count));
        assertEquals("5 B", cell(grid, 3, R.id.category_size));
    }

    /**
     * Adds a row holding the original path, size, media type and an encrypt_path under
     * .tnmyfs/files2, the directory the file service test cleans.
     */
    private void insert(String name, int mediaType, long size) {
        ContentValues values = new ContentValues();
        values.put("_data", new File(root, name).getPath());
        values.put("_size", size);
        values.put("media_type", mediaType);
        values.put("encrypt_path", new File(root, ".tnmyfs/files2/" + name).getPath());
        app.getContentResolver().insert(EncryptFileProvider.filesUri(), values);
    }

    /**
     * Builds a fresh cell view from the adapter and returns the text of one of its views;
     * String.valueOf turns the CharSequence into a String.
     */
    private static String cell(AdapterView<?> grid, int position, int id) {
        View view = grid.getAdapter().getView(position, null, grid);
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    @Test
    public void deviceWithoutFingerprintSupportClosesTheBox() {
        // With this property set to 0 the home shows its toast and closes.
        ShadowSystemProperties.override("ro.tinno.fingerprint.support", "0");
        EncryptMainActivity home = openHome().get();
        assertEquals("Encrypt manager is not exist!!!", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void missingPhoneStorageClosesTheBox() {
        // Resetting StorageManager and emptying the system volume list leaves the box with no
        // phone storage.
        StorageManager.getInstance().reset();
        shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).resetStorageVolumeList();
        EncryptMainActivity home = openHome().get();
        assertEquals(app.getString(R.string.phone_storage_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
    }

    @Test
    public void fileServiceCleansOrphansAndClearsTheTokenWhenTheScreenGoesOff() throws Exception {
        final File files2 = new File(root, ".tnmyfs/files2");
        files2.mkdirs();
        insert("kept.jpg", 1, 1);
        File kept = new File(files2, "kept.jpg");
        final File orphan = new File(files2, "orphan");
        // Each name is created along with a _crypt twin; only kept.jpg has a database row, so
        // orphan and its twin have none.
        for (File f : new File[]{kept, new File(kept.getPath() + "_crypt"), orphan, new File(orphan.getPath() + "_crypt")}) {
            new FileOutputStream(f).close();
        }
        // StorageManager is reinitialised after the files exist, before the home starts the file
        // service.
        StorageManager.getInstance().init(app);
        EncryptMainActivity home = openHome().get();
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !orphan.exists();
            }
        });
        assertFalse(orphan.exists());
        assertTrue(kept.exists());

        // The host reports the box as the task on top of the screen.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app, EncryptMainActivity.class);
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Collections.singletonList(task));
        // One-element array so the anonymous listener can report what it received.
        final boolean[] told = new boolean[1];
        EncryptFileService service = AndroidHost.fileService;
        ((com.bravimex.secrecy.service.EncryptFileServiceBinder) service.onBind(new Intent())).addListener(
                new ServiceStateListener() {
                    @Override public void onHomeKeyPressed(boolean locked) { }
                    @Override public void onScreenOff(boolean locked) { told[0] = locked; }
                    @Override public void onMediaMounted() { }
                    @Override public void onMediaUnmounted() { }
                    @Override public void onMediaScanFinished() { }
                });
        // A token is set first so the screen-off handling has one to clear; the listener must be
        // told the box is locked.
        app.setToken("t");
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(told[0]);
        assertNull(app.getToken());
    }
}
