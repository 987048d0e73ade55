/*
 * Adds a static switch to the engine activity; while it is true, pushed messages are not shown.
 */
package com.netease.mhqn;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity. The game sets the ignore flag through JNI, like the audio entry
 * points, and H7PushClientReceiver reads it.
 */
public class H7 extends Cocos2dxActivity {
    /**
     * Volatile, so a write on one thread is seen by reads on any other thread without locking.
     */
    private static volatile boolean sIgnoreMsg = false;

    public static boolean getIgnoreMsg() {
        return sIgnoreMsg;
    }

    public static void setIgnoreMsg(boolean ignore) {
        sIgnoreMsg = ignore;
    }
}
