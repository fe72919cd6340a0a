package com.bravimex.filemanager;

import android.graphics.drawable.Drawable;

/**
 * One mounted storage as the lists show it: its name, icon, id (the FTP folder name) and space.
 */
public class StorageItem extends FileItem {
    public Drawable icon;
    public String storageName;
    public String storageId;
    public long freeSpace;
    public long totalSpace;
    public long totalSize;
    public boolean mounted;
    public boolean hidden;
    public boolean readOnly;
    public boolean internal;
    public boolean external;
}
