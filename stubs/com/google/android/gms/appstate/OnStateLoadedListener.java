/* Stand-in for the cloud-state callbacks. */
package com.google.android.gms.appstate;

public interface OnStateLoadedListener {
	void onStateLoaded(int statusCode, int stateKey, byte[] data);

	void onStateConflict(int stateKey, String version, byte[] localData, byte[] serverData);
}
