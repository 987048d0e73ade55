/*
 * Wraps one MediaPlayer for one tag. setPlayFile checks the file, creates or resets the player and
 * prepares it; play starts it, stop resets it, and removeAudioPlayer releases it. Results go back
 * only through OnAudioPlayerEventListener as (tag, event) pairs, so the listener must be set
 * before setPlayFile or play. When a file finishes, the completion callback reports it and
 * releases the player, so each prepared file plays once and the next setPlayFile builds a fresh
 * MediaPlayer.
 */
package org.cocos2dx.lib;

import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class Cocos2dxAudioPlayer {
	private final String LOG_TAG = "AudioPlayer"; 
	private static final int EVENT_AUDIO_PLAYING = 0;
	private static final int EVENT_AUDIO_PLAY_STOP = 1;
	private static final int EVENT_AUDIO_PLAY_COMPLETED = 2;
	private static final int EVENT_AUDIO_PLAY_ERROR = 3;
    /**
     * Sent with every event so the receiver can tell players apart.
     */
    private int mAudioPlayerTag;
    OnAudioPlayerEventListener mOnAudioPlayerEventListener;
    private String mFileName = null;
    private MediaPlayer mPlayer = null;
    
    public Cocos2dxAudioPlayer(int index){
    	this.mAudioPlayerTag = index;
    }
    
    public void init(){
        mFileName = Environment.getDataDirectory().getAbsolutePath();
        mFileName += "/";
    }
    
    /**
     * Resets before releasing, and nulls the field afterwards so later play and stop calls do
     * nothing.
     */
    public void removeAudioPlayer(){
    	if (mPlayer != null) {
    		mPlayer.reset();
    		mPlayer.release();
            mPlayer = null;
    	}
    }
    
    /**
     * Does nothing until setPlayFile has created a player, and does nothing after completion or an
     * error has released it. A failure in start is reported as EVENT_AUDIO_PLAY_ERROR instead of
     * being thrown.
     */
    public void play(){
    	if (mPlayer != null) {
	        try {
	        	Log.i(LOG_TAG, "player start");
	        	mPlayer.setVolume(1.0f, 1.0f);
	            mPlayer.start();
	        } catch (Exception e) {
	            Log.e(LOG_TAG, "start() failed ");
	            e.printStackTrace();
	            mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_ERROR);
	        }
    	}
    }
    
    /**
     * reset clears the data source but keeps the player, so setPlayFile must run again before play
     * can make sound; no event is sent.
     */
    public void stop(){
    	if (mPlayer != null) {
    		try {
	    		Log.i(LOG_TAG, "player stop");
	    		mPlayer.reset();
    		}catch (Exception e) {
	            Log.e(LOG_TAG, "stop() failed ");
	            e.printStackTrace();
	        }
    	}
    }
    
    public void setPlayFile(String fileName){
        try {
        	// Listeners are attached only when a new player is built. A reused player keeps its
        	// listeners and is reset to idle so that a new data source can be set.
        	if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_COMPLETED);
	        			// Runs after the event is sent, and the player is gone afterwards, so play
	        			// does nothing until setPlayFile is called again.
	        			mPlayer.reset(); 
	        			mPlayer.release(); 
	                    mPlayer = null;
	                    Log.i(LOG_TAG, "play over");
					}
				});
                // Returning true keeps Android from also calling the completion listener for this
                // error. The next setPlayFile builds a new player.
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					
					@Override
					public boolean onError(MediaPlayer mp, int arg1, int arg2) {
						try {
							mPlayer.release();
							mPlayer = null;
							Log.i(LOG_TAG, "播放发生异常");
						} catch (Exception e) {
							Log.i(LOG_TAG, e.toString());
							e.printStackTrace();
						}
						mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_ERROR);
						return true;
					}
				});
            } else {
                mPlayer.reset(); 
            }
            Log.i(LOG_TAG, "play file " + fileName);
            File play_file = new File(fileName);
            
            // A missing, unreadable or zero-length file sends EVENT_AUDIO_PLAY_ERROR and returns
            // before prepare, leaving the player in its new or reset state.
            if (play_file != null && play_file.isFile() && play_file.canRead() && play_file.length() > 0) {
            	FileInputStream fis = new FileInputStream(play_file);
            	try {
            		mPlayer.setDataSource(fis.getFD());
            	} finally {
            		// Closed in finally, so the stream is also closed when setDataSource throws;
            		// MediaPlayer allows the caller to close it once setDataSource returns.
            		fis.close();
            	}
            } else {
            	mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_ERROR);
            	return;
            }
            
            Log.i(LOG_TAG, "set data soruce");
            // Synchronous: it blocks the calling thread until the file is ready, after which play
            // can start at once.
            mPlayer.prepare();
            Log.i(LOG_TAG, "player prepare");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_ERROR);
        } catch (Exception e) {
        	e.printStackTrace();
        	mOnAudioPlayerEventListener.onAudioPlayerEvent(mAudioPlayerTag, EVENT_AUDIO_PLAY_ERROR);
        }
    }
    
    public void setOnCompletionListener(OnAudioPlayerEventListener listen){
    	this.mOnAudioPlayerEventListener = listen;
    }

    public interface OnAudioPlayerEventListener
    {
        public void onAudioPlayerEvent(int tag, int events);
    }
}
