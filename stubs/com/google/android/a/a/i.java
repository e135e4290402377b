/*
 * Stand-in for the licence checker (obfuscated name) and the licence server behind it. It always
 * refuses: every check answers "don't allow", later on the main thread as a server reply would.
 */
package com.google.android.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class i {
	public i(Context context, t policy, String publicKey) {
	}

	/** Checks the licence: the answer is always b(), don't allow. */
	public void a(final m callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.b();
			}
		});
	}

	/** Releases the checker: nothing is held. */
	public void a() {
	}
}
