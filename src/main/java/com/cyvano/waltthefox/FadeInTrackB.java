/*
 * Fades track B in: each run adds 0.01 to volumeB and reposts fadeInTaskB after 25 ms until
 * targetVolumeB is reached, then clamps and cancels pending B fades. Going from 0 to
 * switchTrackB's 0.4 takes about 40 steps, roughly one second.
 */
package com.cyvano.waltthefox;

final class FadeInTrackB implements Runnable {
	MusicPlayer parent;
	FadeInTrackB(MusicPlayer parent)
	{
		this.parent = parent;
	}
       public final void run() {
    	   parent.volumeB+=0.01f;
              if(parent.volumeB>=parent.targetVolumeB){
            	  parent.volumeB = parent.targetVolumeB;
                     if(parent.trackB!=null) parent.trackB.setVolume(parent.volumeB,parent.volumeB);
                     parent.handler.removeCallbacks(parent.fadeInTaskB);
          			 parent.handler.removeCallbacks(parent.fadeOutTaskB);
              }else{
                     if(parent.trackB!=null) parent.trackB.setVolume(parent.volumeB,parent.volumeB);
                     parent.handler.postDelayed(parent.fadeInTaskB, 25L);
              }
       }
}
