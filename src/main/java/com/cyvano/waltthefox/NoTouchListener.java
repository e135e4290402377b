/*
 * Gives the QuitDialog's No button a pressed look. On touch down it switches to the hover image;
 * on up, cancel or outside it restores the normal image. English or French drawables are chosen
 * from dialog.english.
 */
package com.cyvano.waltthefox;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class NoTouchListener implements View.OnTouchListener {
	final QuitDialog dialog;

	NoTouchListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// getAction is compared unmasked, so only the plain single-pointer action codes match
		// these branches.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.no_hover);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.no_hover_fr);
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.no);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.no_fr);
			}
		}
		// Cancel must restore the normal image too, or the button would stay in its hover look
		// when the gesture is taken away.
		if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.no);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.no_fr);
			}
		}
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.no);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.no_fr);
			}
		}
		// Returning the view's own onTouchEvent result keeps its normal click handling, which is
		// what calls NoClickListener on release.
		return v.onTouchEvent(event);
	}
}
