/*
 * Fades track B out: each run takes 0.02 from volumeB and reposts fadeOutTaskB after 25 ms until
 * the volume reaches 0, then clamps and cancels pending B fades. Starting from 0.4 that takes
 * about 20 steps, roughly half a second.
 */
package com.cyvano.waltthefox;

final class FadeOutTrackB implements Runnable {
	MusicPlayer parent;
	FadeOutTrackB(MusicPlayer parent)
	{
		this.parent = parent;
	}
       public final void run() {
              parent.volumeB-=0.02f;
              if(parent.volumeB<=0f){
        	  parent.volumeB = 0f;
                     if(parent.trackB!=null) parent.trackB.setVolume(parent.volumeB,parent.volumeB);
                     parent.handler.removeCallbacks(parent.fadeOutTaskB);
          			 parent.handler.removeCallbacks(parent.fadeInTaskB);
              }else{
                     if(parent.trackB!=null) parent.trackB.setVolume(parent.volumeB,parent.volumeB);
                     parent.handler.postDelayed(parent.fadeOutTaskB, 25L);
              }
       }
}
