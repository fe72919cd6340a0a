/*
 * List row that adds an icon, a name and a detail listener to FileItem.
 */
package com.bravimex.filemanager;

import android.graphics.drawable.Drawable;

public class ListEntry extends FileItem {
    public Drawable icon;
    public String name;
    public ViewActionListener detail;
}
