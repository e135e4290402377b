/*
 * Checks how GameActivity keeps progress: the save written on pause or finish and read on the next
 * start, the move from the older levels preferences, reset, the language choice, the sign-in
 * dialog, the stats screen, and the cloud state through loading, merging, conflicts and pushes.
 * Each test starts its own activity through Play. saveOf builds separate SaveData bytes tagged
 * with a player id to seed or compare cloud states. The games and cloud clients are filled before
 * signIn runs and read back after it.
 */
package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Saving, the old save, sign-in, the stats screen and the cloud, through GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

	static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	static String id(int resId) {
		// Achievement and leaderboard keys are the text of these string resources.
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	static byte[] saveOf(String player, String key, int score) {
		// A save apart from the activity's, holding one score under the given player id, turned
		// into the bytes the cloud states hold.
		SaveData save = new SaveData(RuntimeEnvironment.getApplication());
		save.playerId = player;
		save.putScore(key, score);
		return save.toBytes();
	}

	Play play;

	GamesClient games() {
		return play.services().a();
	}

	AppStateClient cloud() {
		return play.services().b();
	}

	void signIn() {
		// The main looper is idled afterwards, so callbacks queued by sign-in have run before the
		// checks.
		play.services().f();
		play.idle();
	}

	@Test
	public void theSaveIsStoredObfuscatedAndLoadedBack() {
		play = Play.start();
		play.save().putScore("classic3", 4242);
		play.save().onWho();
		((AchievementData) play.save().achievements.get(id(R.string.achievement_who))).playerId = "player1";
		// Pausing writes the save into the gameState preferences.
		play.controller.pause();
		String stored = prefs("gameState").getString("gameState", "");
		assertFalse(stored.isEmpty());
		// The stored string must not hold the score key as plain text.
		assertFalse(stored.contains("classic3"));

		// A second start reads the save back, with the score, the who achievement's state and its
		// player id.
		Play next = Play.start();
		assertEquals(4242, next.save().getScore("classic3"));
		AchievementData who = (AchievementData) next.save().achievements.get(id(R.string.achievement_who));
		assertEquals(0, who.getState());
		assertEquals("player1", who.playerId);
		// An empty entry keeps the default total, so one step unlocks nothing.
		AchievementData blank = new AchievementData(next.activity);
		blank.loadFromJson("");
		blank.incrementSteps(1);
		assertFalse(blank.getState() == 0);
		next.save().putScore("classic4", 7);
		// finish writes the save too: classic4, set after no pause, reads back as 7.
		next.activity.finish();
		assertEquals(7, Play.start().save().getScore("classic4"));
	}

	@Test
	public void resetClearsScoresAndAchievements() {
		play = Play.start();
		play.save().putScore("classic3", 4242);
		play.save().onWho();
		// Signing in first lets resetscore skip the sign-in dialog that the sign-in test shows for
		// it.
		signIn();
		play.send("launch", "resetscore");
		assertTrue(play.save().scores.isEmpty());
		assertTrue(play.save().achievements.isEmpty());
	}

	@Test
	public void theOldSaveMovesIntoTheNewOneOnce() {
		prefs("levels").edit().putInt("level0", 6000).putInt("level1", 100).putInt("turtlescore0", 60)
				.putInt("rabbitscore0", 800000).commit();
		play = Play.start();
		SaveData save = play.save();
		// Old keys map across: level0 to classic0, turtlescore0 to turtle0, rabbitscore0 to
		// rabbit0. The level after the last scored one opens at 0, and classic3 stays at -1.
		assertEquals(6000, save.getScore("classic0"));
		assertEquals(100, save.getScore("classic1"));
		assertEquals(0, save.getScore("classic2"));
		assertEquals(-1, save.getScore("classic3"));
		assertEquals(60, save.getScore("turtle0"));
		assertEquals(0, save.getScore("turtle1"));
		assertEquals(800000, save.getScore("rabbit0"));
		// Bronze feathers from a classic, a time attack and a rabbit level.
		assertEquals(3, ((AchievementData) save.achievements.get(id(R.string.achievement_classic_bronze))).getCurrentSteps());
		// Two steps, matching the two classic levels carried over.
		assertEquals(2, ((AchievementData) save.achievements.get(id(R.string.achievement_classic_over))).getCurrentSteps());
		assertEquals(0, ((AchievementData) save.achievements.get(id(R.string.achievement_rabbitsmadness_score))).getState());
		// The old key is removed, so the move happens only once.
		assertFalse(prefs("levels").contains("level0"));
		play.controller.pause();
		// After a restart the count is still 3, not 6.
		assertEquals(3, ((AchievementData) Play.start().save().achievements.get(id(R.string.achievement_classic_bronze))).getCurrentSteps());
	}

	@Test
	public void aFrenchDeviceStartsInFrench() {
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRANCE);
			play = Play.start();
		} finally {
			// The default is restored at once. It only has to hold while the activity starts.
			Locale.setDefault(locale);
		}
		assertFalse(play.activity.english);
		// The choice is stored as the lang score 1, so the next start stays in French with the
		// default locale back.
		assertEquals(1, play.save().getScore("lang"));
		assertFalse(Play.start().activity.english);
	}

	@Test
	public void signInGoesThroughTheSignInDialog() {
		play = Play.start();
		play.settle();
		// Each option needing sign-in shows the dialog, and button1 closes it still signed out.
		for (String option : new String[] {"stat", "leaderboard", "achievement", "resetscore"}) {
			play.send("launch", option);
			SignInDialog dialog = (SignInDialog) ShadowDialog.getLatestDialog();
			assertTrue(option, dialog.isShowing());
			dialog.findViewById(R.id.button1).performClick();
			assertFalse(dialog.isShowing());
			assertFalse(play.services().c());
		}
		play.send("launch", "stat");
		SignInDialog dialog = (SignInDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.sign_in_button).performClick();
		play.idle();
		assertFalse(dialog.isShowing());
		assertTrue(play.services().c());
		GameScreen menu = (GameScreen) play.screen();
		// After signing in, the menu title is the signin_name text followed by " Local player".
		assertEquals(id(R.string.signin_name) + " Local player", menu.title);
		assertEquals(4, menu.statButton.getFrame());
	}

	@Test
	public void theStatsScreen() {
		play = Play.start();
		signIn();
		// classic0 100 plus classic1 200 gives the classic leaderboard 300 when stats opens.
		play.save().setScore("classic0", 100);
		play.save().putScore("classic1", 200);
		play.settle();
		play.send("launch", "stat");
		assertEquals(GameCenterMenuScene.class, play.screen().getClass());
		assertEquals(Long.valueOf(300), games().scores.get(id(R.string.leaderboard_classic)));
		// Opening stats also pushes the save into cloud slot 0.
		assertEquals(200, new SaveData(cloud().states.get(0), play.activity).getScore("classic1"));
		play.settle();

		ShadowActivity activity = shadowOf(play.activity);
		play.tapFrame("activeSprites", 56);
		ShadowActivity.IntentForResult leaderboards = activity.getNextStartedActivityForResult();
		// Frame 56 opens the leaderboards with request code 256256, and frame 54 opens the
		// achievements.
		assertEquals(256256, leaderboards.requestCode);
		assertEquals(games().getAllLeaderboardsIntent().getAction(), leaderboards.intent.getAction());
		play.tapFrame("activeSprites", 54);
		assertEquals(games().getAchievementsIntent().getAction(), activity.getNextStartedActivityForResult().intent.getAction());

		// Frame 60 signs out and goes back to the main menu.
		play.tapFrame("activeSprites", 60);
		assertFalse(play.services().c());
		assertEquals(GameScreen.class, play.screen().getClass());
	}

	@Test
	public void theStatsScreenCloses() {
		play = Play.start();
		signIn();
		play.send("launch", "stat");
		play.settle();
		// Frame 11 closes the stats screen.
		play.tapFrame("activeSprites", 11);
		assertEquals(GameScreen.class, play.screen().getClass());
	}

	@Test
	public void signingInWithNothingInTheCloudMarksItLoaded() {
		play = Play.start();
		signIn();
		assertTrue(play.activity.cloudLoaded);
		// An answer that comes after the activity stopped is taken too.
		play.activity.cloudLoaded = false;
		play.controller.pause().stop();
		// Slot 0 with no data is still taken as a finished load.
		play.activity.onStateLoaded(AppStateClient.STATUS_NO_DATA, 0, null);
		assertTrue(play.activity.cloudLoaded);
	}

	@Test
	public void theSamePlayersCloudSaveIsMergedAndPushedBack() {
		play = Play.start();
		play.save().putScore("classic0", 700);
		// Cloud state and achievement are in place before sign-in, so the load finds them.
		cloud().updateState(0, saveOf("localplayer", "classic1", 900));
		games().unlockAchievement(id(R.string.achievement_who));
		signIn();
		SaveData save = play.activity.saveGame;
		// Same player id, so both scores are kept: local 700 and cloud 900.
		assertEquals(700, save.getScore("classic0"));
		assertEquals(900, save.getScore("classic1"));
		assertEquals("localplayer", save.playerId);
		assertTrue(play.activity.cloudLoaded);
		// The achievements came down, and the merged state went back up.
		assertEquals(0, ((AchievementData) save.achievements.get(id(R.string.achievement_who))).getState());
		SaveData pushed = new SaveData(cloud().states.get(0), play.activity);
		assertEquals(700, pushed.getScore("classic0"));
		assertEquals(900, pushed.getScore("classic1"));
	}

	void signInWithAnotherPlayersSave() {
		play = Play.start();
		play.save().putScore("classic0", 700);
		// A local player id unlike the cloud copy's makes sign-in show the conflict dialog.
		play.save().playerId = "someoneelse";
		cloud().updateState(0, saveOf("localplayer", "classic1", 900));
		signIn();
	}

	@Test
	public void anotherPlayersCloudSaveAsksFirst() {
		signInWithAnotherPlayersSave();
		AlertDialog conflict = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(id(R.string.signin_conflic_dialog_title), shadowOf(conflict).getTitle().toString());
		// The positive button takes the cloud copy whole, so local classic0 falls back to -1.
		conflict.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		play.idle();
		assertEquals(-1, play.save().getScore("classic0"));
		assertEquals(900, play.save().getScore("classic1"));
		assertEquals("localplayer", play.save().playerId);
		assertTrue(play.activity.cloudLoaded);
	}

	@Test
	public void theConflictDialogCanSignOut() {
		signInWithAnotherPlayersSave();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		play.idle();
		assertFalse(play.services().c());
		assertEquals(700, play.save().getScore("classic0"));
	}

	@Test
	public void aStateConflictMergesOnlyTheSamePlayersCopies() {
		play = Play.start();
		play.save().putScore("classic0", 1);
		play.save().playerId = "localplayer";
		// The two byte arrays share a player id, so they merge to 700 and 900.
		play.activity.onStateConflict(0, "v", saveOf("localplayer", "classic0", 700), saveOf("localplayer", "classic1", 900));
		SaveData resolved = new SaveData(cloud().states.get(0), play.activity);
		assertEquals(700, resolved.getScore("classic0"));
		assertEquals(900, resolved.getScore("classic1"));

		// The player ids differ, so only the second array's scores are kept.
		play.activity.onStateConflict(0, "v", saveOf("localplayer", "classic0", 700), saveOf("other", "classic1", 900));
		resolved = new SaveData(cloud().states.get(0), play.activity);
		assertEquals(-1, resolved.getScore("classic0"));
		assertEquals(900, resolved.getScore("classic1"));
	}

	@Test
	public void resultsAreSavedAndPushed() {
		play = Play.start();
		signIn();
		play.save().setScore("classic0", 12345);
		// updatescore writes the gameState preferences and pushes 12345 to cloud slot 0 and to the
		// classic leaderboard.
		play.send("updatescore", 2);
		assertTrue(prefs("gameState").contains("gameState"));
		assertEquals(12345, new SaveData(cloud().states.get(0), play.activity).getScore("classic0"));
		assertEquals(Long.valueOf(12345), games().scores.get(id(R.string.leaderboard_classic)));
	}
}
