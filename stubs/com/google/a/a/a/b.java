/* Stand-in for the sign-in helper's listener type (obfuscated name): a() signed in, b() not. */
package com.google.a.a.a;

public interface b {
	void a();

	void b();
}
