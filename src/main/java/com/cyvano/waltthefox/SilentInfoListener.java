/*
 * Info listener for track A that returns true for every event, marking each as handled and doing
 * nothing else.
 */
package com.cyvano.waltthefox;

import android.media.MediaPlayer;

final class SilentInfoListener implements MediaPlayer.OnInfoListener {
    final MusicPlayer parent;

    SilentInfoListener(MusicPlayer musicplayer)
	{
		parent = musicplayer;
	}

    public final boolean onInfo ( MediaPlayer mediaPlayer,int i,int j) {
        return true;
    }
}
