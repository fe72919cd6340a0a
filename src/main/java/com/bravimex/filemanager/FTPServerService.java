/*
 * Builds one Apache FtpServer and keeps it until the service is destroyed. onStartCommand sets it
 * up on the current Wi-Fi address at port 2121, with one anonymous user whose home is the shared
 * root, and starts it on a worker thread; onDestroy stops it. The server lives in a static field
 * so the static helpers can answer for the UI without a service instance.
 */
package com.bravimex.filemanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.Collections;

import ftp.server.FtpGlobals;
import ftp.server.FtpLog;
import ftp.server.UiUpdater;

/**
 * Shares the mounted storages over FTP on the Wi-Fi address while it runs (anonymous login), with
 * Apache FtpServer doing the protocol and file names in the charset chosen in FtpGlobals. The FTP tab is told each change of state.
 */
public class FTPServerService extends Service {
    private static final int PORT = 2121;
    private static final FtpLog logger = new FtpLog("FTPServerService");
    /**
     * Null means the server was never set up, failed to start, or was stopped; a non-null value
     * blocks a second setup.
     */
    private static FtpServer server;

    public static boolean isRunning() {
        return server != null && !server.isStopped();
    }

    public static int getPort() {
        return PORT;
    }

    private static WifiManager wifi() {
        return (WifiManager) FileManagerApplication.getAppContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled() {
        WifiManager wifiManager = wifi();
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /** The device's address on the Wi-Fi network, or null without one. */
    public static InetAddress getWifiIp() {
        int ip = isWifiEnabled() ? wifi().getConnectionInfo().getIpAddress() : 0;
        if (ip == 0) {
            return null;
        }
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        try {
            return InetAddress.getByAddress(bytes);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final InetAddress address = getWifiIp();
        // Without Wi-Fi nothing is built, and when a server already exists a repeated start does
        // nothing; both cases still return START_STICKY.
        if (server == null && address != null) {
            File shared = FtpGlobals.getChrootDir() != null ? FtpGlobals.getChrootDir()
                    : Environment.getExternalStorageDirectory();
            final Charset charset = Charset.forName(FtpGlobals.getCharset());
            final FtpServerFactory serverFactory = new FtpServerFactory();
            try {
                ListenerFactory listener = new ListenerFactory();
                listener.setPort(PORT);
                // Listens only on the Wi-Fi address, not on every interface.
                listener.setServerAddress(address.getHostAddress());
                serverFactory.addListener("default", listener.createListener());
                BaseUser user = new BaseUser();
                user.setName("anonymous");
                user.setHomeDirectory(shared.getAbsolutePath());
                // The single anonymous user gets write access to everything under the shared root.
                user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
                serverFactory.getUserManager().save(user);
                serverFactory.setFileSystem(StorageFileSystemView.factory(new File(getCacheDir(), "ftp-outside")));
                serverFactory.setCommandFactory(FtpCharsetSupport.commands(charset));
                server = serverFactory.createServer();
            } catch (Exception e) {
                logger.log(Log.ERROR, "cannot set up the server: " + e);
                stopSelf();
                return START_NOT_STICKY;
            }
            // Held in a local so the thread starts this server even if onDestroy clears the field
            // in the meantime.
            final FtpServer starting = server;
            // Binding the port is network work: off the main thread.
            new Thread("ftp-start") {
                @Override
                public void run() {
                    try {
                        starting.start();
                        // Applies the chosen charset to control-connection traffic once the server
                        // has started.
                        FtpCharsetSupport.useOnControlConnection(serverFactory.getListener("default"), charset);
                    } catch (Exception e) {
                        logger.log(Log.ERROR, "cannot start the server: " + e);
                        // The next Start tries again.
                        server = null;
                    }
                    // Called on success and failure alike, so the UI reflects either outcome.
                    UiUpdater.notifyClients();
                }
            }.start();
        }
        // If the system kills the process, it recreates the service and calls this again, which
        // sets the server up afresh.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            // Cleared so a later start builds a new server.
            server = null;
        }
        UiUpdater.notifyClients();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
