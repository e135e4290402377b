/*
 * Builds a styled dialog that shows a promotional image matching the device language, picks its
 * skip label and click listener from a counter passed in by the caller, and sets result to -3 when
 * it is closed with the back key.
 */
package com.cyvano.waltthefox;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

public final class AppGratisDialog extends Dialog{

	private int counter = 0;
	public int result = 0;
	
	public AppGratisDialog(Context context, int counter) {
		super(context, R.style.BlockDialog);
		this.counter = counter;
		
		setContentView(R.layout.ad);
		ImageView adImage = (ImageView) findViewById(R.id.app_gratis_im);
		adImage.setOnClickListener(new ExitClickListener(this));
		// The check is case-sensitive and reads the language name as written in the default
		// locale, so a French locale gives "français" and matches.
		if(Locale.getDefault().getDisplayLanguage().contains("fr")){
			adImage.setImageResource(R.drawable.ad_appgratis_fr);
		} else {adImage.setImageResource(R.drawable.ad_appgratis_en);}
		TextView skip = (TextView) findViewById(R.id.app_gratis_skip);
		// A counter of 4 or more shows the "already" text with a cancel listener, while 3 or less
		// shows the plain skip text with a "later" listener.
		if(counter>=4) {
			skip.setText(R.string.appgratis_already);
			skip.setOnClickListener(new CancelClickListener(this));
		}
		else {
			skip.setText(R.string.skip);
			skip.setOnClickListener(new LaterClickListener(this));
		}
	}
	
	@Override
	public void onBackPressed() {
		result=-3;
		super.onBackPressed();
	}
	
}
