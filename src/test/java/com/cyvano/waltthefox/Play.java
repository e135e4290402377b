package com.cyvano.waltthefox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyvano.waltthefox.dots.Dot2;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: runs GameActivity as LaunchGameRunnable starts it and drives it as the app does. */
final class Play {
	/** A GL10 that does nothing. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> null);

	final ActivityController<GameActivity> controller;
	final GameActivity activity;

	/**
	 * Holds the controller so tests can pause, stop or finish the same activity.
	 */
	Play(ActivityController<GameActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
				.putExtra("TESSURCAMARCHE", "MAISOUAIMONGARS");
	}

	static Play start() {
		// Runs before setup(), since setup() takes the activity through onCreate to onResume.
		Launcher.registerMedia();
		return new Play(Robolectric.buildActivity(GameActivity.class, intent()).setup());
	}

	BaseScreen screen() {
		return (BaseScreen) get(activity, "screen");
	}

	GameView view() {
		return (GameView) get(activity, "gameView");
	}

	SaveData save() {
		return activity.saveGame;
	}

	com.google.a.a.a.a services() {
		return (com.google.a.a.a.a) get(activity, "playServices");
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame as the renderer runs it, then the messages it sent. */
	void frame(float dt) {
		screen().update(dt);
		// Idling delivers what the frame posted to the main looper before the test asserts.
		idle();
	}

	/** Lets a menu screen bring in all its buttons at once and settle. */
	void settle() {
		for (int i = 0; i < 12; i++) {
			// Zeroing the spawn time brings in the next button each frame, so 12 frames bring in
			// all of them.
			if (screen() instanceof GameScreen) ((GameScreen) screen()).lastSpawnTime = 0;
			frame(1);
		}
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// Events go to the view, as the touch screen delivers them.
		view().onTouchEvent(event);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// Runs what the tap posted before the caller asserts.
		idle();
	}

	/** Taps the first shown sprite of the list showing this frame. */
	void tapFrame(String list, int frame) {
		AnimatedDot button = find(list, frame);
		if (button == null) throw new AssertionError("no frame " + frame + " in " + list);
		tap(button.posX, button.posY);
	}

	/** Taps the level's controller button showing this frame. */
	void tapController(int frame) {
		AnimatedDot button = null;
		for (Object d : ((GameLevel) screen()).playerController.activeSprites) {
			if (((AnimatedDot) d).getFrame() == frame) button = (AnimatedDot) d;
		}
		tap(button.posX, button.posY);
	}

	/**
	 * Returns the first AnimatedDot in the screen's named list field that shows this frame, or
	 * null.
	 */
	AnimatedDot find(String list, int frame) {
		for (Object d : new ArrayList<Object>((ArrayList<?>) get(screen(), list))) {
			if (d instanceof AnimatedDot && ((AnimatedDot) d).getFrame() == frame) return (AnimatedDot) d;
		}
		return null;
	}

	/** Opens classic level 0 from the main menu as a player does, and taps through its story. */
	GameLevel classic() {
		tapFrame("activeSprites", 5);
		settle();
		tapFrame("activeSprites", 0);
		settle();
		tapFrame("activeSprites", 0);
		GameLevel level = (GameLevel) screen();
		frame(1);
		while (level.playing) tap(GameLevel.screenWidth / 2, GameLevel.screenHeight / 2);
		return level;
	}

	/** Runs the intro until the stage's round has started, then holds the spawn clock. */
	void startRound(GameLevel level) {
		// At most 10 frames, each with a tick due, until the intro has finished.
		for (int i = 0; i < 10 && !level.finished; i++) {
			level.lastTickTime = 0;
			frame(1);
		}
		// Puts the last tick far ahead, so no spawn comes due while the test runs.
		level.lastTickTime = Long.MAX_VALUE / 2;
		// Waits up to 100 frames for roundOver to clear.
		for (int i = 0; i < 100 && level.roundOver; i++) frame(1);
	}

	/** Goes from the main menu through mode select to the screen this mode-select message opens. */
	GameScreen select(String option) {
		send("launch", "play");
		send("launch", option);
		settle();
		return (GameScreen) screen();
	}

	/** Sends a message to GameActivity as a screen does. */
	void send(String key, Object value) {
		screen().sendMessage(key, value);
		idle();
	}

	static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		// getDeclaredField sees only a class's own fields, so the search climbs the superclasses.
		// The most derived match wins.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		// No field of that name anywhere in the hierarchy.
		throw new IllegalArgumentException(name);
	}
}
