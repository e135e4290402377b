/*
 * Drives GameActivity through Play to check time attack, rabbit fury, the gold-feather unlocks of
 * those two modes, the last classic level and the ending screen. Each test starts its own
 * activity. It opens a level with open, goldResults or Play.classic, then steps frames by hand
 * with play.frame. The helpers here tap dots at their position, add dots of a chosen type and run
 * the results count-up. Tests write clock fields such as lastTickTime, elapsedMillis and startTime
 * directly, so that each frame lands on the case being checked.
 */
package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.Looper;

import com.cyvano.waltthefox.dots.CrownDot;
import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.dots.InsaneDot;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time attack, rabbit fury, the mode unlocks, the finale and the ending, through GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class OtherModesTest {
	Play play = Play.start();
	/**
	 * The level under play, set by open, goldResults or Play.classic and read by spawn and
	 * countUp.
	 */
	GameLevel level;

	/**
	 * Taps where the dot is drawn, so the touch hits it.
	 */
	void tap(Dot dot) {
		PointF centre = dot.getPosition();
		play.tap(centre.x, centre.y);
	}

	Dot spawn(int type) {
		level.spawnDot(type);
		// Relies on spawnDot appending the new dot to the end of level.dots.
		return (Dot) level.dots.get(level.dots.size() - 1);
	}

	/** Opens a level from its select screen and taps through its story. */
	void open(String select, int index) {
		// Tapping this select-screen button switches the activity's screen to the level.
		AnimatedDot button = play.select(select).buttons[index];
		play.tap(button.posX, button.posY);
		level = (GameLevel) play.screen();
		// One frame brings up the story. Each centre tap moves it on until playing turns false,
		// and startRound then runs the intro and holds the spawn clock.
		play.frame(1);
		while (level.playing) play.tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		play.startRound(level);
	}

	void countUp() {
		// Resetting lastTickTime to 0 before every frame lets each frame advance the count-up. The
		// 200-frame cap ends the loop if finished never turns true.
		for (int i = 0; i < 200 && !level.playerController.finished; i++) {
			level.playerController.lastTickTime = 0;
			play.frame(1);
		}
	}

	AchievementData achievement(int id) {
		// Achievements are keyed by the text of their string resource, not by the resource id.
		return (AchievementData) play.save().achievements.get(play.activity.getString(id));
	}

	@Test
	public void timeAttackRunsItsClockAndSavesTheCatches() {
		play.save().putScore("turtle0", 0);
		open("selecttime", 0);
		GameScene scene = (GameScene) level;
		// 30 s for level 0, counted down from the round's first frame.
		assertEquals(30000, scene.startTime);
		assertEquals(29950, scene.elapsedMillis);
		// Each frame(1) takes 50 ms off the clock, so 29950 becomes 29900.
		play.frame(1);
		assertEquals(29900, scene.elapsedMillis);
		// With 29900 ms left, the first two HUD sprites hold 2 and 9, the whole seconds left.
		assertEquals(2, ((PhysicsDot) scene.hudSprites[0]).colorIndex);
		assertEquals(9, ((PhysicsDot) scene.hudSprites[1]).colorIndex);
		// Slow motion halves the clock's pace.
		scene.speedFactor = 0.5f;
		play.frame(1);
		// Half of 50 ms is 25, so 29900 − 25 = 29875.
		assertEquals(29875, scene.elapsedMillis);

		// A tap on a nearly fresh dot gives half a second more.
		Dot fresh = spawn(0);
		long before = scene.elapsedMillis;
		tap(fresh);
		assertEquals(before + 500, scene.elapsedMillis);
		// A second catch, so the results below count 2.
		tap(spawn(0));
		play.frame(0);

		// Few dots at once: none spawns while three are on screen.
		spawn(0);
		spawn(0);
		spawn(0);
		// lastTickTime 0 makes a spawn due, so only the cap on dots on screen keeps a fourth from
		// appearing.
		scene.lastTickTime = 0;
		play.frame(0);
		assertEquals(3, scene.dots.size());

		// The last seconds count down in red.
		scene.elapsedMillis = 5500;
		// Counted before the frame, so exactly one new particle is checked.
		int particles = scene.particles.size();
		play.frame(0);
		// At 5500 ms left, the first HUD sprite's red component is exactly 0.85.
		assertEquals(0.85f, ((PhysicsDot) scene.hudSprites[0]).getSprite().red, 0f);
		assertEquals(particles + 1, scene.particles.size());

		// At zero the field clears, and the results count the catches against the turtle tables.
		scene.elapsedMillis = 1500;
		play.frame(0);
		scene.elapsedMillis = 900;
		play.frame(0);
		assertEquals(0, scene.dots.size());
		// Waits up to 100 frames for the results to start. Time attack's results reach controller
		// state 4, where rabbit fury's reach 3.
		for (int i = 0; i < 100 && !scene.playing; i++) play.frame(1);
		assertEquals(4, scene.playerController.state);
		countUp();
		assertEquals(19, scene.playerController.modeIndex);
		assertEquals(2, scene.playerController.displayedScore);
		// The two catches become turtle0's score. turtle1 reads 0, where a level never reached
		// reads -1.
		assertEquals(2, play.save().getScore("turtle0"));
		assertEquals(0, play.save().getScore("turtle1"));
	}

	@Test
	public void rabbitFurySpawnsOnlyRabbitsAndEndsWithTheLives() {
		// A score of 0 marks rabbit0 as open, as the six-feather unlock does for turtle0.
		play.save().putScore("rabbit0", 0);
		open("selectfury", 0);
		assertEquals(LevelPlayScene.class, level.getClass());
		assertTrue(level.hardMode);
		assertEquals(400, level.roundTimeLimit);
		// roundTimeLimit is 400, so moving lastTickTime 400 ms back makes the next frame spawn a
		// dot.
		level.lastTickTime = System.currentTimeMillis() - 400;
		play.frame(0);
		assertTrue(level.dots.get(0) instanceof InsaneDot);
		tap((Dot) level.dots.get(0));
		assertEquals(1, achievement(R.string.achievement_rabbithunter1).getCurrentSteps());
		int score = level.score;
		assertTrue(score > 0);

		// Two type-5 dots are left untapped while frames run until the results start.
		spawn(5);
		spawn(5);
		for (int i = 0; i < 200 && !level.playing; i++) play.frame(1);
		assertEquals(3, level.playerController.state);
		countUp();
		assertEquals(22, level.playerController.modeIndex);
		// The saved score equals the score after the one catch, so the untapped dots added
		// nothing.
		assertEquals(score, play.save().getScore("rabbit0"));
		assertEquals(0, play.save().getScore("rabbit1"));
	}

	/** A results screen as the level raises it, for a rabbit level and score. */
	void rabbitResults(int stage, int score) {
		play.save().putScore("rabbit0", 0);
		open("selectfury", 0);
		level.roundInfo.score = stage;
		level.roundInfo.level = score;
		// idle then runs whatever the event queued on the main looper.
		level.onEvent(3);
		play.idle();
	}

	@Test
	public void aMillionOnTheLastRabbitLevelIsTheRealScore() {
		rabbitResults(2, 1000000);
		assertEquals(0, achievement(R.string.achievement_rabbitsmadness_score).getState());
		assertEquals(0, achievement(R.string.achievement_rabbitsmadness_realscore).getState());
	}

	@Test
	public void aMillionOnAnEarlierRabbitLevelIsNot() {
		rabbitResults(1, 1000000);
		assertEquals(0, achievement(R.string.achievement_rabbitsmadness_score).getState());
		assertEquals(1, achievement(R.string.achievement_rabbitsmadness_realscore).getState());
	}

	/** The results of a gold run on classic level 0, with these gold feathers won before. */
	void goldResults(int feathers) {
		// Each call adds one gold feather, and this run's own gold adds one more: 5 + 1 = 6 and 11
		// + 1 = 12.
		for (int i = 0; i < feathers; i++) play.save().onClassicMedal("gold");
		play.settle();
		level = play.classic();
		play.startRound(level);
		// Gives roundInfo.level level 0's entry in goldScores before onEvent(2) raises the
		// results.
		level.roundInfo.level = GameScene2.goldScores[0];
		level.onEvent(2);
		play.idle();
	}

	@Test
	public void sixGoldFeathersUnlockTimeAttackOnce() {
		goldResults(5);
		// turtle0 is already open at 0 before the count-up, while rabbit0 stays at -1.
		assertEquals(0, play.save().getScore("turtle0"));
		assertEquals(-1, play.save().getScore("rabbit0"));
		countUp();
		int popups = 0;
		for (Object d : level.playerController.activeSprites) popups += ((AnimatedDot) d).getFrame() == 22 ? 1 : 0;
		assertEquals(1, popups);
		// Five more frames still show only one frame-22 popup, so the unlock fires once.
		for (int i = 0; i < 5; i++) play.frame(1);
		popups = 0;
		for (Object d : level.playerController.activeSprites) popups += ((AnimatedDot) d).getFrame() == 22 ? 1 : 0;
		assertEquals(1, popups);
	}

	@Test
	public void twelveGoldFeathersUnlockRabbitFuryAndItsPopupTakesTaps() {
		// Opening turtle0 first leaves rabbit fury as the only new unlock at twelve feathers.
		play.save().putScore("turtle0", 0);
		goldResults(11);
		assertEquals(0, play.save().getScore("rabbit0"));
		countUp();
		AnimatedDot popup = null;
		// Keeps the last sprite showing frame 21.
		for (Object d : level.playerController.activeSprites) popup = ((AnimatedDot) d).getFrame() == 21 ? (AnimatedDot) d : popup;
		play.tap(popup.posX, popup.posY);
		assertTrue(level.playing);
		assertEquals(2, level.playerController.state);
	}

	@Test
	public void theFinaleCrownsTheKingOfChickensAndEnds() {
		// A score of 0 opens classic level 19, the last one.
		play.save().putScore("classic19", 0);
		play.send("launch", "play");
		play.send("launch", "select");
		LevelSelectScreen select = (LevelSelectScreen) play.screen();
		select.selectLevel(19);
		play.idle();
		level = (GameLevel) play.screen();
		assertEquals(GamePlayScene.class, level.getClass());
		play.frame(1);
		assertEquals(1062, level.playerController.state);
		while (level.playing) play.tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		play.startRound(level);
		level.lastTickTime = 0;
		// The first spawn lands at the screen centre, within a pixel.
		play.frame(0);
		Dot crown = (Dot) level.dots.get(0);
		assertTrue(crown instanceof CrownDot);
		assertEquals(GameLevel.screenWidth / 2, crown.getPosition().x, 1f);
		assertEquals(GameLevel.screenHeight / 2, crown.getPosition().y, 1f);
		tap(crown);
		assertEquals(0, achievement(R.string.achievement_kingofchickens).getState());

		// The crown's chicken goes, the fox celebrates and the last story opens.
		for (int i = 0; i < 600 && !level.playing; i++) play.frame(1);
		assertEquals(6, level.fox.getState());
		assertEquals(1062, level.playerController.state);
		assertEquals(9, level.playerController.stage);
		// Two centre taps step through the last story and return to the main menu.
		play.tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		play.tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		assertEquals(MainMenuScene.class, play.screen().getClass());
		assertTrue(play.save().achievements.containsKey(play.activity.getString(R.string.achievement_classic_white)));
	}

	@Test
	public void theEndingRollsTheCreditsThenShowsItsBackButton() {
		play.settle();
		level = play.classic();
		play.send("launch", "end");
		MainMenuScene ending = (MainMenuScene) play.screen();
		// Runs three seconds of the main looper's delayed work, including the switch to the menu
		// theme checked next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.raw.theme_menu, shadowOf(play.activity.soundPlayer.trackA).getSourceResId());
		AnimatedDot credits = (AnimatedDot) ending.backgroundSprites.get(2);
		float y = credits.posY;
		// At first the credits hold still, so one frame leaves posY unchanged.
		play.frame(1);
		assertEquals(y, credits.posY, 0f);
		// With startTime 3100 ms back, the next frame moves the credits up.
		ending.startTime = System.currentTimeMillis() - 3100;
		play.frame(1);
		assertTrue(credits.posY < y);
		assertTrue(ending.activeSprites.isEmpty());
		// Moving startTime back by 6250 × scale + 3100 ms and zeroing lastSpawnTime lets this
		// frame bring in the frame-11 back button.
		ending.startTime = System.currentTimeMillis() - (long) (6250 * GameScreen.scale + 3100);
		ending.lastSpawnTime = 0;
		play.frame(1);
		AnimatedDot back = play.find("activeSprites", 11);
		assertNotNull(back);
		play.tap(back.posX, back.posY);
		assertEquals(GameScreen.class, play.screen().getClass());

		// The back key leaves it too.
		play.settle();
		level = play.classic();
		play.send("launch", "end");
		// The back key returns to GameScreen without finishing the activity.
		play.activity.onBackPressed();
		assertEquals(GameScreen.class, play.screen().getClass());
		assertFalse(play.activity.isFinishing());
	}
}
