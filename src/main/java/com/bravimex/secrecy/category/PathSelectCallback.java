/*
 * Lets a dialog check, confirm or replace the default decrypt destination.
 */
package com.bravimex.secrecy.category;

public interface PathSelectCallback {
    boolean isAvailable();

    void onConfirm();

    void selectFolder();
}
