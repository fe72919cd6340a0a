/*
 * Exercises the update check that a file-manager launch starts, against a local UpgradeServer. The
 * server serves versions.json and an APK copied to a temp folder. Each test clears the Updater's
 * helper field and points both server URL preferences at the local server. It then launches the
 * tab activity, runs two seconds of main-looper time and waits on the server's counters or on a
 * dialog. Together the tests cover the offer dialog and its signed request, the once-a-day limit,
 * token renewal, no-newer and error answers, the do-not-remind box, forced updates, the download
 * with its installer intent, and a denied storage permission.
 */
package com.common.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.app.startup.Updater;
import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.FileExplorerTabActivity;
import com.bravimex.filemanager.R;
import com.bravimex.host.AndroidHost;
import com.bravimex.upgrade.UpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private Application app;
    private UpgradeServer server;
    private File data;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidHost.boot(app, new EncryptManagerStandIn(true));
        // Updater.INSTANCE is shared across launches; its helper field is cleared before every
        // launch, here and again in tests that launch a second time.
        ReflectionHelpers.setField(Updater.INSTANCE, "helper", null);
        // The fixtures are copied into a temp folder so editVersions can rewrite versions.json
        // without changing stubs/test/upgrade.
        data = Files.createTempDirectory("upgrade").toFile();
        for (String name : new String[]{"versions.json", "filemanager-2.0.apk"}) {
            Files.copy(new File("stubs/test/upgrade", name).toPath(), new File(data, name).toPath());
        }
        server = new UpgradeServer(0, data);
        // getBase is stored as both the check URL and the auth URL, so token grants and version
        // checks both reach the one local server, whose grants and checks counters the tests read.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("upgrade_server_url", server.getBase())
                .putString("upgrade_auth_url", server.getBase()).commit();
    }

    @After
    public void tearDown() {
        // Stops the server after each test.
        server.stop();
    }

    /** Launches the file manager and lets its delayed start run the background check. */
    private FileExplorerTabActivity launchAndCheck(final int checks) throws Exception {
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // Two seconds of looper time let the delayed start fire. waitFor then polls until at least
        // checks requests were counted and a dialog exists, so passing 2 also waits out a retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.checks >= checks && ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return home;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void backgroundCheckSignsItsRequestAndOffersTheNewVersion() throws Exception {
        launchAndCheck(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is the new-version text naming "File Manager 2.0", then "Faster
        // lists." between blank lines, then the ask-update text.
        assertEquals(app.getString(R.string.auto_update_check_new_version, "File Manager 2.0") + "\n\nFaster lists.\n\n"
                + app.getString(R.string.auto_update_ask_update), message(dialog));
        // One grant plus the four x- headers on the last check show that a token was fetched once
        // and the check request carried uuid, timestamp, token and signature.
        assertEquals(1, server.grants);
        for (String header : new String[]{"x-uuid", "x-timestamp", "x-token", "x-signature"}) {
            assertNotNull(header, server.lastCheckHeaders.get(header));
        }
        assertEquals("token-1", app.getSharedPreferences("com_bravimex_common_configuration", 0).getString("key_token", ""));

        // At most once a day.
        ShadowAlertDialog.reset();
        ReflectionHelpers.setField(Updater.INSTANCE, "helper", null);
        Robolectric.buildActivity(FileExplorerTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, server.checks);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRejectedTokenIsRenewedOnce() throws Exception {
        // With "expired" stored as the token, the test expects two checks but only one grant, and
        // the offer dialog still appears afterwards.
        app.getSharedPreferences("com_bravimex_common_configuration", 0).edit().putString("key_token", "expired").commit();
        launchAndCheck(2);
        assertEquals(2, server.checks);
        assertEquals(1, server.grants);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private void editVersions(String from, String to) throws Exception {
        File versions = new File(data, "versions.json");
        // Plain text replace over the whole UTF-8 file; every occurrence changes, and nothing
        // changes when from is absent.
        Files.write(versions.toPath(), new String(Files.readAllBytes(versions.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
    }

    /** Launches the file manager and waits for its background check to be answered. */
    private void launchAndWaitForTheCheck() throws Exception {
        Robolectric.buildActivity(FileExplorerTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.checks == 1;
            }
        });
        // The answer reaches the main thread after the server has counted the check.
        Thread.sleep(500);
        // Runs the answer that the sleep above lets arrive, so the dialog and preference checks
        // that follow see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noNewerVersionShowsNothingAndCountsAsTheDaysCheck() throws Exception {
        // Turning versionCode 2 into 1 leaves nothing newer: no dialog, yet last_query_time
        // becomes positive, so the day's check counts as done.
        editVersions("\"versionCode\": 2", "\"versionCode\": 1");
        launchAndWaitForTheCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(app.getSharedPreferences("common_upgrade", 0).getLong("last_query_time", 0) > 0);
    }

    @Test
    public void aServerErrorShowsNothingAndIsTriedAgain() throws Exception {
        // Renaming the "filemanager" entry to "another-app" makes the check fail. No dialog is
        // shown and last_query_time stays 0, so a later launch checks again.
        editVersions("\"filemanager\"", "\"another-app\"");
        launchAndWaitForTheCheck();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, app.getSharedPreferences("common_upgrade", 0).getLong("last_query_time", 0));
    }

    @Test
    public void dontRemindKeepsTheVersionFromBeingOfferedAgain() throws Exception {
        launchAndCheck(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.new_version_checkbox)).setChecked(true);
        // Declining with the box ticked records the version; resetting last_query_time to 0 below
        // allows a second check, which the server counts (2) without a new dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        ShadowAlertDialog.reset();
        ReflectionHelpers.setField(Updater.INSTANCE, "helper", null);
        app.getSharedPreferences("common_upgrade", 0).edit().putLong("last_query_time", 0).commit();
        launchAndCheck(2);
        assertEquals(2, server.checks);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aForcedUpdateLeavesWhenDeclined() throws Exception {
        // With forceUpgrade "1" the dialog has no do-not-remind box, and declining finishes the
        // home activity once the looper runs.
        editVersions("\"forceUpgrade\": \"0\"", "\"forceUpgrade\": \"1\"");
        FileExplorerTabActivity home = launchAndCheck(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(dialog.findViewById(R.id.new_version_checkbox));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void yesDownloadsTheNewVersionOnceAndItsCompletionOpensTheInstaller() throws Exception {
        FileExplorerTabActivity home = launchAndCheck(1);
        // Yes is followed by idle; waitFor expects exactly one DownloadManager request, whose URI
        // is the server base plus /download/filemanager-2.0.apk.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DownloadManager downloads = app.getSystemService(DownloadManager.class);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(downloads).getRequestCount() == 1;
            }
        });
        assertEquals(server.getBase() + "/download/filemanager-2.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // Completing the download starts the installer: a VIEW intent with the APK MIME type and a
        // content URI. FLAG_ACTIVITY_NEW_TASK is set, as Android requires when an activity is
        // started from a non-activity context.
        AndroidHost.finishDownloads(app);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Reading the content URI must give back the text of the APK fixture, so the URI points at
        // the downloaded file.
        assertEquals("stand-in APK of File Manager 2.0\n",
                new String(readAll(app.getContentResolver().openInputStream(install.getData())), "UTF-8"));
    }

    @Test
    public void withoutStoragePermissionNothingIsDownloaded() throws Exception {
        launchAndCheck(1);
        // The permission is denied after the dialog appears but before Yes; one second of looper
        // time later, no download request exists.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies at most 4096 bytes per read; the loop ends when read returns -1 at end of stream.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
