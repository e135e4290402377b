package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The menus, as GameActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	/**
	 * Each test starts on the main menu, settled by the initializer below.
	 */
	Play play = Play.start();

	{
		play.settle();
	}

	/**
	 * Taps the sprite showing this frame in the named list, then settles.
	 */
	void open(String list, int frame) {
		play.tapFrame(list, frame);
		play.settle();
	}

	void shows(Class<?> screen) {
		assertEquals(screen, play.screen().getClass());
	}

	void tapButton(AnimatedDot button) {
		play.tap(button.posX, button.posY);
		play.settle();
	}

	/** Lets the music fades and delayed messages run. */
	void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	MediaPlayer trackA() {
		return play.activity.soundPlayer.trackA;
	}

	@Test
	public void theMainMenuButtons() {
		GameScreen menu = (GameScreen) play.screen();
		// The toggle brings the three extra buttons in and takes them out again.
		assertNull(play.find("activeSprites", 3));
		// Frame 0 toggles the extra buttons in, and frame 9 takes them out.
		open("activeSprites", 0);
		assertNotNull(play.find("activeSprites", 3));
		assertNotNull(play.find("activeSprites", 52));
		assertNotNull(play.find("activeSprites", 1));
		open("activeSprites", 9);
		assertNull(play.find("activeSprites", 3));
		assertNull(play.find("activeSprites", 1));

		// The right arrow shares the store address.
		open("activeSprites", 2);
		Intent chooser = shadowOf(play.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://market.android.com/details?id=com.cyvano.waltthefox"));

		// The stat button asks to sign in while signed out.
		open("activeSprites", 59);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SignInDialog);
		ShadowDialog.getLatestDialog().dismiss();

		// The sound toggle stops and restarts the music and sets the screen's sound flag.
		open("activeSprites", 0);
		// Gives the menu music time to fade in.
		wait(3000);
		assertTrue(trackA().isPlaying());
		// The toggle shows frame 1 while sound is on and frame 10 while it is off.
		open("activeSprites", 1);
		assertFalse(trackA().isPlaying());
		assertFalse(menu.soundEnabled);
		open("activeSprites", 10);
		assertTrue(trackA().isPlaying());
		assertTrue(menu.soundEnabled);

		// The left arrow opens the info screen and records the "who" achievement.
		open("activeSprites", 3);
		shows(MenuScene.class);
		AchievementData who = (AchievementData) play.save().achievements.get(play.activity.getString(R.string.achievement_who));
		assertEquals(0, who.getState());

		// Its button returns to the menu.
		open("activeSprites", 11);
		shows(GameScreen.class);
	}

	@Test
	public void oneTapOnTheLanguageButtonSwitchesLanguage() {
		open("activeSprites", 0);
		open("activeSprites", 52);
		// Lets the delayed language message run.
		wait(600);
		assertEquals(1, play.save().getScore("lang"));
		assertFalse(play.activity.english);
		// The renderer only gets a request here; it flips at its next frame.
		assertTrue(play.view().renderer.switchToFrench);
		play.activity.onBackPressed();
		QuitDialog quit = (QuitDialog) ShadowDialog.getLatestDialog();
		assertFalse(quit.english);
		// The quit dialog is built in the current language.
		assertEquals(R.drawable.yes_fr, shadowOf(((android.widget.ImageView) quit.findViewById(R.id.buttonYes)).getDrawable()).getCreatedFromResId());
		quit.dismiss();

		// A menu built in French shows the French frame, and one tap goes back to English.
		play.send("launch", "info");
		// Leaving for info and coming back rebuilds the menu in French.
		play.send("launch", "menu");
		play.settle();
		open("activeSprites", 0);
		open("activeSprites", 51);
		wait(600);
		assertEquals(0, play.save().getScore("lang"));
		assertTrue(play.activity.english);
		assertTrue(play.view().renderer.switchToEnglish);
	}

	@Test
	public void modeSelectOpensUnlockedModesOnly() {
		play.save().putScore("classic0", 1500);
		open("activeSprites", 5);
		ModeSelectScreen modes = (ModeSelectScreen) play.screen();
		// Locked placeholders do nothing.
		assertEquals(15, modes.buttons[1].getFrame());
		tapButton(modes.buttons[1]);
		tapButton(modes.buttons[2]);
		assertSame(modes, play.screen());
		// The classic total: one digit sprite per digit of 1500.
		assertEquals(4, digitsBelow(modes, 100 * modes.scale + 130 * modes.scale));
		// 1500 has four digits, each placed at this scaled y.
		tapButton(modes.buttons[0]);
		shows(LevelSelectScreen.class);
		open("activeSprites", 11);
		shows(ModeSelectScreen.class);
		open("activeSprites", 11);
		shows(GameScreen.class);

		// With their first level unlocked, time attack and rabbit fury open, and show their rank.
		for (int i = 0; i < 3; i++) play.save().putScore("turtle" + i, GameScene2.diamondScores[19 + i]);
		// rabbit0 only needs to be present, even at 0.
		play.save().putScore("rabbit0", 0);
		open("activeSprites", 5);
		modes = (ModeSelectScreen) play.screen();
		assertEquals(53, modes.glows[1].getFrame());
		assertEquals(31, modes.glows[2].getFrame());
		tapButton(modes.buttons[1]);
		shows(TurtleLevel.class);
		// Back from time attack builds a new mode select, so it is fetched again.
		play.activity.onBackPressed();
		play.settle();
		modes = (ModeSelectScreen) play.screen();
		tapButton(modes.buttons[2]);
		shows(RabbitLevel.class);
	}

	int digitsBelow(GameScreen screen, float y) {
		int n = 0;
		// Exact float match: the digits are placed at this computed y.
		for (Object d : screen.backgroundSprites) n += d instanceof PhysicsDot && ((PhysicsDot) d).getPosition().y == y ? 1 : 0;
		return n;
	}

	/**
	 * All drags run at y = 300; 30 steps make a slow drag and 3 a fling, and 80 frames let the
	 * page settle.
	 */
	void drag(float from, float to, int steps) {
		play.touch(MotionEvent.ACTION_DOWN, from, 300);
		for (int i = 1; i <= steps; i++) play.touch(MotionEvent.ACTION_MOVE, from + (to - from) * i / steps, 300);
		play.touch(MotionEvent.ACTION_UP, to, 300);
		for (int i = 0; i < 80; i++) play.frame(1);
	}

	@Test
	public void levelSelectPagesAndStartsLevels() {
		// Scores for classic0 and classic1 unlock levels 0 and 1; level 2 stays locked.
		play.save().putScore("classic0", GameScene2.goldScores[0]);
		play.save().putScore("classic1", 0);
		LevelSelectScreen select = (LevelSelectScreen) play.select("select");
		// An unlocked level shows its medal; a locked one does nothing.
		assertEquals(30, select.glows[0].getFrame());
		assertNull(select.glows[2]);
		tapButton(select.buttons[2]);
		assertSame(select, play.screen());

		// Arrows, a slow drag and a fling change the page.
		open("activeSprites", 47);
		for (int i = 0; i < 80; i++) play.frame(1);
		assertEquals(1, select.pageIndex);
		assertEquals(select.pageCenters[1], select.scrollX, 0.5f);
		// A drag across nearly the whole width moves one page forward.
		drag(310, 10, 30);
		assertEquals(2, select.pageIndex);
		drag(100, 250, 3);
		assertEquals(1, select.pageIndex);
		open("activeSprites", 48);
		for (int i = 0; i < 80; i++) play.frame(1);
		assertEquals(0, select.pageIndex);

		// A level starts classic play at its stage.
		tapButton(select.buttons[1]);
		GameLevel level = (GameLevel) play.screen();
		assertEquals(GameLevel.class, level.getClass());
		assertEquals(1, level.stage);

		// Quitting comes back to the page of that stage.
		level.stage = 12;
		// Stage 12 lies on page 2.
		play.send("launch", "quit");
		assertEquals(2, ((LevelSelectScreen) play.screen()).pageIndex);

		// Level 19 starts the finale; close returns to mode select.
		play.save().putScore("classic19", 0);
		// A saved classic19 unlocks level 19.
		play.send("launch", "play");
		play.send("launch", "select");
		select = (LevelSelectScreen) play.screen();
		select.setPage(3);
		select.onResize(GameScreen.screenWidth, GameScreen.screenHeight);
		play.settle();
		tapButton(select.buttons[19]);
		shows(GamePlayScene.class);
	}

	/** On a screen this wide a glide that loses its first step stops short of the page. */
	@Test
	@Config(qualifiers = "w1200dp-h1920dp")
	public void pageArrowsGlideToTheirPageEvenWhenTappedTwice() {
		LevelSelectScreen select = (LevelSelectScreen) play.select("select");
		play.tapFrame("activeSprites", 47);
		for (int i = 0; i < 80; i++) play.frame(1);
		assertEquals(1, select.pageIndex);
		assertEquals(select.pageCenters[1], select.scrollX, 0.5f);
		AnimatedDot back = play.find("activeSprites", 48);
		play.tap(back.posX, back.posY);
		play.tap(back.posX, back.posY);
		for (int i = 0; i < 80; i++) play.frame(1);
		assertEquals(0, select.pageIndex);
		assertEquals(select.pageCenters[0], select.scrollX, 0.5f);
	}

	@Test
	public void closingLevelSelectReturnsToModeSelect() {
		play.select("select");
		open("activeSprites", 11);
		shows(ModeSelectScreen.class);
	}

	@Test
	public void turtleAndRabbitScreensStartTheirLevels() {
		play.save().putScore("turtle0", 12);
		play.save().putScore("rabbit0", 0);
		TurtleLevel turtle = (TurtleLevel) play.select("selecttime");
		assertEquals(37, turtle.buttons[0].getFrame());
		assertEquals(15, turtle.buttons[1].getFrame());
		assertNull(turtle.glows[1]);
		// The banner is no level button.
		play.tap(GameScreen.screenWidth / 2, 48 * GameScreen.scale);
		// Taps the banner, 48 scaled units from the top; the screen must not change.
		assertSame(turtle, play.screen());
		tapButton(turtle.buttons[0]);
		shows(GameScene.class);
		assertEquals(0, ((GameLevel) play.screen()).stage);

		play.send("launch", "quit");
		// Quitting a time-attack level returns to its select screen, whose close leads to mode
		// select.
		play.settle();
		open("activeSprites", 11);
		shows(ModeSelectScreen.class);
		play.send("launch", "selectfury");
		play.settle();
		RabbitLevel rabbit = (RabbitLevel) play.screen();
		tapButton(rabbit.buttons[0]);
		shows(LevelPlayScene.class);
	}

	@Test
	public void theBackKey() {
		play.send("launch", "play");
		play.send("launch", "select");
		play.activity.onBackPressed();
		shows(ModeSelectScreen.class);
		play.activity.onBackPressed();
		shows(GameScreen.class);
		play.send("launch", "info");
		play.activity.onBackPressed();
		shows(GameScreen.class);

		// On the main menu it asks before quitting; No keeps the game, Yes ends it.
		play.activity.onBackPressed();
		QuitDialog quit = (QuitDialog) ShadowDialog.getLatestDialog();
		android.widget.ImageView no = (android.widget.ImageView) quit.findViewById(R.id.buttonNo);
		// Down shows the hover image; up restores it and answers No.
		no.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(R.drawable.no_hover, shadowOf(no.getDrawable()).getCreatedFromResId());
		no.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(R.drawable.no, shadowOf(no.getDrawable()).getCreatedFromResId());
		// Lets the dismissal run.
		play.idle();
		assertFalse(quit.isShowing());
		assertFalse(play.activity.isFinishing());
		play.activity.onBackPressed();
		quit = (QuitDialog) ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.buttonYes).performClick();
		play.idle();
		assertTrue(play.activity.isFinishing());
	}

	@Test
	public void theBackKeyInPlayPausesThenGoesToThePauseScreen() {
		GameLevel level = play.classic();
		play.activity.onBackPressed();
		assertTrue(level.playing);
		assertEquals(0, level.playerController.state);
		// The second back, from the pause state, opens the pause screen; idle lets that run.
		play.activity.onBackPressed();
		play.idle();
		// The pause screen's own back resumes.
		assertFalse(level.playing);
	}

	@Test
	public void rotationKeepsTheScreen() {
		// The menus bring their buttons in again.
		GameScreen menu = (GameScreen) play.screen();
		// recreate stands for a rotation; a new Play wraps the new activity.
		play.controller.recreate();
		Play rotated = new Play(play.controller);
		rotated.settle();
		assertTrue(menu.activeSprites.contains(menu.buttons[0]));
		rotated.send("launch", "play");
		GameScreen modes = (GameScreen) rotated.screen();
		rotated.settle();
		play.controller.recreate();
		rotated = new Play(play.controller);
		// The screen object survives, and the new renderer draws it.
		assertSame(modes, rotated.screen());
		assertSame(modes, rotated.view().renderer.game);
		rotated.settle();
		assertTrue(modes.activeSprites.contains(modes.buttons[0]));
		// Its close button reaches the new activity, which shows its main menu.
		rotated.tapFrame("activeSprites", 11);
		assertEquals(GameScreen.class, rotated.screen().getClass());

		// A level paused before the turn: resume, then pause and quit end on level select.
		rotated.settle();
		GameLevel level = rotated.classic();
		rotated.tap(level.hudElements[9].getPosition().x, level.hudElements[9].getPosition().y);
		// Rotates while paused.
		play.controller.recreate();
		rotated = new Play(play.controller);
		assertSame(level, rotated.screen());
		rotated.tapController(3);
		// Resuming brings back the ambience track.
		assertEquals(R.raw.naturesoundssummer, rotated.activity.musicTrack);
		rotated.tap(level.hudElements[9].getPosition().x, level.hudElements[9].getPosition().y);
		rotated.tapController(5);
		assertEquals(LevelSelectScreen.class, rotated.screen().getClass());
	}

	@Test
	public void theMusicFollowsTheScreens() {
		wait(3000);
		assertEquals(R.raw.theme_menu, shadowOf(trackA()).getSourceResId());
		assertTrue(trackA().isPlaying());
		play.send("launch", "play");
		play.send("launch", "select");
		play.send("launch", "classic");
		wait(3000);
		assertEquals(R.raw.theme_game, shadowOf(trackA()).getSourceResId());
		assertEquals(R.raw.naturesoundssummer, shadowOf(play.activity.soundPlayer.trackB).getSourceResId());
		play.send("launch", "quit");
		wait(3000);
		assertEquals(R.raw.theme_menu, shadowOf(trackA()).getSourceResId());
		assertEquals(-1, play.activity.musicTrack);

		// With sound off nothing starts.
		play.send("sound", "stop");
		play.send("launch", "classic");
		wait(3000);
		// The game theme is switched in at volume 0, and the ambience is only loaded.
		assertEquals(0f, shadowOf(trackA()).getLeftVolume(), 0f);
		assertFalse(play.activity.soundPlayer.trackB.isPlaying());
	}
}
