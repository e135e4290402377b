/*
 * Each run lowers volumeA by 0.01 and reposts after 25 ms. Once the volume drops below 0, it
 * clamps, clears preparedA, loads nextTrackA at targetVolumeA and starts it with a fade-in.
 * Starting from 1.0 this takes about 100 steps, roughly 2.5 seconds.
 */
package com.cyvano.waltthefox;

final class SwitchTrackA implements Runnable {
	MusicPlayer parent;
	SwitchTrackA(MusicPlayer parent)
	{
		this.parent = parent;
	}
	@Override
    public final void run() {
           parent.volumeA-=0.01f;
           if(parent.volumeA<0f){
        	   parent.volumeA=0.0f;
        	   parent.preparedA = false;
        	   parent.loadTrackA(parent.nextTrackA,parent.targetVolumeA);
        	   parent.handler.removeCallbacks(parent.switchTaskA);
        	   parent.startTrackA();
           }else{
                  if(parent.trackA!=null) parent.trackA.setVolume(parent.volumeA,parent.volumeA);
                  parent.handler.postDelayed(parent.switchTaskA, 25L);
           }
    }
}
