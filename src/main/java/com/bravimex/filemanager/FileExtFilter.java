package com.bravimex.filemanager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Lets folders through, and files whose extension is in the list. A null list lets every file
 * through; an empty one none (folders only).
 */
public class FileExtFilter implements FilenameFilter {
    private final HashSet<String> extensions;

    public FileExtFilter(String[] extensions) {
        // Entries must be lower-case and without the dot, as getExtension returns them: "pdf", not
        // ".PDF". Duplicates collapse.
        this.extensions = extensions == null ? null : new HashSet<String>(Arrays.asList(extensions));
    }

    @Override
    public boolean accept(File dir, String filename) {
        if (new File(dir, filename).isDirectory() || extensions == null) {
            return true;
        }
        // A file with no extension passes only when "" is in the list.
        return extensions.contains(FileUtils.getExtension(filename));
    }
}
