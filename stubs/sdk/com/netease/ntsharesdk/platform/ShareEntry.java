/*
 * Finishing in onCreate makes isFinishing true right after launch.
 */
package com.netease.ntsharesdk.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the share SDK, which is not rebuilt: the callback activity that WeChat, Weibo or
 * Yixin starts logs the returning intent and closes.
 */
class ShareEntry extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(getClass().getSimpleName(), "share callback: " + getIntent());
        finish();
    }
}
