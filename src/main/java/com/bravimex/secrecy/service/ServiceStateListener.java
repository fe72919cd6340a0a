/*
 * Callbacks from the service. Each boolean tells whether the vault token was cleared.
 */
package com.bravimex.secrecy.service;

public interface ServiceStateListener
{
    public void onHomeKeyPressed(boolean locked);

    public void onScreenOff(boolean locked);

    public void onMediaMounted();

    public void onMediaUnmounted();

    public void onMediaScanFinished();
}
