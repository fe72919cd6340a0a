/*
 * Holds one storage volume: its path, size, mounted and external flags, display description,
 * storage id and icon. Equality and hash code use only path, so two entries for the same path
 * count as duplicates in list contains checks. A null path equals only another null path.
 */
package com.bravimex.filemanager;

import android.graphics.drawable.Drawable;

class MountPoint {
    
    long size;
    boolean mounted;
    boolean external;
    String description;
    String path;
    String storageId;
    
    Drawable icon;
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MountPoint other = (MountPoint) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        return "Path:" + path + ", description:" + description + ", isExternal:" + external;
    }
}
