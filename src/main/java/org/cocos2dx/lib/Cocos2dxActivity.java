/*
 * Builds a looper thread and the two audio helpers in onCreate, passes resume and pause on to both
 * helpers, and quits the thread in onDestroy. runOnGLThread queues work on that thread, so it may
 * only be called between onCreate, which creates the handler, and onDestroy.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * The engine activity that the game's activity extends. The engine's GL renderer is not rebuilt
 * here: a HandlerThread named "GLThread" stands in for the renderer's thread, and runOnGLThread
 * posts to it.
 */
public class Cocos2dxActivity extends Activity {
	// Kept here, because the helpers' handlers hold them only weakly.
	private Cocos2dxAudioHelper mAudioHelper = null;
	private Cocos2dxAudioRecorderHelper mAudioRecorderHelper = null;
	private HandlerThread mGLThread = null;
	private Handler mGLHandler = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLThread = new HandlerThread("GLThread");
		mGLThread.start();
		// getLooper waits until the started thread has made its looper, so start must come before
		// this line.
		mGLHandler = new Handler(mGLThread.getLooper());
		mAudioHelper = new Cocos2dxAudioHelper(this);
		mAudioRecorderHelper = new Cocos2dxAudioRecorderHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAudioHelper.onResume();
		mAudioRecorderHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAudioHelper.onPause();
		mAudioRecorderHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// quit discards runnables still queued, and later posts are refused.
		mGLThread.quit();
	}

	public void runOnGLThread(final Runnable runnable) {
		mGLHandler.post(runnable);
	}
}
