/*
 * Records each player callback in a copy-on-write list that GLThread writes while the test reads.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the game's native library, which is not rebuilt: it receives the audio player
 * events that Cocos2dxAudioHelper hands to native code. Each event is kept as "tag,events@thread";
 * tests clear the list, since Robolectric runs no resetter for shadows named in
 * robolectric.properties.
 */
@Implements(Cocos2dxAudioHelper.class)
public class ShadowCocos2dxAudioHelper {
    public static final List<String> received = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void nativeExecuteAudioPlayerCallback(int tag, int events) {
        String event = tag + "," + events + "@" + Thread.currentThread().getName();
        Log.i("NativeAudioPlayer", event);
        received.add(event);
    }
}
