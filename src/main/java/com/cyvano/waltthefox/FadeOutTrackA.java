/*
 * Fades track A out: each run takes 0.02 from volumeA and reposts fadeOutTaskA after 25 ms until
 * the volume reaches 0, then clamps and cancels pending A fades. Starting from 1.0 that takes
 * about 50 steps, roughly 1.25 seconds.
 */
package com.cyvano.waltthefox;

final class FadeOutTrackA implements Runnable {
	MusicPlayer parent;
	FadeOutTrackA(MusicPlayer parent)
	{
		this.parent = parent;
	}
       public final void run() {
              parent.volumeA-=0.02f;
              if(parent.volumeA<=0f){
            	  parent.volumeA = 0f;
                     if(parent.trackA!=null) parent.trackA.setVolume(parent.volumeA,parent.volumeA);
                     parent.handler.removeCallbacks(parent.fadeOutTaskA);
          			 parent.handler.removeCallbacks(parent.fadeInTaskA);
              }else{
            	  if(parent.trackA!=null) parent.trackA.setVolume(parent.volumeA,parent.volumeA);
                     parent.handler.postDelayed(parent.fadeOutTaskA, 25L);
              }
       }
}
