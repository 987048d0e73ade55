/*
 * Lets callers drive audio players by integer tag through static methods, which only post Messages
 * to sAudioHandler. The handler then calls the matching underscore method on the helper instance,
 * and that method looks the player up in mAudioPlayers and forwards the call. Player events travel
 * the other way: each player reports to audioPlayerEventListener, which wraps tag and event in an
 * AudioEventRunnable handed to mActivity.runOnGLThread, where nativeExecuteAudioPlayerCallback
 * receives them. A helper must be constructed before any static call, because sAudioHandler stays
 * null until then.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class Cocos2dxAudioHelper {
	private final static int AudioTaskCreate = 0;
	private final static int AudioTaskRemove = 1;
	private final static int AudioTaskSetMp3Str = 2;
	private final static int AudioTaskStop = 4;
	private final static int AudioTaskSetPlayFile = 5;
	private final static int AudioTaskPlay = 6;
	
	/**
	 * Holds the last tag handed out. It starts at 0 and is incremented before use, so the first
	 * player gets tag 1 and the second gets tag 2.
	 */
	private static int audioTag = 0;
	private String LOG_TAG = "AudioPlayerHelp";
	private Cocos2dxActivity mActivity = null;
    /**
     * Shared by all static entry points, and each new helper replaces it, so later messages reach
     * the newest helper's map. A Handler built without a Looper argument runs on the thread that
     * constructed the helper, so map access happens there.
     */
    static AudioHandler sAudioHandler = null;
	private SparseArray<Cocos2dxAudioPlayer> mAudioPlayers = null;
	
	Cocos2dxAudioHelper(final Cocos2dxActivity activity) {
		this.mActivity = activity;
		sAudioHandler = new AudioHandler(this);
	    this.mAudioPlayers = new SparseArray<Cocos2dxAudioPlayer>();
	}

    public void onResume() {
    }

    public void onPause() {
    }
    
    /**
     * Returns the new tag at once, before the player exists. Messages sent later from the same
     * thread are queued behind this create message, so setPlayFile(tag, ...) and play(tag) right
     * after this call find the player.
     */
    public static int createAudioPlayer(){
    	audioTag ++;
    	Message msg = new Message();
    	msg.what = AudioTaskCreate;
    	msg.arg1 = audioTag;
    	sAudioHandler.sendMessage(msg);
    	return audioTag;
    }
    
    /**
     * The listener is registered after init and put, which is early enough because no event can
     * fire before setPlayFile builds a MediaPlayer.
     */
    private void _createAudioPlayer(int index) {
		Cocos2dxAudioPlayer audio_player = new Cocos2dxAudioPlayer(index);
		audio_player.init();
		mAudioPlayers.put(index, audio_player);
		audio_player.setOnCompletionListener(audioPlayerEventListener);
    }

    /**
     * Runs on whichever thread the player reports from, and reposts the event through
     * mActivity.runOnGLThread instead of calling the native callback directly.
     */
    Cocos2dxAudioPlayer.OnAudioPlayerEventListener audioPlayerEventListener = new Cocos2dxAudioPlayer.OnAudioPlayerEventListener() {
        public void onAudioPlayerEvent(int tag, int events){
        	mActivity.runOnGLThread(new AudioEventRunnable(tag, events));
        }
    };
    
    private class AudioEventRunnable implements Runnable {

        public AudioEventRunnable(int tag, int event){
        	mAudioTag = tag;
        	mAudioEvent = event;
        }

        @Override
        public void run() {
        	nativeExecuteAudioPlayerCallback(mAudioTag, mAudioEvent);
        }

        private int mAudioTag;
        private int mAudioEvent;
    }
    
    public static void removeAudioPlayer(int index){
    	Message msg = new Message();
    	msg.what = AudioTaskRemove;
    	msg.arg1 = index;
    	sAudioHandler.sendMessage(msg);
    }
    
    /**
     * Unknown or already removed tags are ignored, and after removal any later message for the
     * same tag does nothing.
     */
    private void _removeAudioPlayer(int index){
    	Cocos2dxAudioPlayer audio_player = mAudioPlayers.get(index);
		if (audio_player != null) {
			audio_player.removeAudioPlayer();
			mAudioPlayers.remove(index);
		}
    }
    
    public static void setPlayFile(int index, String fileName){
    	Message msg = new Message();
    	msg.what = AudioTaskSetPlayFile;
    	msg.arg1 = index;
    	msg.obj = fileName;
    	sAudioHandler.sendMessage(msg);
    }
    
    /**
     * Like _play and _stop, this silently skips tags that have no player.
     */
    private void _setPlayFile(int index, String fileName){
    	Cocos2dxAudioPlayer audio_player = mAudioPlayers.get(index);
    	if (audio_player != null){
    		audio_player.setPlayFile(fileName);
    	}
    }
    
    public static void play(int index){
    	Message msg = new Message();
    	msg.what = AudioTaskPlay;
    	msg.arg1 = index;
    	sAudioHandler.sendMessage(msg);
    }
    
    private void _play(int index){
    	Cocos2dxAudioPlayer audio_player = mAudioPlayers.get(index);
    	if (audio_player != null){
    		audio_player.play();
    	}
    }
    
    public static void stop(int index){
    	Message msg = new Message();
    	msg.what = AudioTaskStop;
    	msg.arg1 = index;
    	sAudioHandler.sendMessage(msg);
    }
    
    private void _stop(int index){
    	Cocos2dxAudioPlayer audio_player = mAudioPlayers.get(index);
    	if (audio_player != null){
    		audio_player.stop();
    	}
    }
    public static native void nativeExecuteAudioPlayerCallback(int tag, int events);
    
    
    static class AudioHandler extends Handler{
    	/**
    	 * Held weakly, so the static handler does not keep the helper alive.
    	 */
    	WeakReference<Cocos2dxAudioHelper> mReference;
    	
    	AudioHandler(Cocos2dxAudioHelper cocos2dxAudioHelper){
    		mReference = new WeakReference<Cocos2dxAudioHelper>(cocos2dxAudioHelper);
    	}

		@Override
		public void handleMessage(Message msg) {
			// Each case fetches the helper from the weak reference, and any code without a case
			// falls to default and is ignored.
			switch (msg.what){
	        case AudioTaskCreate:
	        {
	        	Cocos2dxAudioHelper helper = mReference.get();
	            helper._createAudioPlayer(msg.arg1);
	        }
	        	break;
	        case AudioTaskRemove:
	        {
	        	Cocos2dxAudioHelper helper = mReference.get();
	        	helper._removeAudioPlayer(msg.arg1);
	        }
	        	
	        	break;
	        case AudioTaskStop:
	        {
	        	Cocos2dxAudioHelper helper = mReference.get();
	        	helper._stop(msg.arg1);
	        }
	        
	        	break;
	        case AudioTaskSetPlayFile:
	        {
	        	Cocos2dxAudioHelper helper = mReference.get();
	        	helper._setPlayFile(msg.arg1, (String)msg.obj);
	        }
	        	
	        	break;
	        case AudioTaskPlay:
	        {
	        	Cocos2dxAudioHelper helper = mReference.get();
	        	helper._play(msg.arg1);
	        }
	        	
	        	break;
	        default:
	            break;			
			}
			super.handleMessage(msg);
		}
    	
    }
}
