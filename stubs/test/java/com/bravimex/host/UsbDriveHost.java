package com.bravimex.host;

import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Android host's USB drives under Robolectric (which has no volume service): the public
 * volumes the system reports through StorageManager.getVolumes(), as a USB stick appears when
 * it is plugged in. Tests use it with @Config(shadows = UsbDriveHost.class).
 */
@Implements(StorageManager.class)
public class UsbDriveHost extends ShadowStorageManager {
    private static final List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();

    @Implementation
    protected List<VolumeInfo> getVolumes() {
        // Lists only the sticks given to plugIn, and is empty before any; real Android's
        // getVolumes also lists internal volumes.
        return new ArrayList<VolumeInfo>(volumes);
    }

    /** A USB mass-storage stick (block major 8) mounted at path. */
    public static File plugIn(File path) {
        path.mkdirs();
        ShadowStatFs.registerStats(path, 1 << 18, 1 << 17, 1 << 17);
        VolumeInfo volume = new VolumeInfo("public:8,17", VolumeInfo.TYPE_PUBLIC, new DiskInfo("disk:8,16", 0), null);
        volume.state = VolumeInfo.STATE_MOUNTED;
        volume.path = path.getAbsolutePath();
        volume.fsUuid = "1A2B-3C4D";
        volume.mountUserId = 0;
        volumes.add(volume);
        return path;
    }

    /** The stick is taken out: the system unmounts it and its mount folder goes. */
    public static void unplug() {
        for (VolumeInfo volume : volumes) {
            delete(new File(volume.path));
        }
        volumes.clear();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }
}
