/*
 * Robolectric tests that drive classic play end to end through the Play helper: they open a level,
 * spawn dots of a chosen type, tap them at their centres in touch coordinates, and step frames by
 * a chosen number of 50 ms units. GameLevel owns the dots, bodies, score and lives, while its
 * playerController (a GameScene2) runs the story, pause and results screens, whose state and
 * buttons the tests read and tap. A few tests build a bare PhysicsWorld to check how contacts are
 * counted. Saved scores and achievements are read back through play.save().
 */
package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;

import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.physics.AnimatedCircle;
import com.cyvano.waltthefox.physics.BoxBody;
import com.cyvano.waltthefox.physics.PhysicsWorld;

import org.jbox2d.dynamics.BodyType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Classic play, GameLevel with GameScene2 as its controller, through GameActivity. */
@RunWith(RobolectricTestRunner.class)
public class ClassicPlayTest {
	/**
	 * Every test gets a fresh app, since JUnit builds a new instance per test.
	 */
	Play play = Play.start();
	GameLevel level;

	/**
	 * Callers must run this before using level, because it is the only place that assigns it.
	 */
	void open() {
		play.settle();
		level = play.classic();
		play.startRound(level);
	}

	/**
	 * spawnDot appends to level.dots, so the new dot is always the last element.
	 */
	Dot spawn(int type) {
		level.spawnDot(type);
		return (Dot) level.dots.get(level.dots.size() - 1);
	}

	void tap(Dot dot) {
		PointF centre = dot.getPosition();
		play.tap(centre.x, centre.y);
	}

	/** Catches a fresh normal dot and lets it leave, so the field never fills up. */
	void catchOne() {
		// A consumed dot turns dead on its next update, and a frame of 0 leaves every other dot's
		// size untouched, because Dot.update subtracts fullSize * 0 / LIFETIME.
		tap(spawn(0));
		play.frame(0);
	}

	AnimatedCircle body(String name) {
		// Returns the first body with this name, or null once no such body is left; every body is
		// assumed to be an AnimatedCircle.
		for (Object b : level.bodies) if (((AnimatedCircle) b).name.equals(name)) return (AnimatedCircle) b;
		return null;
	}

	int state() {
		return level.playerController.state;
	}

	/** Taps the controller's button showing this frame. */
	void button(int frame) {
		play.tapController(frame);
	}

	AchievementData achievement(int id) {
		// Achievements are keyed by their resource string, and the lookup is null while one has
		// not been recorded.
		return (AchievementData) play.save().achievements.get(play.activity.getString(id));
	}

	/**
	 * The story first shows popup frames 0 to 3, and the fifth tap hands control back to the
	 * level. The round then yields exactly 55 dots.
	 */
	@Test
	public void startingALevelPlaysTheStoryThenSpawnsTheStagesDots() {
		play.send("launch", "play");
		play.send("launch", "select");
		play.send("launch", "classic");
		level = (GameLevel) play.screen();
		assertEquals(1, level.popups.size());
		play.frame(1);
		assertTrue(level.playing);
		assertEquals(1062, state());
		AnimatedDot picture = (AnimatedDot) Play.get(level.playerController, "levelPicker");
		for (int i = 0; i < 4; i++) {
			assertEquals(i, picture.getFrame());
			play.tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		}
		assertTrue(level.playing);
		play.tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		assertFalse(level.playing);

		play.startRound(level);
		assertEquals(55, level.dotsRemaining);
		assertEquals(920, level.roundTimeLimit);
		// Backdating the last tick by the full 920 ms time limit lets the spawn timer fire within
		// the next two frames.
		level.lastTickTime = System.currentTimeMillis() - 920;
		play.frame(0);
		play.frame(0);
		assertEquals(1, level.dots.size());
		int spawned = 0;
		for (int i = 0; i < 100; i++) {
			// Dots are counted before they are tapped; each tapped dot leaves on the following
			// frame, so it is counted exactly once.
			spawned += level.dots.size();
			for (Object dot : new java.util.ArrayList<Object>(level.dots)) tap((Dot) dot);
			// Zeroing the tick time makes every frame eligible to spawn, so 100 frames are enough
			// to exhaust the 55 dots.
			level.lastTickTime = 0;
			play.frame(0);
		}
		assertEquals(55, spawned);
	}

