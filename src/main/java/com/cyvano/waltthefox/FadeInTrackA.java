/*
 * Fades track A in: each run adds 0.01 to volumeA and reposts fadeInTaskA after 25 ms until
 * targetVolumeA is reached, then clamps and cancels pending A fades. Going from 0 to 1.0 takes
 * about 100 steps, roughly 2.5 seconds.
 */
package com.cyvano.waltthefox;

final class FadeInTrackA implements Runnable {
	MusicPlayer parent;
	FadeInTrackA(MusicPlayer parent)
	{
		this.parent = parent;
	}
       public final void run() {
              parent.volumeA+=0.01f;
              if(parent.volumeA>=parent.targetVolumeA){
            	  parent.volumeA = parent.targetVolumeA;
                     if(parent.trackA!=null) parent.trackA.setVolume(parent.volumeA,parent.volumeA);
                     parent.handler.removeCallbacks(parent.fadeInTaskA);
          			 parent.handler.removeCallbacks(parent.fadeOutTaskA);
              }else{
            	  if(parent.trackA!=null) parent.trackA.setVolume(parent.volumeA,parent.volumeA);
                     parent.handler.postDelayed(parent.fadeInTaskA, 25L);
              }
       }
}
