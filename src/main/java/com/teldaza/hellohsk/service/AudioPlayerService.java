/*
 * Plays audio from a URL through one static MediaPlayer shared by every instance of this bound
 * service. Clients bind, get the service from AudioPlayerBinder and call playAudio. That releases
 * any earlier player, builds a new one and prepares it asynchronously, and the prepared listener
 * starts it. Pause, start, stop and release act on the same player and record a state code. On
 * completion a local "ACTION_PLAY_COMPLETE" broadcast carries back the delay given to the
 * two-argument playAudio.
 */
package com.teldaza.hellohsk.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.IOException;

public class AudioPlayerService extends Service implements  
        OnCompletionListener, OnErrorListener {  
    private static final String TAG = "AudioPlayerService---------------";  
    /**
     * Static, so it outlives a single service object. It is set to null whenever released, so
     * every null check here means "no player".
     */
    public static MediaPlayer mMediaPlayer = null;
    private AudioPlayerBinder myBinder = new AudioPlayerBinder();  
    /**
     * Codes follow the last action: -1 initially, 0 after start, 1 pause, 2 stop, 3 release, 4
     * completion, 5 error.
     */
    private int state = -1;  
    /**
     * Set only by the two-argument playAudio and cleared after each completion broadcast.
     */
    private Long mDelay = null;

    public class AudioPlayerBinder extends Binder {  
        public AudioPlayerService getService() {  
            return AudioPlayerService.this;  
        }  
    }  
    
    public int getState() {  
        return state;  
    }  

    public void setState(int state) {  
        this.state = state;  
    }  
      
    /**
     * Returns true only if a player exists and was playing. A state error is printed and yields
     * false with state unchanged.
     */
    public boolean pauseMediaPlayer() {  
        boolean pause = false;  
        try {  
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {  
                mMediaPlayer.pause();  
                pause = true;  
                setState(1);  
            }  
        } catch (IllegalStateException e) {  
            e.printStackTrace();  
        }  
        return pause;  
    }  
  
    /**
     * Resumes a paused or prepared player. A state error leaves state as it was and returns false.
     */
    public boolean startPlayer() {  
        boolean start = false;  
        if (mMediaPlayer != null) {  
            try {  
                mMediaPlayer.start();  
                setState(0);
                start = true;  
            } catch (IllegalStateException e) {  
            	//ignore
                e.printStackTrace();  
            }  
        }  
        return start;  
    }  

    /**
     * After stop, MediaPlayer must be prepared again before start will work.
     */
    public void stopMediaPlayer() {  
        if (mMediaPlayer != null) {  
            mMediaPlayer.stop();  
            setState(2);  
        }  
    }  

    public void releaseMediaPlayer() {  
        if (mMediaPlayer != null) {  
            mMediaPlayer.release();  
            mMediaPlayer = null;
            setState(3);  
        }  
    }  

    /**
     * Null or empty URLs are ignored. Playback begins later in the prepared listener, not here.
     * Setup failures go to onError, which releases the new player and sets state 5.
     */
    public void playAudio(String url) {
  	  if (!TextUtils.isEmpty(url)) {
          if (mMediaPlayer != null) {  
            mMediaPlayer.release();  
            mMediaPlayer = null;  
        }
        createNewMediaPlayer();
        try {  
            mMediaPlayer.setDataSource(url);  
            mMediaPlayer.prepareAsync();  
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException | NullPointerException e) {
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }  
    }
  }
    
    public void playAudio(String url, Long delay) {  
    	  // Stored before playing so onCompletion can echo it in the broadcast.
    	  mDelay = delay;
    	  playAudio(url);
    }

    @Override  
    public void onCompletion(MediaPlayer mp) {  
        // A completion from a player that is no longer current skips stop but still sets state and
        // broadcasts.
        if (mp == mMediaPlayer) {
            mp.stop();
        }
        setState(4);
        
        //发送播放完毕广播。
        Intent intent = new Intent("ACTION_PLAY_COMPLETE");
        intent.putExtra("ACTION_PLAY_COMPLETE", true);
        // TASK_DELAY is null unless the two-argument playAudio was used.
        intent.putExtra("TASK_DELAY", mDelay);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.sendBroadcast(intent);
        mDelay = null;
    }  

    @Override  
    public boolean onError(MediaPlayer mp, int what, int extra) {  
        // The failed player is released in every case, but the field is cleared only if it is the
        // current player, so a newer player survives. Returning false makes MediaPlayer also call
        // onCompletion. There mp no longer equals the cleared field, so stop is skipped, state
        // becomes 4 and the completion broadcast is sent.
        mp.release();  
        if (mp == mMediaPlayer) {
            mMediaPlayer = null;
        }
        setState(5);
        return false;  
    }  

    @Override  
    public IBinder onBind(Intent intent) {  
        return myBinder;  
    }  

    private void createNewMediaPlayer() {  
        mMediaPlayer = new MediaPlayer();  
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
        mMediaPlayer.setOnCompletionListener(this);  
        mMediaPlayer.setOnErrorListener(this);  
        mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {  
  
            @Override  
            public void onPrepared(MediaPlayer mp) {  
                try {  
                    mp.start();  
                    setState(0);  
                } catch (IllegalStateException e) {  
                    e.printStackTrace();  
                    Logger.e(TAG, "can't start mediaPlayer!");
                }  
            }  
        });  
    } 

    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        // The field is static, so without this the player would stay alive after the service is
        // gone.
        if (mMediaPlayer != null) {  
            mMediaPlayer.release();
            mMediaPlayer = null;  
        }  
    }

    @Override
    public void sendBroadcast(Intent intent) {
    	super.sendBroadcast(intent);
    }
}
