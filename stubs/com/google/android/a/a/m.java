/* Stand-in for the licence check's callback type (obfuscated name): a() allow, b() don't allow, a(int) error. */
package com.google.android.a.a;

public interface m {
	void a();

	void b();

	void a(int errorCode);
}
