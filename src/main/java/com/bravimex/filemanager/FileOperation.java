package com.bravimex.filemanager;

import java.util.ArrayList;

/**
 * The files handed to the operation tab and what is to be done with them, until it is done.
 */
public class FileOperation {
    private FileOperationType operationType = FileOperationType.none;
    private ArrayList<FileItem> files = new ArrayList<FileItem>();

    public FileOperationType getOperationType() {
        return operationType;
    }

    public ArrayList<FileItem> getFiles() {
        // The live list: changes made through it change the operation.
        return files;
    }

    public void set(FileOperationType type, ArrayList<FileItem> files) {
        this.operationType = type;
        // Copied, so the caller's list can change without touching this one.
        this.files = new ArrayList<FileItem>(files);
    }

    /**
     * Back to none with no files; getPendingOperation then reports nothing pending.
     */
    public void clear() {
        set(FileOperationType.none, new ArrayList<FileItem>());
    }
}
