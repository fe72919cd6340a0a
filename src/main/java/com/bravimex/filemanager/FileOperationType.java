package com.bravimex.filemanager;

/**
 * The file operation waiting to be done: none, or files to copy or move.
 */
public enum FileOperationType {
    /**
     * Nothing pending; getPendingOperation ignores an operation of this type.
     */
    none,
    copy,
    move
}
