package com.bravimex.filemanager;

import java.util.ArrayList;

/**
 * The operation tab: takes files to copy or move into a folder the user then picks.
 */
public interface OperationController {
    /**
     * Both methods hold the files for a later paste into the folder the user picks.
     */
    void copyFiles(ArrayList<FileItem> files);

    void moveFiles(ArrayList<FileItem> files);

    void refresh();
}
