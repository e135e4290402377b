/*
 * Sign-in prompt built from the sign_in layout. Its SignInButton and button1 set result to -1 or
 * -2 and dismiss the dialog. activity is kept so the sign-in click can call signIn on it.
 */
package com.cyvano.waltthefox;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import com.google.android.gms.common.SignInButton;

public final class SignInDialog extends Dialog {
	public int result = 0;
	public boolean english = true;
	GameActivity activity;
	
	public SignInDialog(Context context, boolean english, GameActivity activity) {
		super(context, R.style.BlockDialog);
		this.english = english;
		this.activity = activity;
		setContentView(R.layout.sign_in);
		((SignInButton)findViewById(R.id.sign_in_button)).setOnClickListener(new SignInClickListener(this));
		((Button)findViewById(R.id.button1)).setOnClickListener(new CancelSignInClickListener(this));
	}
}
