/*
 * Loads nine sound effects into a SoundPool and plays them on request. The pool exists only
 * between resume and pause: resume calls loadSounds to build it, and pause releases it. Each play
 * method does nothing while the pool is null or the sound's id is not positive, so a new instance
 * plays nothing until resume is called.
 */
package com.cyredor.sketchcamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

public class SoundPlayer {
	Activity activity;

	SoundPool soundPool;
	/**
	 * The ids keep their old values after release; the null-pool check is what stops playback
	 * then.
	 */
	int shutterId, focusingId, focusBeepId, buzzId, clickId, downId, upId, powerOffId, powerOnId;
    String state = "";

    public SoundPlayer(Activity _activity) {
    	activity = _activity;
    }
    
    void release() {
    	if (soundPool != null) {
    		soundPool.release();
    		// Nulling the pool means later release calls and all play calls do nothing until
    		// loadSounds runs again.
    		soundPool = null;
    	}
    }
    
    // Carga los sonidos a la memoria disponible como un Sound en un soundPool
    @SuppressLint("NewApi")
	void loadSounds() {
        // At most 8 streams play at once, on the music stream, with source quality 0.
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        // Makes the hardware volume keys adjust the music stream these sounds use.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // load returns a nonzero id per sound, but loading is asynchronous, so a play call made
        // right after resume may be silent.
        focusBeepId = soundPool.load (activity.getApplicationContext(), R.raw.focusbeep, 1);
        powerOffId = soundPool.load (activity.getApplicationContext(), R.raw.poweroff, 1);
        powerOnId = soundPool.load (activity.getApplicationContext(), R.raw.poweron, 1);
        buzzId = soundPool.load (activity.getApplicationContext(), R.raw.buzz, 1);
        clickId = soundPool.load (activity.getApplicationContext(), R.raw.clickbutton, 1);
        shutterId = soundPool.load (activity.getApplicationContext(), R.raw.camera_shutter, 1);
        focusingId = soundPool.load (activity.getApplicationContext(), R.raw.camerafocusing, 1);
        upId = soundPool.load (activity.getApplicationContext(), R.raw.up, 1);
        downId = soundPool.load (activity.getApplicationContext(), R.raw.down, 1);
    }
    
    public void pause() {
    	state = "pause";
        Log.d("Sonidos", "pause");
		release();
    }    

    public void resume() {
    	state = "resume";
        Log.d("Sonidos", "resume");
		loadSounds();
    }

    public void playFocusBeep() {
    	if (soundPool != null)
    	    if (focusBeepId > 0)
    	    	soundPool.play (focusBeepId, 1, 1, 0, 0, 1);
    }

    public void playClick() {
    	if (soundPool != null)
    	    if (clickId > 0)
    	    	soundPool.play (clickId, 1, 1, 0, 0, 1);
    }
       
    public void playBuzz() {
    	if (soundPool != null)
    	    if (buzzId > 0)
    	    	soundPool.play (buzzId, 1, 1, 0, 0, 1);
    }
    
    public void playFocusing() {
    	if ((soundPool != null) && (focusingId > 0))
    		soundPool.play (focusingId, 1, 1, 0, 0, 1);
    }
    
    public void playDown() {
    	if (soundPool != null)
    	    if (downId > 0)
    	    	soundPool.play (downId, 1, 1, 0, 0, 1);
    }

    public void playUp() {
    	if (soundPool != null)
    	    if (upId > 0)
    	    	soundPool.play (upId, 1, 1, 0, 0, 1);
    }

    public void playPowerOff() {
    	if (soundPool != null) {
    	    if (powerOffId > 0)
    	    	soundPool.play (powerOffId, 1, 1, 0, 0, 1);
    	}
    }
    
    public void playPowerOn () {
    	if (soundPool != null)
    	    if (powerOnId > 0)
    	    	soundPool.play (powerOnId, 1, 1, 0, 0, 1);
    }
    
    public void playShutter() {
    	if (soundPool != null)
    	    if (shutterId > 0)
    	    	soundPool.play(shutterId, 1, 1, 0, 0, 1);
    }
}
