/*
 * clear leaves an empty string, not null.
 */
package com.netease.push.utils;

/**
 * Stand-in for the push client SDK's message: its text, and clear() to empty it.
 */
public class NotifyMessage {
    public String mMsg;

    public NotifyMessage(String msg) {
        mMsg = msg;
    }

    public void clear() {
        mMsg = "";
    }
}
