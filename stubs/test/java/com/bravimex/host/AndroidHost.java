package com.bravimex.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.secrecy.service.EncryptFileService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Stand-in for the Android host's part under Robolectric: what the device and the system do for
 * the app (permissions granted, the phone storage volume, the fingerprint property, binding the
 * services the app asks for, the outside password app's answers). The app's own code does the
 * rest.
 */
public final class AndroidHost {
    /** The device's media provider. */
    public static MediaStoreStandIn mediaStore;
    /** The app's own file service, as the host started it for the app's bind. */
    public static EncryptFileService fileService;

    private AndroidHost() {
    }

    /** Storage granted, phone storage mounted, the device supports the box, services bindable. */
    public static File boot(Application app, EncryptManagerStandIn passwordApp) {
        // Each run is a fresh process: no background work of an earlier run is still going,
        // no mount points are known yet, no service of the app runs.
        java.util.concurrent.ThreadPoolExecutor pool =
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        com.bravimex.filemanager.StorageManager.getInstance().reset();
        for (org.robolectric.android.controller.ServiceController<?> running : services.values()) {
            running.destroy();
        }
        services.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSystemProperties.override("ro.tinno.fingerprint.support", "1");
        // The app's servers are on this machine; until a stand-in is started, nothing answers there.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cdn_base_url", "http://127.0.0.1:9")
                .putString("upgrade_server_url", "http://127.0.0.1:9")
                .putString("upgrade_auth_url", "http://127.0.0.1:9").commit();
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        File root = addVolume(app, "primary", Environment.getExternalStorageDirectory(), "Phone storage", false);
        // The public folders (Download, ...) are on the phone storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No Wi-Fi until the device joins a network (joinWifi).
        app.getSystemService(android.net.wifi.WifiManager.class).setWifiEnabled(false);

        PackageInfo info = new PackageInfo();
        info.packageName = "com.bravimex.encryptmanager";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent passwordService = new Intent("action.encryptmanager.action.AIDL_SERVICE")
                .setPackage("com.bravimex.encryptmanager");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(passwordService,
                new ComponentName("com.bravimex.encryptmanager", "MEncryptService"), passwordApp);

        Intent fileServiceIntent = new Intent("com.bravimex.secrecy.EncryptFileService").setPackage(app.getPackageName());
        fileService = Robolectric.setupService(EncryptFileService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(fileServiceIntent,
                new ComponentName(app, EncryptFileService.class), fileService.onBind(fileServiceIntent));
        // The box's provider starts with the storage in place (its database lives there).
        Robolectric.setupContentProvider(com.bravimex.secrecy.provider.EncryptFileProvider.class,
                "ape.encryptFile.provider");
        return root;
    }

    public static File addVolume(Application app, String id, File path, String description, boolean removable) {
        path.mkdirs();
        // The volume's file system: 4 GiB, half of it free (4096-byte blocks).
        ShadowStatFs.registerStats(path, 1 << 20, 1 << 19, 1 << 19);
        StorageVolume volume = new StorageVolumeBuilder(id, path, description, Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(!removable).setIsRemovable(removable).build();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(volume);
        return path;
    }

    /** Answers the password screen the activity opened, if it opened one; false if none. */
    public static boolean answerPasswordScreen(Activity activity, boolean unlocked) {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.peekNextStartedActivityForResult() == null ? null
                : shadow.getNextStartedActivityForResult().intent;
        if (request == null || !"com.bravimex.encryptmanager".equals(request.getPackage())) {
            return false;
        }
        shadow.receiveResult(request, EncryptManagerStandIn.resultCode(unlocked),
                EncryptManagerStandIn.passwordScreenResult(unlocked));
        return true;
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device joins a Wi-Fi network and gets the address given. */
    public static void joinWifi(Application app, java.net.InetAddress address) {
        android.net.wifi.WifiManager wifi = app.getSystemService(android.net.wifi.WifiManager.class);
        wifi.setWifiEnabled(true);
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(address);
        shadowOf(info).setSSID("home-network");
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static final java.util.HashMap<String, org.robolectric.android.controller.ServiceController<?>> services =
            new java.util.HashMap<String, org.robolectric.android.controller.ServiceController<?>>();

    /** Starts the services the app asked to start, and ends those it asked to stop, as the system does. */
    public static void runServiceRequests(Application app) throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            org.robolectric.android.controller.ServiceController<?> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create());
            }
            // Every start gets startId 1 here, while Android gives each start a new, increasing id
            // that stopSelf(int) compares against.
            services.get(name).startCommand(0, 1);
        }
    }

    /** DownloadManager fetches what the app asked for and tells it the download is complete. */
    public static void finishDownloads(Application app) throws Exception {
        android.app.DownloadManager manager = app.getSystemService(android.app.DownloadManager.class);
        org.robolectric.shadows.ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 0; id < shadow.getRequestCount(); id++) {
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
            if (request.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            // Headers the app added to the request are not sent here, as DownloadManager would
            // send them.
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            // A failed fetch throws out of this method, whereas DownloadManager would mark the
            // download STATUS_FAILED and still broadcast completion.
            java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream();
            java.nio.file.Files.copy(in, destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            in.close();
            request.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
