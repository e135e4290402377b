/* Stand-in for the game-services player: the one local player of the sign-in stand-in. */
package com.google.android.gms.games;

public class Player {
	public String getDisplayName() {
		return "Local player";
	}

	public String getPlayerId() {
		return "localplayer";
	}
}