	@Test
	public void tappingDotsScoresWithComboAndMultiplier() {
		open();
		Dot first = spawn(0);
		Dot second = spawn(0);
		float size = first.getSize();
		tap(first);
		// The score is the tapped dot's current size in unscaled units, truncated.
		assertEquals((int) (size / GameLevel.scale), level.score);
		// A second tap inside the combo window counts double.
		tap(second);
		assertEquals(2, level.comboLevel);
		// The second catch adds twice the base: with a base of 40 that gives 40 + 80 = 120, which
		// is three times the base.
		assertEquals((int) (size / GameLevel.scale) * 3, level.score);
		assertEquals(level.score, level.roundInfo.level);
		// The combo ends after the window: its digits show and the combo achievement is kept.
		int particles = level.particles.size();
		// Four frames of one unit each (200 ms of game time) end the combo window.
		for (int i = 0; i < 4; i++) play.frame(1);
		assertEquals(1, level.comboLevel);
		assertTrue(level.particles.size() > particles);
		assertEquals(0, achievement(R.string.achievement_combo_x2).getState());
		assertEquals(0, achievement(R.string.achievement_dot_x1).getState());
		assertEquals(0, achievement(R.string.achievement_bigone).getState());
		// The score digits follow.
		int score = level.score;
		// The score digits run right to left, with index 6 holding the units digit and index 5 the
		// tens.
		assertEquals(score % 10, level.scoreDigits[6].colorIndex);
		assertEquals(score / 10 % 10, level.scoreDigits[5].colorIndex);

		// Ten catches in a row double the multiplier and flash it.
		for (int i = 0; i < 7; i++) catchOne();
		// Two taps plus seven catches make nine in a row, so the multiplier is still 1 and the
		// next catch is the tenth.
		assertEquals(1, level.multiplier);
		int flashes = level.flashes.size();
		tap(spawn(0));
		assertEquals(2, level.multiplier);
		assertEquals(flashes + 1, level.flashes.size());
	}

	@Test
	public void theMultiplierIsCappedAtEight() {
		open();
		// The streak is preset one short of its goal at the top multiplier level, so a single
		// catch tests the cap of 8.
		level.multiplierLevel = 4;
		level.streak = level.streakGoal - 1;
		tap(spawn(0));
		assertEquals(8, level.multiplier);
	}

	@Test
	public void aDotCaughtAtTheLastMomentIsRecorded() {
		open();
		Dot dot = spawn(0);
		while (dot.getSize() / GameLevel.scale > 10) play.frame(1);
		// Each frame shrinks the dot by a fiftieth of its full size, so the loop stops once 10
		// unscaled units or fewer remain.
		tap(dot);
		assertEquals(0, achievement(R.string.achievement_last_moment).getState());
		assertEquals(null, achievement(R.string.achievement_bigone));
	}

	@Test
	public void lifeDotsAddALifeAndTheGameEndsBelowZero() {
		open();
		tap(spawn(2));
		// Lives start at 1, and the life dot raises them to 2.
		assertEquals(2, level.lives);
		assertEquals(2, level.livesDigits[1].colorIndex);
		// Three missed normal dots take lives from 2 down to -1, below zero, which starts the
		// ending.
		for (int i = 0; i < 3; i++) spawn(0);
		for (int i = 0; i < 60 && !level.endingStarted; i++) play.frame(1);
		assertTrue(level.endingStarted);
		assertEquals(2, level.fox.getState());
		for (int i = 0; i < 60 && !level.playing; i++) play.frame(1);
		// State 1 is the game-over panel, on which button frame 4 builds a new level at stage 0.
		assertEquals(1, state());
		button(4);
		GameLevel restarted = (GameLevel) play.screen();
		assertTrue(restarted != level);
		assertEquals(0, restarted.stage);
	}

	@Test
	public void gameOverQuitGoesToLevelSelect() {
		open();
		// Setting lives below zero directly skips waiting for misses.
		level.lives = -1;
		for (int i = 0; i < 60 && !level.playing; i++) play.frame(1);
		button(5);
		assertEquals(LevelSelectScreen.class, play.screen().getClass());
	}

