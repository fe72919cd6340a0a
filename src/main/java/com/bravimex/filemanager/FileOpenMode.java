package com.bravimex.filemanager;

/**
 * What tapping a file does: open it (View) or hand it back to the app that asked (Pick).
 */
public enum FileOpenMode {
    /**
     * Pick hands the tapped file to FileOperationListener.onFileChosen.
     */
    Pick,
    View
}
