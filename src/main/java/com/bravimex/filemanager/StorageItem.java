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
}
