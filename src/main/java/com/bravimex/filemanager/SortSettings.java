/*
 * Reads the configured sort name once, on the first getInstance call, and keeps it in a
 * process-wide singleton; the Context argument is not used. getComparator returns a new comparator
 * on each call. It puts folders before files and then orders each group by sortType.
 */
package com.bravimex.filemanager;

import android.content.Context;

import java.util.Comparator;

/**
 * The lists' sort setting: the order given by the config (file_sort_type), and the matching
 * comparator for folder listings, folders first.
 */
public class SortSettings {
    private static SortSettings instance;

    private SortType sortType;

    private SortSettings() {
        try {
            // valueOf needs the exact name of an enum constant; any other name throws
            // IllegalArgumentException and falls back to sorting by name.
            sortType = SortType.valueOf(FileManagerConfig.getSortType());
        } catch (IllegalArgumentException e) {
            sortType = SortType.name;
        }
    }

    /**
     * The method is synchronized, so two threads that call it first cannot each create an
     * instance.
     */
    public static synchronized SortSettings getInstance(Context context) {
        if (instance == null) {
            instance = new SortSettings();
        }
        return instance;
    }

    public SortType getSortOrder() {
        return sortType;
    }

    public Comparator<FileItem> getComparator() {
        return new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                if (a.isDir != b.isDir) {
                    return a.isDir ? -1 : 1;
                }
                // sortType is read on every compare, so a comparator follows the instance's
                // current field.
                switch (sortType) {
                    case size:
                        // Size and date sort in descending order: files of 10 and 3 bytes come out
                        // as 10 first, and the newest date comes first.
                        return Long.compare(b.fileSize, a.fileSize);
                    case date:
                        return Long.compare(b.modifiedDate, a.modifiedDate);
                    case type:
                        int byType = FileUtils.getExtension(a.fileName).compareTo(FileUtils.getExtension(b.fileName));
                        if (byType != 0) {
                            return byType;
                        }
                        // Files with the same extension fall back to their names, ignoring case.
                        return a.fileName.compareToIgnoreCase(b.fileName);
                    default:
                        return a.fileName.compareToIgnoreCase(b.fileName);
                }
            }
        };
    }
}
