/*
 * Drives two looping MediaPlayer tracks, A and B, each with its own volume, target volume, and
 * fade, pause and switch runnables. All runnables run on one Handler bound to the constructing
 * thread's Looper, and they read and write this object's package-private fields directly. Starting
 * posts a fade-in, pausing stops playback and posts a fade-out, and switching fades the track out
 * before loading the next one and starting it with a fade-in.
 */
package com.cyvano.waltthefox;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

//Plays two looping music tracks with fades and track switching
public final class MusicPlayer
{
	Context context;
	MediaPlayer trackA,trackB;
	/**
	 * Current and target volumes, from 0 to 1. The fade runnables step each volume toward its
	 * target.
	 */
	float volumeA = 1f,volumeB = 1f, targetVolumeA = 1.0f, targetVolumeB = 1.0f;
	boolean musicEnabled = true, preparedA = false,preparedB = false;
	Handler handler = new Handler();
	int nextTrackA = 0, nextTrackB = 0;
	Runnable fadeInTaskA = new FadeInTrackA(this);
	Runnable fadeOutTaskA = new FadeOutTrackA(this);
	Runnable switchTaskA = new SwitchTrackA(this);
	Runnable fadeInTaskB = new FadeInTrackB(this);
	Runnable fadeOutTaskB = new FadeOutTrackB(this);
	Runnable switchTaskB = new SwitchTrackB(this);
	
	public MusicPlayer(Context context)
	{
		this.context = context;
	}
	public final void startTrackA()
	{
		if(trackA!=null) {
			trackA.start();
			 handler.postDelayed(fadeInTaskA, 10);
		}
	}
	public final void switchTrackB(int trackId)
	{
		this.nextTrackB = trackId;
		// Track B always switches at volume 0.4, whatever the new track is.
		this.targetVolumeB = 0.4f;
		//Fade out the current track, then load and start the next one
		handler.postDelayed(switchTaskB, 10);
	}
	public final void loadTrackA(int trackId, float targetVolume)
	{
		//clean up the old one if necessary
		volumeA = 0f;
		this.targetVolumeA = targetVolume;
		if(trackA!=null) {
			trackA.release();
			trackA = null;
		}
		trackA = MediaPlayer.create(this.context, trackId);
        trackA.setVolume(volumeA, volumeA);
        trackA.setLooping(true);
        trackA.setOnInfoListener(new SilentInfoListener(this));
        trackA.setOnPreparedListener(new PreparedListenerA(this));
	}
	public final void startTrackB()
	{
		if(trackB!=null) {
			trackB.start();
			 handler.postDelayed(fadeInTaskB, 10);
		}
	}
	public final void loadTrackB(int trackId, float targetVolume)
	{
		this.volumeB = 0.0f;
		this.targetVolumeB = targetVolume;
		if(trackB!=null) {
			trackB.release();
			trackB = null;
		}
		trackB = MediaPlayer.create(this.context, trackId);
        trackB.setVolume(this.volumeB, volumeB);
        trackB.setLooping(true);
        trackB.setOnInfoListener(new InfoListener(this));
        trackB.setOnPreparedListener(new PreparedListenerB(this));
	}
	public final void pauseTrackA()
	{
		if(trackA!=null) {
		// Playback stops at once, and the fade then brings volumeA to 0, so a later startTrackA
		// fades back in from silence.
		trackA.pause();
		handler.postDelayed(fadeOutTaskA, 10);
		}
	}
	public final void switchTrackA(int trackId, float targetVolume)
	{
		this.nextTrackA = trackId;
		this.targetVolumeA = targetVolume;
		handler.postDelayed(switchTaskA, 10);
	}
	public final void pauseTrackB()
	{
		if(trackB!=null) {
		trackB.pause();
        handler.postDelayed(fadeOutTaskB, 10);
		}
	}
	public final void release()
	{
		//remove all pending fades
		handler.removeCallbacks(switchTaskA);
        handler.removeCallbacks(fadeOutTaskA);
        handler.removeCallbacks(fadeInTaskA);
        handler.removeCallbacks(switchTaskB);
        handler.removeCallbacks(fadeOutTaskB);
        handler.removeCallbacks(fadeInTaskB);
        // Nulling the tracks makes the runnables' null checks skip them.
        if(trackA!=null){trackA.release(); trackA = null;}
        if(trackB!=null) {
        	trackB.release();
        }
        trackB = null;
	}
}
