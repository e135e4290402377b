/* Stand-in for the licence check's policy (obfuscated name). The licence server stand-in refuses, so it holds no state. */
package com.google.android.a.a;

import android.content.Context;

public class t {
	public t(Context context, a_2 obfuscator) {
	}
}
