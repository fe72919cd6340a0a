package com.bravimex.filemanager;

import android.graphics.drawable.Drawable;

/**
 * Plain mutable record of one file or directory, with its display icon.
 */
public class StorageItem extends FileItem {
    public String name;
    public String path;
    public long size;
    public long modifiedTime;
    public boolean isDirectory;
    public Drawable icon;
    public String storageName;
    public long freeSpace;
    public long totalSpace;
    public long totalSize;
    public String rootPath;
    public boolean mounted;
    public boolean hidden;
    public boolean readOnly;
    public boolean internal;
    public boolean directory;
}
