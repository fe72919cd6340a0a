package com.bravimex.filemanager;

/**
 * One file or folder as the lists show it. Two items are equal when their paths are, so a
 * selection survives a list reload that builds new items.
 */
public class FileItem {
    /**
     * The MediaStore row id, set for items read from a category cursor.
     */
    public long dbId;
    public String filePath;
    public String fileName;
    public long fileSize;
    /** Milliseconds since the epoch. */
    public long modifiedDate;
    public String mimeType;
    public boolean isHidden;
    public boolean isDir;
    public int childCount;
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An item without a path equals only itself; hashCode gives it 0, which matches.
        if (!(o instanceof FileItem) || filePath == null) {
            return false;
        }
        return filePath.equals(((FileItem) o).filePath);
    }

    @Override
    public int hashCode() {
        return filePath == null ? 0 : filePath.hashCode();
    }
}
