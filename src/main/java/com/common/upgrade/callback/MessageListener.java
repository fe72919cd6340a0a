/*
 * Single-method callback that receives one message string for display.
 */
package com.common.upgrade.callback;

public interface MessageListener {
    /**
     * 回报消息框内容
     */
    void onMessage(String message);
}
