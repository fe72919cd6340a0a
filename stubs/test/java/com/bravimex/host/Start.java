package com.bravimex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.FileExplorerTabActivity;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.EncryptBoxMain;
import com.bravimex.secrecy.category.EncryptCategoryActivity;
import com.bravimex.secrecy.crypt.EncryptedFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the program under Robolectric, which plays the Android host (README: Start). It does
 * the host's part only, launches the app's launcher activities as a user's tap would, prints
 * what their first screens show and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void encryptBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        // Two files of the user's, put in the box by its encrypt engine.
        for (String name : new String[]{"Documents/notes.txt", "Documents/plan.txt"}) {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(("contents of " + name).getBytes("UTF-8"));
            out.close();
            com.bravimex.filemanager.StorageManager.getInstance().init(app);
            new EncryptedFile(app, file.getPath()).encryptFile(false);
        }
        Activity launcher = Robolectric.buildActivity(EncryptBoxMain.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        final Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        AndroidHost.answerPasswordScreen(home, true);
        final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_buttons_grid);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !home.isFinishing() && grid.getAdapter() != null;
            }
        });
        System.out.println("== " + home.getClass().getSimpleName() + ": "
                + ((TextView) home.findViewById(R.id.title_tv)).getText());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + text(cell, R.id.category_text) + " " + text(cell, R.id.category_count)
                    + " " + text(cell, R.id.category_size));
        }
        screenshot(home, "encrypt-box-home.png");

        // The user taps "Other files".
        grid.performItemClick(null, 3, 3);
        Intent open = shadowOf(home).getNextStartedActivity();
        final EncryptCategoryActivity list = Robolectric.buildActivity(EncryptCategoryActivity.class, open).setup().get();
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getItemCount() > 0;
            }
        });
        System.out.println("== " + list.getClass().getSimpleName() + ": "
                + ((TextView) list.findViewById(R.id.title_tv)).getText());
        ListView rows = (ListView) list.findViewById(android.R.id.list);
        for (int i = 1; i <= list.getItemCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            System.out.println("  " + text(row, R.id.file_name) + "  " + text(row, R.id.file_size)
                    + "  " + text(row, R.id.modified_time));
        }
        screenshot(list, "encrypt-box-list.png");
    }

    @Test
    public void fileManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        // Media files of the user's, as the media scanner has found them.
        String[][] media = {{"Music/song.mp3", "audio/mpeg", "2"}, {"DCIM/photo.jpg", "image/jpeg", "1"},
                {"DCIM/photo2.jpg", "image/jpeg", "1"}, {"Documents/notes.txt", "text/plain", "0"}};
        for (String[] m : media) {
            File file = new File(root, m[0]);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(("contents of " + m[0]).getBytes("UTF-8"));
            out.close();
            AndroidHost.mediaStore.addFile(file, m[1], Integer.parseInt(m[2]));
        }
        // The config CDN's stand-in, which the app is pointed at.
        com.bravimex.cdn.CdnServer cdn = new com.bravimex.cdn.CdnServer(0, new File("stubs/test/cdn"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cdn_base_url", cdn.getBase()).commit();
        final com.bravimex.upgrade.UpgradeServer updates =
                new com.bravimex.upgrade.UpgradeServer(0, new File("stubs/test/upgrade"));
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("upgrade_server_url", updates.getBase())
                .putString("upgrade_auth_url", updates.getBase()).commit();
        final FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_buttons_grid);
        final AdapterView<?> storages = (AdapterView<?>) home.findViewById(R.id.sd_capacity_info_list);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Documents are counted after the media categories.
                return storages.getAdapter().getCount() > 0
                        && !"(0)".equals(text(grid.getAdapter().getView(3, null, grid), R.id.category_count));
            }
        });
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < home.getActionBar().getTabCount(); i++) {
            tabs.append(" [").append(home.getActionBar().getTabAt(i).getText()).append("]");
        }
        System.out.println("== " + home.getClass().getSimpleName() + ":" + tabs);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + text(cell, R.id.category_text) + " " + text(cell, R.id.category_count)
                    + " " + text(cell, R.id.category_size));
        }
        for (int i = 0; i < storages.getAdapter().getCount(); i++) {
            View row = storages.getAdapter().getView(i, null, storages);
            System.out.println("  storage: " + text(row, R.id.file_name) + "  " + text(row, R.id.free_space));
        }
        final Application context = app;
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.bravimex.filemanager.statistics.StatisticsPrefs.hasStatisticsEvent(context);
            }
        });
        System.out.println("  statistics switch from the remote config: "
                + com.bravimex.filemanager.statistics.StatisticsPrefs.hasStatisticsEvent(app));
        cdn.stop();
        screenshot(home, "file-manager-home.png");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        android.app.AlertDialog update = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  update dialog: " + (update == null ? "none"
                : shadowOf(update).getMessage().toString().replace("\n", " ")));
        updates.stop();
    }

    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    static void screenshot(Activity activity, String name) throws Exception {
        // The window's own layout, with what the views posted (PullToRefresh's re-layout) run first.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name);
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("  screenshot: " + out.getAbsolutePath());
    }
}
