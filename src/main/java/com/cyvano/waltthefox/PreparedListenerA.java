/*
 * Sets preparedA only when the player reporting ready is the current trackA, so callbacks from
 * replaced players are ignored.
 */
package com.cyvano.waltthefox;

import android.media.MediaPlayer;

final class PreparedListenerA implements MediaPlayer.OnPreparedListener {
    final MusicPlayer parent;

    PreparedListenerA(MusicPlayer musicplayer)
	{
		parent = musicplayer;
	}


    public final void onPrepared(MediaPlayer mediaPlayer) {
        if(mediaPlayer.equals(parent.trackA)) parent.preparedA = true;
    }
}
