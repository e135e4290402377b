/* Stand-in for the licensing library's obfuscated preferences: values are stored obfuscated. */
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
	private final SharedPreferences preferences;
	private final AESObfuscator obfuscator;
	private SharedPreferences.Editor editor;

	public PreferenceObfuscator(SharedPreferences preferences, AESObfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public void putString(String key, String value) {
		if (editor == null) editor = preferences.edit();
		editor.putString(key, obfuscator.obfuscate(value, key));
	}

	/** The plain value, or defValue when the key is missing or its value does not decode. */
	public String getString(String key, String defValue) {
		String stored = preferences.getString(key, null);
		if (stored == null) return defValue;
		try {
			return obfuscator.unobfuscate(stored, key);
		} catch (Exception e) {
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
