/*
 * Robolectric tests of the tab activity's launch: the tabs, the category home with its
 * per-category counts and sizes, the storage list, the permission request, and the page shown when
 * storage is missing. Some helpers here are also imported by other tests: addMedia writes a file
 * whose content is its own relative name and registers it in AndroidHost.mediaStore, cell reads a
 * text view from a freshly built adapter view, and waitForHome polls until the Pictures count
 * appears. Tests drive the storage state through ShadowEnvironment and broadcasts, and the
 * lifecycle through the activity controller.
 */
package com.bravimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.host.AndroidHost;
import com.bravimex.secrecy.category.EncryptMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FileManagerStartTest {
    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
    }

    /**
     * Creates parent folders as needed; the content is the UTF-8 name, so "DCIM/a.jpg" is 10
     * bytes.
     */
    static File addMedia(File root, String name, String mime, int mediaType) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        // In these tests the category home's counts follow the files registered here, with the
        // given MIME and media type.
        AndroidHost.mediaStore.addFile(file, mime, mediaType);
        return file;
    }

    static String cell(AdapterView<?> grid, int position, int id) {
        View view = grid.getAdapter().getView(position, null, grid);
        // String.valueOf turns a null text into the string "null" instead of throwing.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** Waits for the home's counts: the first cell (Pictures) shows count. */
    static AdapterView<?> waitForHome(FileExplorerTabActivity home, final String count) throws Exception {
        final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_buttons_grid);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(cell(grid, 0, R.id.category_count));
            }
        });
        return grid;
    }

    @Test
    public void launchShowsTheTabsAndTheCategoryHome() throws Exception {
        addMedia(root, "DCIM/a.jpg", "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        addMedia(root, "Music/b.mp3", "audio/mpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        addMedia(root, "c.apk", "application/vnd.android.package-archive", 0);
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // Three tabs, the first being the category tab.
        assertEquals(3, home.getActionBar().getTabCount());
        assertEquals(app.getString(R.string.tab_category), home.getActionBar().getTabAt(0).getText());
        // The root from AndroidHost.boot is the internal storage path.
        assertEquals(root.getPath(), StorageManager.getInstance().getInternalPath());

        final AdapterView<?> grid = waitForHome(home, "(1)");
        // Apps are counted last.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "(1)".equals(cell(grid, 4, R.id.category_count));
            }
        });
        assertEquals("Pictures", cell(grid, 0, R.id.category_text));
        // 10 B is the length of the name "DCIM/a.jpg" that addMedia wrote.
        assertEquals("10 B", cell(grid, 0, R.id.category_size));
        // Cell 1 counts the mp3.
        assertEquals("(1)", cell(grid, 1, R.id.category_count));
        // Cell 4 counts the apk.
        assertEquals("(1)", cell(grid, 4, R.id.category_count));
        AdapterView<?> storages = (AdapterView<?>) home.findViewById(R.id.sd_capacity_info_list);
        // Only the phone storage is listed while no card is mounted.
        assertEquals(1, storages.getAdapter().getCount());
        assertEquals(app.getString(R.string.phone_storage), cell(storages, 0, R.id.file_name));

        home.onBackPressed();
        // Back on the home page finishes the activity.
        assertTrue(home.isFinishing());
    }

    @Test
    public void launchWithoutStoragePermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // The storage request code is used when read access is denied.
        assertEquals(PermissionHelper.MY_REQUEST_STORAGE,
                shadowOf(home).getLastRequestedPermission().requestCode);
        // The write-only request lists the write permission.
        assertFalse(PermissionHelper.needsPermission(app, PermissionHelper.MY_REQUEST_SDCARD_WRITE));
    }

    @Test
    public void missingStorageShowsTheNoStoragePage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // With storage removed at launch, the no-storage page replaces the category page.
        assertEquals(View.VISIBLE, home.findViewById(R.id.sd_not_available_page).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.category_page).getVisibility());
    }

    @Test
    public void theOpenListComesBackWithTheStorage() throws Exception {
        ActivityController<FileExplorerTabActivity> controller = Robolectric.buildActivity(FileExplorerTabActivity.class).setup();
        FileExplorerTabActivity home = controller.get();
        final CategoryFragment category = (CategoryFragment) home.getTabFragment(FileUtils.TAB_CATEGORY);
        ((AdapterView<?>) home.findViewById(R.id.category_buttons_grid)).performItemClick(null, 1, 1);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the Music list to finish loading before the storage goes away.
                return !category.fileBrowser.isBusy();
            }
        });
        // Gone at two resumes and at a media check: the list is still the page to come back to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        controller.pause().resume();
        controller.pause().resume();
        // An unmount broadcast for the root, handled when the main looper idles right after.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(root)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once no reload timer is pending.
                return category.reloadTimer == null;
            }
        });
        // Sleeps briefly, then idles the main looper again so work posted after the timer cleared
        // has run before the check.
        Thread.sleep(100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.sd_not_available_page).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller.pause().resume();
        // Once the storage is back, a resume restores the open file list rather than the home.
        assertEquals(View.GONE, home.findViewById(R.id.sd_not_available_page).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.file_path_list).getVisibility());
    }

    @Test
    public void mediaChangesRefreshTheCounts() throws Exception {
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        waitForHome(home, "(0)");
        File photo = addMedia(root, "DCIM/new.jpg", "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // A custom scan-completed broadcast for the new file refreshes the Pictures count to (1).
        app.sendBroadcast(new Intent("android.fileexplorer.scan.completed", Uri.fromFile(photo)));
        waitForHome(home, "(1)");
        addMedia(root, "DCIM/other.jpg", "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // The system's scanner-finished broadcast does the same for the second file, giving (2).
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(root)));
        AdapterView<?> grid = waitForHome(home, "(2)");
        assertEquals("(2)", cell(grid, 0, R.id.category_count));

        // A card mounted now joins the storage list, with the box's file service not running.
        AndroidHost.fileService.onDestroy();
        File card = AndroidHost.addVolume(app, "card", new File(root.getParentFile(), "card"), "SD card", true);
        // The mount broadcast for the card's path grows the storage list to 2.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
        final AdapterView<?> storages = (AdapterView<?>) home.findViewById(R.id.sd_capacity_info_list);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storages.getAdapter().getCount() == 2;
            }
        });
        // The card is listed second, under the SD card label.
        assertEquals(app.getString(R.string.storage_sd_card), cell(storages, 1, R.id.file_name));
    }

    @Test
    public void encryptBoxTileOpensTheBox() throws Exception {
        // Turns on the encrypt-box tile for this test by parsing style3 with the entry enabled.
        FileManagerConfig.parseConfigXml(new ByteArrayInputStream(
                "<c><ui_style>style3</ui_style><is_encrypt_box_entry_in_fm>true</is_encrypt_box_entry_in_fm></c>".getBytes()));
        try {
            FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
            View tile = home.findViewById(R.id.encrypt_box_view);
            assertEquals(View.VISIBLE, tile.getVisibility());
            tile.performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(EncryptMainActivity.class.getName(), open.getComponent().getClassName());
            // The box is opened with need_token set to true.
            assertTrue(open.getBooleanExtra("need_token", false));
        } finally {
            // Parses the style2, no-entry values back so later tests do not run with this test's
            // settings.
            FileManagerConfig.parseConfigXml(new ByteArrayInputStream(
                    "<c><ui_style>style2</ui_style><is_encrypt_box_entry_in_fm>false</is_encrypt_box_entry_in_fm></c>".getBytes()));
        }
    }

    @Test
    public void categoryButtonsOpenTheirCategory() {
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // The favorite button leaves the category page.
        home.findViewById(R.id.category_favorite).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.category_page).getVisibility());
        ((AdapterView<?>) home.findViewById(R.id.category_buttons_grid)).performItemClick(null, 1, 1);
        // Cell 1 opens the Music list, with the file path list shown.
        assertEquals(View.VISIBLE, home.findViewById(R.id.file_path_list).getVisibility());
        assertEquals(app.getString(R.string.tab_category) + " / Music",
                ((TextView) home.findViewById(R.id.navigation_bar)).getText().toString());
        home.onBackPressed();
        // Back from a category list returns to the category page without finishing.
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.category_page).getVisibility());
    }
}
