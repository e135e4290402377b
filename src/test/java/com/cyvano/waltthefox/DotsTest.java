/*
 * Robolectric tests of single dots in classic level 0. Each test opens a fresh level and round,
 * spawns dots through the level, taps their centres, and checks score, lives and the physics
 * bodies that follow a catch or a miss.
 */
package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.cyvano.waltthefox.dots.Dot;
import com.cyvano.waltthefox.dots.LifeDot;
import com.cyvano.waltthefox.dots.NormalDot;
import com.cyvano.waltthefox.physics.AnimatedCircle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dots, through classic level 0 as GameActivity builds it. */
@RunWith(RobolectricTestRunner.class)
public class DotsTest {
	Play play;
	GameLevel level;

	@Before
	public void openLevel() {
		play = Play.start();
		level = play.classic();
		play.startRound(level);
	}

	Dot spawn(int type) {
		level.spawnDot(type);
		return (Dot) level.dots.get(level.dots.size() - 1);
	}

	AnimatedCircle lastBody() {
		return (AnimatedCircle) level.bodies.get(level.bodies.size() - 1);
	}

	/**
	 * Counts the bodies named "pig"; spawning a normal dot adds one.
	 */
	int pigs() {
		int pigs = 0;
		for (Object body : level.bodies) pigs += ((AnimatedCircle) body).name.equals("pig") ? 1 : 0;
		return pigs;
	}

	@Test
	public void aTappedNormalDotScoresItsSizeAndBecomesACaughtChicken() {
		Dot dot = spawn(0);
		play.frame(5);
		float size = dot.getSize();
		// The dot must have shrunk below its full size and not yet vanished, so the tap scores a
		// partial size.
		assertTrue(size < level.dotSize && size > 0);
		PointF centre = dot.getPosition();
		play.tap(centre.x, centre.y);
		// The truncated unscaled size is the whole score, because this is the first catch.
		assertEquals((int) (size / GameLevel.scale), level.score);
		assertTrue(((NormalDot) dot).caught);
		play.frame(1);
		assertFalse(level.dots.contains(dot));
		// The caught dot leaves on the next frame and becomes a chicken body of type 6.
		assertEquals("chicken", lastBody().name);
		assertEquals(6, lastBody().getType());
		assertEquals(1, level.lives);
	}

	@Test
	public void aNormalDotLeftAloneShrinksCostsALifeAndAPigExplodes() {
		Dot dot = spawn(0);
		assertEquals(1, pigs());
		float last = dot.getSize();
		// The 60 frames exceed the 50-unit lifetime, and each frame must shrink the dot until it
		// dies.
		for (int i = 0; i < 60 && !dot.isDead(); i++) {
			play.frame(1);
			assertTrue(dot.getSize() < last || dot.isDead());
			last = dot.getSize();
		}
		assertTrue(dot.isDead());
		assertFalse(((NormalDot) dot).caught);
		// The miss takes lives from 1 to 0 and clears the no-miss flag.
		assertEquals(0, level.lives);
		assertFalse(level.noMissYet);
		play.frame(1);
		// The pig explodes and another is thrown out of the totem.
		assertEquals(0, pigs());
		// A frame later the pig is gone and the newest body is of type 77.
		assertEquals(77, lastBody().getType());
	}

	@Test
	public void aDotTappedTwiceScoresOnce() {
		Dot dot = spawn(0);
		PointF centre = dot.getPosition();
		play.tap(centre.x, centre.y);
		int score = level.score;
		// hitTest rejects a consumed dot, so the repeat tap changes neither score nor catch count.
		play.tap(centre.x, centre.y);
		assertEquals(score, level.score);
		assertEquals(1, level.catchCount);
	}

	@Test
	public void theTotemSweepCatchesEveryDotOnScreen() {
		Dot normal = spawn(0);
		Dot life = spawn(2);
		Dot magic = spawn(1);
		// Setting the alpha to 1 charges the totem without raising chicks.
		level.baskets[1].alpha = 1.0f;
		play.tap(GameLevel.screenWidth - 20 * GameLevel.scale, GameLevel.screenHeight - 150 * GameLevel.scale);
		assertTrue(normal.consumed && life.consumed && magic.consumed);
		// The sweep marks normal and life dots as caught, as a tap would.
		assertTrue(((NormalDot) normal).caught && ((LifeDot) life).caught);
		assertTrue(level.score > 0);
		play.frame(1);
		assertEquals(0, level.dots.size());
		// Lives stay at 1 after the sweep.
		assertEquals(1, level.lives);
	}
}
