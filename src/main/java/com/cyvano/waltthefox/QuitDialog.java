/*
 * Quit confirmation dialog. Its result field holds BUTTON_POSITIVE after Yes, BUTTON_NEGATIVE
 * after No or the back key, and 0 if neither happened. The layout and button images follow the
 * english flag.
 */
package com.cyvano.waltthefox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

public final class QuitDialog extends Dialog {
	public int result = 0;
	public boolean english = true;
	
	public QuitDialog(Context context, boolean english) {
		super(context, R.style.BlockDialog);
		this.english = english;
		// setupViews reads english, so that field has to be assigned before this call.
		setupViews();
	}
	
	/**
	 * Both layouts must contain buttonNo and buttonYes, otherwise findViewById returns null and
	 * attaching the listeners throws.
	 */
	public final void setupViews() {
		if(english == true) {
			setContentView(R.layout.quit_dialog);
		}
		else {
			setContentView(R.layout.quit_dialog_fr);
		}
		
		ImageView cancel = (ImageView)findViewById(R.id.buttonNo);
		cancel.setOnTouchListener(new NoTouchListener(this));
		cancel.setOnClickListener(new NoClickListener(this));
		
		ImageView confirm = (ImageView)findViewById(R.id.buttonYes);
		confirm.setOnTouchListener(new YesTouchListener(this));
		confirm.setOnClickListener(new YesClickListener(this));
	}
	
	@Override
	public final void onBackPressed() {
		// result is set before super closes the dialog, so anything reacting to the close already
		// sees the negative answer.
		result = DialogInterface.BUTTON_NEGATIVE;
		super.onBackPressed();
	}
}
