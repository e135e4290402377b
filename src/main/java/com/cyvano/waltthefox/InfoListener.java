/*
 * Reports every MediaPlayer info event as handled by returning true, without acting on what or
 * extra.
 */
package com.cyvano.waltthefox;

import android.media.MediaPlayer;

final class InfoListener implements MediaPlayer.OnInfoListener {
	final MusicPlayer game;
	
	InfoListener(MusicPlayer game) {
		this.game = game;
	}
	
	@Override
	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
		return true;
	}
}
