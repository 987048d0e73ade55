/*
 * Lets callers control microphone recorders by integer tag: createAudioRecorder returns a new tag,
 * record(tag, fileName) starts recording to that file, stop or cancel ends it, and
 * removeAudioRecorder drops it. Each static call becomes a Message to sAudioHandler, whose
 * handleMessage calls the matching underscore method, and that method looks the recorder up in
 * mAudioRecorders. Recorder events return through audioRecorderEventListener, which posts an
 * AudioEventRunnable via mActivity.runOnGLThread so that nativeExecuteAudioRecorderCallback
 * receives tag and event there. The helper must be constructed before any static call, since
 * sAudioHandler is null until then.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Uses the same queuing scheme as Cocos2dxAudioHelper. Static entry points post messages, and only
 * the handler thread touches mAudioRecorders.
 */
public class Cocos2dxAudioRecorderHelper {
	private final static int AudioTaskCreate = 0;
	private final static int AudioTaskRemove = 1;
	private final static int AudioTaskStop = 2;
	private final static int AudioTaskRecord = 3;
	private final static int AudioTaskCancel = 4;
	
	/**
	 * Holds the last tag handed out, starting from 0, so the first createAudioRecorder returns 1.
	 * It counts separately from the player helper's tags.
	 */
	private static int audioTag = 0;
	private String LOG_TAG = "AudioRecorderHelp";
	private Cocos2dxActivity mActivity = null;
    /**
     * Each new helper overwrites it, so messages go to the newest helper. Built without a Looper
     * argument, it runs on the thread that constructed the helper.
     */
    static AudioHandler sAudioHandler = null;
	private SparseArray<Cocos2dxAudioRecorder> mAudioRecorders = null;
	
	Cocos2dxAudioRecorderHelper(final Cocos2dxActivity activity) {
		this.mActivity = activity;
		sAudioHandler = new AudioHandler(this);
	    this.mAudioRecorders = new SparseArray<Cocos2dxAudioRecorder>();
	}
	
    public void onResume() {
    }

    public void onPause() {
    }
    
    /**
     * The tag is returned before the recorder exists. A record(tag, file) sent afterwards from the
     * same thread is queued behind the create message and finds the recorder.
     */
    public static int createAudioRecorder(){
    	audioTag ++;
    	Message msg = new Message();
    	msg.what = AudioTaskCreate;
    	msg.arg1 = audioTag;
    	sAudioHandler.sendMessage(msg);
    	return audioTag;
    }
    
    /**
     * createAudioRecorder here only sets the default path; the MediaRecorder itself is built later
     * by record.
     */
    private void _createAudioRecorder(int index) {
		Cocos2dxAudioRecorder audio_recorder = new Cocos2dxAudioRecorder(index);
		audio_recorder.createAudioRecorder();
		mAudioRecorders.put(index, audio_recorder);
		audio_recorder.setOnCompletionListener(audioRecorderEventListener);
    }

    /**
     * Hands each (tag, event) pair to mActivity.runOnGLThread instead of calling native code on
     * the handler thread.
     */
    Cocos2dxAudioRecorder.OnAudioRecorderEventListener audioRecorderEventListener = new Cocos2dxAudioRecorder.OnAudioRecorderEventListener() {
        public void onAudioRecorderEvent(int tag, int events){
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
        	nativeExecuteAudioRecorderCallback(mAudioTag, mAudioEvent);
        }

        private int mAudioTag;
        private int mAudioEvent;
    }
    
    public static void removeAudioRecorder(int index){
    	Message msg = new Message();
    	msg.what = AudioTaskRemove;
    	msg.arg1 = index;
    	sAudioHandler.sendMessage(msg);
    }
    
    /**
     * Releases the recorder without an event and drops the entry. Unknown tags are ignored, and
     * later messages for a removed tag do nothing.
     */
    private void _removeAudioRecorder(int index){
    	Cocos2dxAudioRecorder audio_recorder = mAudioRecorders.get(index);
		if (audio_recorder != null) {
			audio_recorder.removeAudioRecorder(index);
			mAudioRecorders.remove(index);
		}
    }
    
    public static void record(int index, String fileName){
    	Message msg = new Message();
    	msg.what = AudioTaskRecord;
    	msg.arg1 = index;
    	msg.obj = fileName;
    	sAudioHandler.sendMessage(msg);
    }
    
    /**
     * fileName comes from msg.obj. When the tag is missing, no recording starts and no event is
     * sent.
     */
    private void _record(int index, String fileName){
    	Cocos2dxAudioRecorder audio_recorder = mAudioRecorders.get(index);
    	if (audio_recorder != null){
    		audio_recorder.record(fileName);
    	}
    }
    
    public static void stop(int index){
    	Message msg = new Message();
    	msg.what = AudioTaskStop;
    	msg.arg1 = index;
    	sAudioHandler.sendMessage(msg);
    }
    
    /**
     * stop and cancel send their event from the recorder itself, so a known tag gets a DONE or
     * CANCEL report even when nothing was recording.
     */
    private void _stop(int index){
    	Cocos2dxAudioRecorder audio_recorder = mAudioRecorders.get(index);
    	if (audio_recorder != null){
    		audio_recorder.stop();
    	}
    }
    
    public static void cancel(int index){
    	Message msg = new Message();
    	msg.what = AudioTaskCancel;
    	msg.arg1 = index;
    	sAudioHandler.sendMessage(msg);
    }
    
    private void _cancel(int index){
    	Cocos2dxAudioRecorder audio_recorder = mAudioRecorders.get(index);
    	if (audio_recorder != null){
    		audio_recorder.cancel();
    	}
    }
    
    public static native void nativeExecuteAudioRecorderCallback(int tag, int events);

    static class AudioHandler extends Handler{
    	/**
    	 * Held weakly, so the static handler does not keep the helper alive.
    	 */
    	WeakReference<Cocos2dxAudioRecorderHelper> mReference;
    	
    	AudioHandler(Cocos2dxAudioRecorderHelper cocos2dxAudioRecorderHelper){
    		mReference = new WeakReference<Cocos2dxAudioRecorderHelper>(cocos2dxAudioRecorderHelper);
    	}

		@Override
		public void handleMessage(Message msg) {
			// Each case reads its helper from the weak reference, and any other code reaches
			// default and is ignored.
			switch (msg.what){
	        case AudioTaskCreate:
	        {
	        	Cocos2dxAudioRecorderHelper helper = mReference.get();
	            helper._createAudioRecorder(msg.arg1);
	        }
	        	break;
	        case AudioTaskRemove:
	        {
	        	Cocos2dxAudioRecorderHelper helper = mReference.get();
	        	helper._removeAudioRecorder(msg.arg1);
	        }
	        	
	        	break;
	        case AudioTaskStop:
	        {
	        	Cocos2dxAudioRecorderHelper helper = mReference.get();
	        	helper._stop(msg.arg1);
	        }
	        
	        	break;
	        case AudioTaskRecord:
	        {
	        	Cocos2dxAudioRecorderHelper helper = mReference.get();
	        	helper._record(msg.arg1, (String)msg.obj);
	        }
	        	
	        	break;
	        case AudioTaskCancel:
	        {
	        	Cocos2dxAudioRecorderHelper helper = mReference.get();
	        	helper._cancel(msg.arg1);
	        }
	        	
	        	break;	            
	        default:
	            break;			
			}
			super.handleMessage(msg);
		}
    	
    }

}