	@Test
	public void magicDotsBecomeChicksThatChargeTheTotem() {
		open();
		tap(spawn(1));
		assertEquals(1, level.fox.getState());
		play.frame(1);
		// The chick body only exists after the frame that follows the tap.
		AnimatedCircle chick = body("chick");
		assertEquals(7, chick.getType());
		for (int i = 0; i < 400 && body("chick") != null; i++) play.frame(1);
		// After the first chick, basket 0's timer reads 2.0 and basket 1 is still hidden at alpha
		// 0; the second chick brings basket 1 to alpha 1.
		assertEquals(2.0f, level.baskets[0].timer, 0f);
		assertEquals(0.0f, level.baskets[1].alpha, 0f);
		tap(spawn(1));
		play.frame(1);
		for (int i = 0; i < 400 && body("chick") != null; i++) play.frame(1);
		assertEquals(1.0f, level.baskets[1].alpha, 0f);
		// The charged totem catches every dot at once.
		Dot dot = spawn(0);
		// This point, 20 and 150 scaled units in from the right and bottom edges, is where the
		// tests tap the charged totem.
		play.tap(GameLevel.screenWidth - 20 * GameLevel.scale, GameLevel.screenHeight - 150 * GameLevel.scale);
		assertTrue(dot.consumed);
		assertEquals(0.0f, level.baskets[1].alpha, 0f);
	}

	@Test
	public void aSlowDotSlowsTimeUntilItsBodyIsGone() {
		open();
		tap(spawn(4));
		play.frame(1);
		// The slowdown holds at 0.5 across frames and lifts only once no body of type 10 remains.
		assertEquals(0.5f, level.speedFactor, 0f);
		play.frame(1);
		assertEquals(0.5f, level.speedFactor, 0f);
		for (int i = 0; i < 600 && level.speedFactor < 1; i++) play.frame(1);
		assertEquals(1.0f, level.speedFactor, 0f);
		for (Object b : level.bodies) assertTrue(((AnimatedCircle) b).getType() != 10);
	}

	@Test
	public void aBigDeathDotBecomesACrowThatHitsTheFox() {
		open();
		// Presetting the score gives the loop a value it can watch fall when the crow strikes.
		level.score = 1000;
		tap(spawn(3));
		assertEquals(1000, level.score);
		play.frame(1);
		assertNotNull(body("crow"));
		for (int i = 0; i < 600 && level.score == 1000; i++) play.frame(1);
		assertTrue(level.score < 1000);
	}

	@Test
	public void tappingTheFoxMakesItGrowl() {
		open();
		// Wherever it has been moved to.
		float x = level.fox.centerX();
		// Moving the fox shifts its sprite by the same amount, so the hit test must use the moved
		// rectangle.
		level.fox.translateX(100);
		assertEquals(x + 100, level.fox.getSprite().x, 0.01f);
		play.tap(x + 100, level.fox.centerY());
		assertEquals(3, level.fox.getState());
	}

	AnimatedCircle circle(PhysicsWorld world, String name, int category) {
		AnimatedCircle circle = new AnimatedCircle(100, 100, 20, 40);
		circle.name = name;
		circle.value = 5;
		// The circle's category and mask are the same value. Its value of 5 is what the totem test
		// expects to see added.
		circle.setFilter(category, category);
		circle.body = world.createBody(circle, BodyType.DYNAMIC);
		return circle;
	}

	BoxBody box(PhysicsWorld world, String name, int category) {
		BoxBody box = new BoxBody(100, 100, 50, 50, 0);
		box.name = name;
		// A box gets a mask of 0 and a static body.
		box.setFilter(category, 0);
		box.body = world.createBody(box, BodyType.STATIC);
		return box;
	}

	@Test
	public void contactsCountWhicheverBodyTheEngineNamesFirst() {
		// The body made first is reported first.
		PhysicsWorld world = new PhysicsWorld(GameLevel.screenWidth, GameLevel.screenHeight);
		world.initWorld();
		// All four bodies are made at (100, 100), so they overlap on the first step. That step
		// yields exactly one impact, and the chick dies.
		circle(world, "crow", 4096);
		circle(world, "fox", 4369);
		AnimatedCircle chick = circle(world, "chick", 256);
		box(world, "totemeffect", 4113);
		world.stepWorld(1);
		assertEquals(1, world.impacts.size());
		assertTrue(chick.isDead());

		// A box is always reported first.
		world = new PhysicsWorld(GameLevel.screenWidth, GameLevel.screenHeight);
		world.initWorld();
		box(world, "totem", 0);
		circle(world, "pig", 1);
		world.stepWorld(1);
		// The totem takes the pig's value of 5.
		assertEquals(5, world.totemValue);
	}

