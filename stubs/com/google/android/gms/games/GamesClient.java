/*
 * Stand-in for the game-services client. No server: it keeps in memory the best score sent per
 * leaderboard and, per achievement, its state, type and steps, and answers from them.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.OnAchievementsLoadedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GamesClient {
	public final Map<String, Long> scores = new HashMap<String, Long>();
	public final Map<String, Entry> achievements = new LinkedHashMap<String, Entry>();
	private final Player player = new Player();

	public Player getCurrentPlayer() {
		return player;
	}

	public String getCurrentPlayerId() {
		return player.getPlayerId();
	}

	/**
	 * Calls the listener at once on the caller's thread with status 0; the real client answers
	 * later, after a load.
	 */
	public void loadAchievements(OnAchievementsLoadedListener listener) {
		listener.onAchievementsLoaded(0, new AchievementBuffer(new ArrayList<Achievement>(achievements.values())));
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.LEADERBOARDS");
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.ACHIEVEMENTS");
	}

	public void submitScore(String leaderboardId, long score) {
		Long best = scores.get(leaderboardId);
		// Keeps only a higher score, unlike the real service, where a leaderboard may rank lower
		// scores first.
		if (best == null || score > best) scores.put(leaderboardId, score);
	}

	public void incrementAchievement(String id, int steps) {
		Entry entry = entry(id);
		entry.type = Achievement.TYPE_INCREMENTAL;
		entry.steps += steps;
	}

	public void revealAchievement(String id) {
		Entry entry = entry(id);
		entry.state = Math.min(entry.state, Achievement.STATE_REVEALED);
	}

	public void unlockAchievement(String id) {
		entry(id).state = Achievement.STATE_UNLOCKED;
	}

	private Entry entry(String id) {
		Entry entry = achievements.get(id);
		if (entry == null) {
			entry = new Entry(id);
			achievements.put(id, entry);
		}
		return entry;
	}

	/** One achievement as the client keeps it; new ones start hidden (state 2). */
	public final class Entry implements Achievement {
		final String id;
		public int state = 2;
		public int type = 0;
		public int steps = 0;

		Entry(String id) {
			this.id = id;
		}

		public String getAchievementId() { return id; }
		/**
		 * Description and name both give the id, not the texts the real service holds.
		 */
		public String getDescription() { return id; }
		public int getType() { return type; }
		public int getCurrentSteps() { return steps; }
		public String getFormattedCurrentSteps() { return String.valueOf(steps); }
		public String getFormattedTotalSteps() { return String.valueOf(getTotalSteps()); }
		// The totals live on the real service; 10000 is the save's own default total.
		public int getTotalSteps() { return 10000; }
		/**
		 * Always 0, not the real time of the last update.
		 */
		public long getLastUpdatedTimestamp() { return 0; }
		public String getName() { return id; }
		public int getState() { return state; }
		public Player getPlayer() { return player; }
		public Uri getUnlockedImageUri() { return null; }
		public Uri getRevealedImageUri() { return null; }
	}
}
