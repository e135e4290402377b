/*
 * Stand-in for the game-services sign-in helper (kept under the obfuscated name the game calls).
 * There is no server: signing in signs in one local player on this device, and the clients it
 * hands out keep what they are sent in memory.
 */
package com.google.a.a.a;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

public class a {
	private b listener;
	private String tag = "GameHelper";
	private boolean signedIn = false;
	private final GamesClient gamesClient = new GamesClient();
	private final AppStateClient appStateClient = new AppStateClient(this);

	public a(Activity activity) {
	}

	/** Sets the tag the helper logs under. */
	public void b(String logTag) {
		tag = logTag;
	}

	/** Set-up: the listener hears of sign-in results; the clients flag is not needed here. */
	public void a(b signInListener, int clients) {
		listener = signInListener;
	}

	/** On start: tells the listener whether the player is signed in. */
	public void a(Activity activity) {
		if (signedIn) listener.a();
		else listener.b();
	}

	/** On stop: nothing to disconnect. */
	public void d() {
	}

	/** Activity results need no handling without a sign-in screen. */
	public void a(int requestCode, int responseCode) {
	}

	/** Whether the player is signed in. */
	public boolean c() {
		return signedIn;
	}

	public GamesClient a() {
		return gamesClient;
	}

	public AppStateClient b() {
		return appStateClient;
	}

	/** Signs the local player in. */
	public void f() {
		signedIn = true;
		listener.a();
	}

	/** Signs out. */
	public void e() {
		signedIn = false;
	}

	/** Reconnect: there is no connection to renew. */
	public void g() {
	}

	/** Logs a warning. */
	public void a(String message) {
		Log.w(tag, message);
	}
}
