package com.bravimex.filemanager;

/**
 * A screen whose file list a FileBrowser loads; its calls are those of FileOperationListener.
 */
public interface FileListCallback extends FileOperationListener {
}
