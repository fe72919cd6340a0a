package com.bravimex.filemanager;

/**
 * The styled attributes of CustomProgressDialog; index 11 is its layout (progressLayout).
 */
public final class ProgressDialogStyles {
    public static final int[] CustomProgressDialog = R.styleable.CustomProgressDialog;
}
