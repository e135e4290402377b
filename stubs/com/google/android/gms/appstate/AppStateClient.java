/*
 * Stand-in for the cloud-state client. No server: it is connected while the sign-in stand-in is
 * signed in and keeps the bytes it is sent per state key in memory.
 */
package com.google.android.gms.appstate;

import java.util.HashMap;
import java.util.Map;

public class AppStateClient {
	/** Status for a key with nothing stored yet. */
	public static final int STATUS_NO_DATA = 2002;
	public final Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();
	private final com.google.a.a.a.a helper;

	public AppStateClient(com.google.a.a.a.a helper) {
		this.helper = helper;
	}

	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		return helper.c();
	}

	public void loadState(OnStateLoadedListener listener, int stateKey) {
		byte[] data = states.get(stateKey);
		// This stub answers before returning, unlike the library, which loads asynchronously.
		listener.onStateLoaded(data == null ? STATUS_NO_DATA : 0, stateKey, data);
	}

	public void resolveState(OnStateLoadedListener listener, int stateKey, String version, byte[] data) {
		updateState(stateKey, data);
		loadState(listener, stateKey);
	}

	public void updateState(int stateKey, byte[] data) {
		states.put(stateKey, data);
	}
}