	void finishStage() {
		for (int i = 0; i < 20; i++) catchOne();
		// Forcing dotsRemaining to 0 ends the stage once the 20 caught dots have left.
		level.dotsRemaining = 0;
		for (int i = 0; i < 600 && !level.playing; i++) play.frame(1);
		assertEquals(2, state());
		for (int i = 0; i < 200 && !level.playerController.finished; i++) {
			// Zeroing the controller's tick time lets its timed steps run on every frame until it
			// reports finished.
			level.playerController.lastTickTime = 0;
			play.frame(1);
		}
	}

	@Test
	public void aCompletedStageShowsItsResultsAndSavesThem() {
		open();
		finishStage();
		GameScene2 results = level.playerController;
		assertTrue(results.finished);
		assertEquals(level.roundInfo.level, results.displayedScore);
		// The results save the target score under stage 0's key and open stage 1's key at 0.
		assertEquals(results.targetScore, play.save().getScore("classic0"));
		assertEquals(0, play.save().getScore("classic1"));
		assertTrue(play.activity.getSharedPreferences("gameState", 0).contains("gameState"));
		// The bronze step is checked only when the score reached stage 0's bronze threshold.
		if (results.targetScore >= GameScene2.bronzeScores[0]) {
			assertEquals(1, achievement(R.string.achievement_classic_bronze).getCurrentSteps());
		}
		// Next goes on to stage 1.
		button(6);
		// Button frame 6 moves the level on to stage 1 without starting play.
		assertFalse(level.playing);
		assertEquals(1, level.stage);
	}

	@Test
	public void theResultsButtons() {
		open();
		finishStage();
		button(17);
		Intent chooser = shadowOf(play.activity).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Stage 0 appears to players as "Level 1" in the shared text.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just made " + level.playerController.targetScore + "pts in Level 1"));
		button(5);
		assertEquals(LevelSelectScreen.class, play.screen().getClass());
	}

	/** A results screen for the given classic stage, as GameLevel raises it. */
	GameScene2 resultsOf(int stage) {
		open();
		// The stage is written to both roundInfo.score and level.stage before event 2 raises the
		// results screen.
		level.roundInfo.score = stage;
		level.stage = stage;
		level.onEvent(2);
		// Idling runs the main-looper work that builds the results screen.
		play.idle();
		return level.playerController;
	}

	@Test
	public void nextShowsTheStoryAfterLevelFour() {
		GameScene2 results = resultsOf(4);
		button(6);
		// After stage 4, "next" returns the controller to the story state 1062 seen at level
		// start.
		assertEquals(1062, results.state);
		assertEquals(2, results.stage);
	}

	@Test
	public void nextStartsTheFinaleAfterLevelEighteen() {
		resultsOf(18);
		button(6);
		assertEquals(GamePlayScene.class, play.screen().getClass());
	}

	@Test
	public void restartBuildsAFreshLevelAtTheSameStage() {
		resultsOf(3);
		button(4);
		GameLevel restarted = (GameLevel) play.screen();
		assertEquals(GameLevel.class, restarted.getClass());
		assertEquals(3, restarted.stage);
	}

	@Test
	public void thePauseScreen() {
		open();
		// The pause button is HUD element 9, and it opens the controller in state 0.
		play.tap(level.hudElements[9].getPosition().x, level.hudElements[9].getPosition().y);
		assertTrue(level.playing);
		assertEquals(0, state());
		// Its sound toggle.
		AnimatedDot sound = level.playerController.buttons[0];
		for (int i = 0; i < 4; i++) {
			// Clearing the spawn time each frame lets the pause buttons, including the sound
			// toggle, come in over four frames.
			level.playerController.lastSpawnTime = 0;
			play.frame(1);
		}
		play.tap(sound.posX, sound.posY);
		assertFalse(level.soundEnabled);
		// Button frame 3 resumes play, which clears both playing and isPaused.
		button(3);
		assertFalse(level.playing);
		assertFalse(level.isPaused);
		// Back pauses too, and quit leaves for level select.
		play.activity.onBackPressed();
		// The back key opens the same pause state.
		assertEquals(0, state());
		button(5);
		assertEquals(LevelSelectScreen.class, play.screen().getClass());
	}
}
