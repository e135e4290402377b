/*
 * Mirrors NoTouchListener for the Yes button. It shows yes_hover or yes_hover_fr while the button
 * is pressed. It restores yes or yes_fr on release, cancel or a touch outside, with the language
 * taken from dialog.english.
 */
package com.cyvano.waltthefox;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class YesTouchListener implements View.OnTouchListener {
	final QuitDialog dialog;

	YesTouchListener(QuitDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Actions are matched without masking, so pointer-indexed variants of these codes fall
		// through with no image change.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.yes_hover);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.yes_hover_fr);
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.yes);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.yes_fr);
			}
		}
		if(event.getAction() == MotionEvent.ACTION_CANCEL) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.yes);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.yes_fr);
			}
		}
		// Outside and cancel both restore the normal image, so an interrupted press never leaves
		// the hover image showing.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if(dialog.english == true) {
				((ImageView)v).setImageResource(R.drawable.yes);
			}
			else {
				((ImageView)v).setImageResource(R.drawable.yes_fr);
			}
		}
		// Handing the event back to the view's onTouchEvent keeps its click detection working,
		// which is how YesClickListener gets called after the image swap.
		return v.onTouchEvent(event);
	}
}
