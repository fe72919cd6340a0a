/*
 * Tests of how the file manager handles a USB OTG drive, modelled by the UsbDriveHost shadow.
 * setUp unplugs any drive before booting, so each test starts with the phone storage alone, and
 * the drive is a directory next to the storage root. onDrive plugs that directory in, reruns
 * StorageManager.init so the drive is known, and writes a file onto it. Opening or sending such a
 * file must hand other apps a local copy inside UsbOtgManager.getUsbCacheDir rather than the drive
 * path.
 */
package com.bravimex.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.usbotg.UsbOtgManager;
import com.bravimex.host.AndroidHost;
import com.bravimex.host.UsbDriveHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** (No "usb" in these names: they are part of the phone storage's temporary path here.) */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbDriveHost.class)
public class OtgDriveTest {
    private Application app;
    private File root;
    /**
     * Sibling of the storage root; this directory is what UsbDriveHost.plugIn receives.
     */
    private File drive;
    private FileExplorerTabActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Unplug comes before boot so the boot sees no drive left from another test.
        UsbDriveHost.unplug();
        root = AndroidHost.boot(app, new EncryptManagerStandIn(true));
        drive = new File(root.getParentFile(), "otg-drive");
        home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
    }

    /**
     * Polls the storage list's adapter until it holds count entries; the assertion repeats the
     * check so a wait that ends short still fails the test.
     */
    private void waitForStorages(final int count) throws Exception {
        final AdapterView<?> storages = (AdapterView<?>) home.findViewById(R.id.sd_capacity_info_list);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storages.getAdapter().getCount() == count;
            }
        });
        assertEquals(count, storages.getAdapter().getCount());
    }

    /**
     * Plugs the drive in, reinitialises StorageManager so the drive is registered, then writes
     * text as UTF-8 and returns the new file.
     */
    private File onDrive(String name, String text) throws Exception {
        UsbDriveHost.plugIn(drive);
        StorageManager.getInstance().init(app);
        File file = new File(drive, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void attachAndDetachRefreshTheStorageList() throws Exception {
        // At first only the phone storage is listed.
        waitForStorages(1);
        // The attach broadcast goes out before the drive is plugged in; advancing the main looper
        // 3 seconds runs what the broadcast scheduled, by which time the drive is present.
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
        UsbDriveHost.plugIn(drive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForStorages(2);
        AdapterView<?> storages = (AdapterView<?>) home.findViewById(R.id.sd_capacity_info_list);
        // The second entry, position 1, carries the usb_storage label.
        assertEquals(app.getString(R.string.usb_storage), ((TextView) storages.getAdapter()
                .getView(1, null, storages).findViewById(R.id.file_name)).getText().toString());

        // On detach the drive is removed first, then the broadcast is sent, so the refresh finds
        // it gone.
        UsbDriveHost.unplug();
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_DEVICE_DETACHED"));
        waitForStorages(1);
    }

    @Test
    public void openingAFileOfTheDriveOpensALocalCopyOnce() throws Exception {
        File file = onDrive("song.mp3", "la la");
        MimeTypes.openFile(home, file.getPath(), false);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        Intent view = shadowOf(home).getNextStartedActivity();
        File cached = new File(view.getData().getPath());
        // The viewer gets a copy in the USB cache directory, not the path on the drive.
        assertEquals(UsbOtgManager.getUsbCacheDir(), cached.getParent());
        assertEquals("la la", new String(Files.readAllBytes(cached.toPath()), "UTF-8"));

        // Marks the copy with a modification time of 1000000 ms so a rewrite would be visible.
        cached.setLastModified(1000000L);
        MimeTypes.openFile(home, file.getPath(), false);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // The unchanged time shows the second open reused the existing copy instead of copying
        // again.
        assertEquals(1000000L, cached.lastModified());
    }

    @Test
    public void sendingFilesOfTheDriveSendsLocalCopies() throws Exception {
        // The drive file is registered in the media store as image/jpeg with media type 1, so it
        // appears in the category opened below.
        AndroidHost.mediaStore.addFile(onDrive("photo.jpg", "pixels"), "image/jpeg", 1);
        // Opens category 1 on page 0, long-presses its first item and sends it through the bar's
        // send action.
        FileManagerListTest.longPress(FileManagerListTest.openCategory(home, 0, 1), 0);
        FileManagerListTest.tapBar(home, app.getString(R.string.send_file));
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.send_file), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points into the USB cache directory, not at the drive.
        assertEquals(UsbOtgManager.getUsbCacheDir(), new File(stream.getPath()).getParent());
    }

    @Test
    public void tooLittleSpaceForTheCopyIsReported() throws Exception {
        // Starts empty, then grows to 1L << 40 bytes, a 1 TiB sparse file, more than the copy can
        // find room for.
        File huge = onDrive("huge.bin", "");
        RandomAccessFile sparse = new RandomAccessFile(huge, "rw");
        sparse.setLength(1L << 40);
        sparse.close();
        MimeTypes.openFile(home, huge.getPath(), false);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // A progress dialog may show first, so the wait skips it and waits for a plain
                // alert dialog.
                return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
            }
        });
        assertEquals(app.getString(R.string.insufficient_memory),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
