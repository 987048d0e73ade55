/*
 * Records each recorder callback in a copy-on-write list that GLThread writes while the test
 * reads.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's native library, which is not rebuilt: it receives the audio recorder
 * events that Cocos2dxAudioRecorderHelper hands to native code. Each event is kept as
 * "tag,events@thread"; tests clear the list, since Robolectric runs no resetter for shadows named
 * in robolectric.properties.
 */
@Implements(Cocos2dxAudioRecorderHelper.class)
public class ShadowCocos2dxAudioRecorderHelper {
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void nativeExecuteAudioRecorderCallback(int tag, int events) {
        String event = tag + "," + events + "@" + Thread.currentThread().getName();
        Log.i("NativeAudioRecorder", event);
        received.add(event);
    }
}
