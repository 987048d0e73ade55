package com.netease.mhqn;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Date;

public class H7PushClientReceiver extends PushClientReceiver {
    public static final String TAG = "NGPush_H7PushClientReceiver";

    @Override
    public void onGetNewDevId(Context context, String newDevId) {
		//get token from the ng push server.
        Log.d(TAG, context.getPackageName() + "onGetToken:" + newDevId);
	}
	
	/**
     * 消息回调
     * @param context
     * @param message
     */
    @Override
	public void onReceiveNotifyMessage(Context context, NotifyMessage message) {
        // This logs before any clearing, so the text of ignored messages still reaches the debug
        // log.
        Log.d(TAG, "onReceiveNotifyMessage time: " + new Date().toLocaleString() + "message: " + message.mMsg);
        // clear the message content when messages are set to be ignored
        if (H7.getIgnoreMsg()){
            Log.i(TAG, "ignore msg:" + message.mMsg);
            message.clear();
        }
        // Runs even for ignored messages, so the parent receiver still gets the call, just with
        // the content already cleared.
        super.onReceiveNotifyMessage(context, message);
	}
}
