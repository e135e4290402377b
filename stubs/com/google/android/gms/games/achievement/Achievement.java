/* Stand-in for the game-services achievement type: the members the game reads. */
package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.games.Player;

public interface Achievement {
	/**
	 * The real interface also defines STATE_HIDDEN as 2; this one does not.
	 */
	int STATE_UNLOCKED = 0;
	int STATE_REVEALED = 1;
	int TYPE_INCREMENTAL = 1;

	String getAchievementId();
	String getDescription();
	int getType();
	int getCurrentSteps();
	String getFormattedCurrentSteps();
	String getFormattedTotalSteps();
	int getTotalSteps();
	long getLastUpdatedTimestamp();
	String getName();
	int getState();
	Player getPlayer();
	Uri getUnlockedImageUri();
	Uri getRevealedImageUri();
}
