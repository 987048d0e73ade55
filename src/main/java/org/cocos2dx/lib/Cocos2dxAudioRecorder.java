/*
 * Records microphone audio into a file named by the caller, as raw AMR narrowband at 8000 Hz mono,
 * using one MediaRecorder per tag. record replaces any running recorder; stop and cancel both end
 * it and differ only in the event they send; removeAudioRecorder releases it silently. Events go
 * out only through OnAudioRecorderEventListener, which must be set before record, stop or cancel.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.IOException;

public class Cocos2dxAudioRecorder extends Activity {
    private final static String LOG_TAG = "AudioRecord";
    private static String mFileName = null;
    private static String mExtName = null;
    private MediaRecorder mRecorder = null;
    private int mAudioRecorderTag;
    private static final int EVENT_AUDIO_IDLE = 0;                  
    private static final int EVENT_AUDIO_RECORDING = 1;              
    private static final int EVENT_AUDIO_RECORD_DONE = 2;            
    private static final int EVENT_AUDIO_RECORD_CANCEL = 3;          
    private static final int EVENT_AUDIO_RECORD_ERROR  = 4;           
    
    OnAudioRecorderEventListener mOnAudioRecorderEventListener;
    
    public Cocos2dxAudioRecorder(int index){
		mAudioRecorderTag = index;
	}

    /**
     * 初始化默认录音文件路径
     */
    public void createAudioRecorder(){
        mFileName = Environment.getDataDirectory().getAbsolutePath();
        mFileName += "/local_recorder.amr";
    }
    
    /**
     * Releases without calling stop first, and sends no event.
     */
    public void removeAudioRecorder(int index){
    	if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
    }

    
    /**
     * 停止录音
     */
    public void stop(){
    	release();
    	// Sent even when no recorder was running.
    	mOnAudioRecorderEventListener.onAudioRecorderEvent(mAudioRecorderTag, EVENT_AUDIO_RECORD_DONE);
    }
    
    public void cancel(){
    	release();
    	// Like stop, but reports EVENT_AUDIO_RECORD_CANCEL; the output file is left in place.
    	mOnAudioRecorderEventListener.onAudioRecorderEvent(mAudioRecorderTag, EVENT_AUDIO_RECORD_CANCEL);
    }
    
    /**
    * 释放资源
    */
    public void release() {
    	if (mRecorder != null) {
    		try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example right after start, and catching it lets release run anyway.
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
    		mRecorder.release();
    		mRecorder = null;
		}
    }
    
    public void record(String filename){
    	if (mRecorder != null) {
    		release();
		}
    	mRecorder = new MediaRecorder();
        if (mRecorder != null) {
        	// MediaRecorder needs this order: source, then output format, then encoder and output
        	// file, with prepare last. 8000 Hz mono is the rate AMR narrowband encodes.
        	mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        	mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        	mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        	mRecorder.setOutputFile(filename); 
        	mRecorder.setAudioSamplingRate(8000);
        	mRecorder.setAudioChannels(1);
        	try {
        		mRecorder.prepare();
			} catch (IOException e) {
				Log.e(LOG_TAG, "prepare() failed");
				e.printStackTrace();
				// Frees the unprepared recorder so the next record starts clean, then reports
				// EVENT_AUDIO_RECORD_ERROR.
				removeAudioRecorder(mAudioRecorderTag);
				mOnAudioRecorderEventListener.onAudioRecorderEvent(mAudioRecorderTag, EVENT_AUDIO_RECORD_ERROR);
				return;
			}
        	mRecorder.start();
		}
    }
    
    public void setOnCompletionListener(OnAudioRecorderEventListener listen){
    	this.mOnAudioRecorderEventListener = listen;
    }
    
    public interface OnAudioRecorderEventListener
    {
        public void onAudioRecorderEvent(int tag, int events);
    }
    
    public static native void nativeExecuteAudioCallback(int tag, int events);
}
