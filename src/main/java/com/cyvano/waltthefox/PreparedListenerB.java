/*
 * Sets preparedB only when the player reporting ready is the current trackB, so callbacks from
 * replaced players are ignored.
 */
package com.cyvano.waltthefox;

import android.media.MediaPlayer;

final class PreparedListenerB implements MediaPlayer.OnPreparedListener {
    final MusicPlayer parent;

    PreparedListenerB(MusicPlayer musicplayer)
	{
		parent = musicplayer;
	}


    public final void onPrepared(MediaPlayer mediaPlayer) {
        if(mediaPlayer.equals(parent.trackB)) parent.preparedB = true;
    }
}
