/*
 * Robolectric tests of the FTP server tab. Each test boots a host whose storage root becomes the
 * server's chroot, usually joins Wi-Fi on loopback, and opens the tab with openTab before reading
 * or clicking any view. tapStartStop is the normal way to flip the server: it clicks, lets the
 * service handle the request, then blocks until both the static running flag and the button label
 * show the new state. Server state lives statically on FTPServerService and the charset on
 * FtpGlobals, so every test that starts the server stops it before returning, and the charset test
 * restores UTF-8.
 */
package com.bravimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.host.AndroidHost;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import ftp.server.FtpGlobals;

@RunWith(RobolectricTestRunner.class)
public class FtpTabTest {
    private Application app;
    /**
     * Storage root from AndroidHost.boot; test files are written under it and the server must
     * expose it as its chroot.
     */
    private File root;
    /**
     * home and tab are set only by openTab, so shown and tapStartStop need openTab to have run
     * first.
     */
    private FileExplorerTabActivity home;
    private ServerControlFragment tab;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
    }

    private void openTab() {
        home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        // Navigation item 2 is selected before the fragment is fetched at the same index.
        home.getActionBar().setSelectedNavigationItem(2);
        tab = (ServerControlFragment) home.getTabFragment(2);
    }

    /**
     * Reads the current text of a view in the tab; the id must belong to a TextView or the cast
     * fails.
     */
    private String shown(int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    private void tapStartStop() throws Exception {
        // Target state is taken before the click: a stopped server should end up running, with the
        // label then reading stop_server, and the reverse.
        final boolean running = !FTPServerService.isRunning();
        tab.getView().findViewById(R.id.start_stop_button).performClick();
        // The click only issues a service request; it is handled here, before the wait below can
        // succeed.
        AndroidHost.runServiceRequests(app);
        // Both the flag and the label are polled, since the label can lag behind the service
        // state.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FTPServerService.isRunning() == running && shown(R.id.start_stop_button_text)
                        .equals(app.getString(running ? R.string.stop_server : R.string.start_server));
            }
        });
    }

    @Test
    public void startServesTheStoragesOverFtpAndStopEndsIt() throws Exception {
        File shared = new File(root, "Shared");
        shared.mkdirs();
        Files.write(new File(shared, "hello.txt").toPath(), "hello over ftp".getBytes());
        AndroidHost.joinWifi(app, InetAddress.getByName("127.0.0.1"));
        openTab();
        assertEquals(app.getString(R.string.start_server), shown(R.id.start_stop_button_text));

        tapStartStop();
        assertTrue(FTPServerService.isRunning());
        // The shared storage is the chroot, not the filesystem root.
        assertEquals(root, FtpGlobals.getChrootDir());
        // Port 1024 or above, outside the privileged range.
        assertTrue(FTPServerService.getPort() >= 1024);
        assertEquals("ftp://127.0.0.1:" + FTPServerService.getPort(), shown(R.id.ip_address));
        assertEquals(app.getString(R.string.stop_server), shown(R.id.start_stop_button_text));

        FTPClient client = new FTPClient();
        client.connect("127.0.0.1", FTPServerService.getPort());
        assertTrue(client.login("anonymous", "user@example.org"));
        // In passive mode the client opens the data connections itself, so nothing has to connect
        // back to the test.
        client.enterLocalPassiveMode();
        // The root lists the storages; a path outside them is not found.
        FTPFile[] storages = client.listFiles("/");
        assertEquals(1, storages.length);
        assertEquals(FileManagerConfig.getPhoneStorageName(), storages[0].getName());
        assertFalse(client.changeWorkingDirectory("/bin"));
        assertEquals(0, client.listFiles("/etc").length);
        // The path is relative to the FTP root: storage name, then the Shared folder created under
        // the storage root above.
        assertTrue(client.changeWorkingDirectory(storages[0].getName() + "/Shared"));
        assertEquals("hello.txt", client.listFiles()[0].getName());
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile("hello.txt", download));
        assertEquals("hello over ftp", download.toString("UTF-8"));
        // The upload lands in shared/Up/note.txt on disk, so an FTP path under the storage maps
        // straight onto the storage root.
        assertTrue(client.makeDirectory("Up"));
        assertTrue(client.storeFile("Up/note.txt", new java.io.ByteArrayInputStream("sent".getBytes())));
        assertEquals("sent", new String(Files.readAllBytes(new File(shared, "Up/note.txt").toPath())));
        client.disconnect();

        // Second tap stops the server that the first tap started.
        tapStartStop();
        assertFalse(FTPServerService.isRunning());
        assertEquals(app.getString(R.string.start_server), shown(R.id.start_stop_button_text));
    }

    @Test
    public void startTriesAgainAfterAFailedStart() throws Exception {
        AndroidHost.joinWifi(app, InetAddress.getByName("127.0.0.1"));
        openTab();
        // Another program holds the port: the start fails.
        java.net.ServerSocket holder = new java.net.ServerSocket(FTPServerService.getPort(), 1, InetAddress.getByName("127.0.0.1"));
        // Clicked directly rather than through tapStartStop, which would wait for a running state
        // that this start never reaches.
        tab.getView().findViewById(R.id.start_stop_button).performClick();
        AndroidHost.runServiceRequests(app);
        // Waits for any thread named ftp-start so the failed attempt has fully ended before the
        // asserts and before the port is freed.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("ftp-start".equals(thread.getName())) {
                thread.join();
            }
        }
        assertFalse(FTPServerService.isRunning());
        // With the port released, a new start must succeed: a failed start does not block later
        // ones.
        holder.close();
        tapStartStop();
        assertTrue(FTPServerService.isRunning());
        // Stops the server again so it does not stay running.
        tapStartStop();
    }

    @Test
    public void withoutWifiTheButtonOpensWifiSettings() throws Exception {
        // No joinWifi call here, so the tab sees no Wi-Fi network.
        openTab();
        assertEquals(app.getString(R.string.no_wifi), shown(R.id.start_stop_button_text));
        assertEquals(app.getString(R.string.no_wifi_hint), shown(R.id.wifi_state));
        tab.getView().findViewById(R.id.start_stop_button).performClick();
        // The button's next started activity is the system Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        AndroidHost.joinWifi(app, InetAddress.getByName("127.0.0.1"));
        // After joining, the state-change broadcast and an idle main looper let the tab's receiver
        // run and relabel the button.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.start_server), shown(R.id.start_stop_button_text));
    }

    @Test
    public void choosingACharsetKeepsItAndRestartsTheServer() throws Exception {
        AndroidHost.joinWifi(app, InetAddress.getByName("127.0.0.1"));
        openTab();
        tapStartStop();
        // Clicking the charset row opens a dialog with the list of charsets.
        tab.getView().findViewById(R.id.ftp_charset).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView charsets = (ListView) dialog.findViewById(R.id.char_set_list);
        // Position 1 of the list is the one that selects GBK, as the next assertion shows.
        charsets.performItemClick(null, 1, 1);
        // The charset is stored on the click itself, before the server's restart is processed.
        assertEquals("GBK", FtpGlobals.getCharset());
        AndroidHost.runServiceRequests(app);
        final String shownCharset = app.getString(R.string.current_charset) + "GBK";
        // Waits for the restarted server and for the row to show the current_charset text followed
        // by GBK.
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FTPServerService.isRunning() && shownCharset.equals(shown(R.id.ftp_charset));
            }
        });
        assertTrue(FTPServerService.isRunning());
        assertEquals(shownCharset, shown(R.id.ftp_charset));

        // File names now go over the wire in GBK.
        File shared = new File(root, "Shared");
        shared.mkdirs();
        Files.write(new File(shared, "\u4e2d\u6587.txt").toPath(), "gbk name".getBytes());
        FTPClient client = new FTPClient();
        // The client's control encoding must match the server's GBK for the Chinese name to
        // survive listing and download.
        client.setControlEncoding("GBK");
        client.connect("127.0.0.1", FTPServerService.getPort());
        assertTrue(client.login("anonymous", "user@example.org"));
        client.enterLocalPassiveMode();
        String folder = "/" + FileManagerConfig.getPhoneStorageName() + "/Shared";
        // listNames may return full paths, so everything up to the last slash is stripped before
        // comparing.
        assertEquals("\u4e2d\u6587.txt", client.listNames(folder)[0].replaceAll(".*/", ""));
        ByteArrayOutputStream download = new ByteArrayOutputStream();
        assertTrue(client.retrieveFile(folder + "/\u4e2d\u6587.txt", download));
        // Only file names are GBK-encoded; the file's bytes come back unchanged.
        assertEquals("gbk name", download.toString("UTF-8"));
        client.disconnect();
        // The server is stopped and the static charset reset to UTF-8 so neither leaks into other
        // tests.
        app.stopService(new Intent(app, FTPServerService.class));
        AndroidHost.runServiceRequests(app);
        FtpGlobals.setCharset("UTF-8");
    }
}
