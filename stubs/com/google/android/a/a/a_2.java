/* Stand-in for the licence check's obfuscator (obfuscated name): the same AES obfuscator. */
package com.google.android.a.a;

import com.google.android.vending.licensing.AESObfuscator;

public class a_2 extends AESObfuscator {
	public a_2(byte[] salt, String applicationId, String deviceId) {
		super(salt, applicationId, deviceId);
	}
}
