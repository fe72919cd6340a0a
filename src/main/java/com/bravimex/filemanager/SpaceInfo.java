package com.bravimex.filemanager;

/**
 * Free and total bytes of one file system.
 */
public class SpaceInfo {
    /**
     * Both values are in bytes, and both are zero until a caller fills them in.
     */
    public long freeSpace;
    public long totalSpace;
}
