/*
 * Each run lowers volumeB by 0.01 and reposts after 25 ms. Once the volume drops below 0, it
 * clamps, clears preparedB, loads nextTrackB at targetVolumeB and starts it with a fade-in.
 * Starting from 0.4 this takes about 40 steps, roughly one second.
 */
package com.cyvano.waltthefox;

final class SwitchTrackB implements Runnable {
	MusicPlayer parent;
	SwitchTrackB(MusicPlayer parent)
	{
		this.parent = parent;
	}
	@Override
    public final void run() {
           parent.volumeB-=0.01f;
           if(parent.volumeB<0f){
        	   parent.volumeB=0.0f;
        	   parent.preparedB = false;
        	   parent.loadTrackB(parent.nextTrackB,parent.targetVolumeB);
        	   parent.handler.removeCallbacks(parent.switchTaskB);
        	   parent.startTrackB();
           }else{
                  if(parent.trackB!=null) parent.trackB.setVolume(parent.volumeB,parent.volumeB);
                  parent.handler.postDelayed(parent.switchTaskB, 25L);
           }
    }
}
