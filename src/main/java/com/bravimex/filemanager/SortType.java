package com.bravimex.filemanager;

/**
 * Sort orders of the file lists; the names match the config value file_sort_type.
 */
public enum SortType {
    /**
     * Renaming a constant changes which stored file_sort_type values still parse.
     */
    name,
    size,
    date,
    type
}
