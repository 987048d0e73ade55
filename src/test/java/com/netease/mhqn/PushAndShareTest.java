/*
 * Sends the push client's broadcast with one extra at a time and checks the receiver's log and the
 * notifications shown, with and without the H7 ignore flag, then launches each share callback
 * activity by class. Only components declared in the manifest receive the broadcast or resolve, so
 * a missing entry fails these tests.
 */
package com.netease.mhqn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The push client's broadcasts and the share SDKs' callbacks, through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class PushAndShareTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void push(String extra, String value) {
        context.sendBroadcast(new Intent("com.netease.pushclient.RECEIVE").putExtra(extra, value));
        // sendBroadcast only queues delivery on the main looper; idling it runs the receiver
        // before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private List<String> shownTexts() {
        // String.valueOf turns a notification without text into the string "null" rather than
        // failing.
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                .collect(Collectors.toList());
    }

    @Test
    public void pushDeviceIdIsLoggedAndMessagesShowUnlessIgnored() {
        push("devId", "dev-42");
        assertTrue(ShadowLog.getLogsForTag("NGPush_H7PushClientReceiver").stream()
                .anyMatch(log -> log.msg.endsWith("onGetToken:dev-42")));

        push("msg", "Guild war at eight");
        // A list of exactly this one text also shows that the devId broadcast before it posted
        // nothing.
        assertEquals(List.of("Guild war at eight"), shownTexts());

        // The flag is static, so finally clears it even if the push throws, keeping it from
        // leaking into later tests.
        H7.setIgnoreMsg(true);
        try {
            push("msg", "Ignored news");
        } finally {
            H7.setIgnoreMsg(false);
        }
        assertEquals(List.of("Guild war at eight"), shownTexts());
    }

    @Test
    public void shareCallbacksAreDeclaredOpenAndClose() throws Exception {
        List<Class<? extends Activity>> entries = List.of(
                com.netease.smjhex.baidu.wxapi.WXEntryActivity.class,
                com.netease.smjhex.baidu.wbapi.WBShareActivity.class,
                com.netease.smjhex.baidu.yxapi.YXEntryActivity.class,
                com.tencent.mhqn.sqsy.wxapi.WXEntryActivity.class,
                com.tencent.mhqn.sqsy.wbapi.WBShareActivity.class,
                com.tencent.mhqn.sqsy.yxapi.YXEntryActivity.class);
        for (Class<? extends Activity> entry : entries) {
            // getActivityInfo throws NameNotFoundException for a class absent from the manifest;
            // exported being true lets other apps' intents start the activity.
            assertTrue(context.getPackageManager().getActivityInfo(new ComponentName(context, entry), 0).exported);
            Activity opened = Robolectric.buildActivity(entry, new Intent("share.result")).setup().get();
            // setup has run onCreate, so an activity that finished there reports isFinishing; the
            // class name labels a failure.
            assertTrue(entry.getName(), opened.isFinishing());
        }
    }
}
