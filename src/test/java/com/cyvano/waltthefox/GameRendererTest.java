/*
 * Renderer tests run against a GL10 proxy that records each method name and returns null. The
 * recorded names show which GL calls a surface setup or a frame made, and counting glDrawArrays
 * measures how many sprites a frame drew.
 */
package com.cyvano.waltthefox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvano.waltthefox.dots.Dot2;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRendererTest {
	final List<String> calls = new ArrayList<String>();
	/**
	 * The proxy returns null for every call, which covers only the void GL methods the renderer
	 * uses.
	 */
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				calls.add(method.getName());
				return null;
			});

	int count(String call) {
		int n = 0;
		for (String c : calls) n += c.equals(call) ? 1 : 0;
		return n;
	}

	@Test
	public void eachFrameAdvancesTheCurrentScreenAndDrawsEveryDrawable() throws Exception {
		Play play = Play.start();
		GameRenderer renderer = play.view().renderer;
		GameScreen menu = (GameScreen) play.screen();
		// A surface with no config is enough, because onSurfaceCreated ignores it.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 320, 470);
		assertTrue(renderer.surfaceReady && renderer.spritesReady);
		assertTrue(calls.contains("glOrthof"));

		int shown = menu.activeSprites.size();
		// Clearing the spawn time lets this frame bring in the menu's next button.
		menu.lastSpawnTime = 0;
		calls.clear();
		renderer.onDrawFrame(gl);
		// The frame brought in the menu's next button and drew each sprite once.
		assertEquals(shown + 1, menu.activeSprites.size());
		int drawn = 0;
		// Null slots and drawables without a sprite are skipped, matching onDrawFrame, so each
		// remaining drawable costs one glDrawArrays.
		for (Object d : menu.getDrawables()) drawn += d != null && ((Dot2) d).getSprite() != null ? 1 : 0;
		assertEquals(drawn, count("glDrawArrays"));

		// A level hands over empty slots; they are skipped.
		play.send("launch", "play");
		play.send("launch", "select");
		play.send("launch", "classic");
		GameLevel level = (GameLevel) play.screen();
		assertTrue(level.getDrawables().contains(null));
		long clock = level.elapsedMillis;
		// onDrawFrame divides elapsed milliseconds by 50, so a 60 ms sleep gives dt of about 1.2
		// and the level's clock must advance.
		Thread.sleep(60);
		renderer.onDrawFrame(gl);
		Thread.sleep(60);
		renderer.onDrawFrame(gl);
		assertTrue(level.elapsedMillis > clock);
	}

	@Test
	public void theLanguageSwitchesAtTheNextFrame() {
		Play play = Play.start();
		GameRenderer renderer = play.view().renderer;
		renderer.onSurfaceCreated(gl, null);
		play.view().switchToFrench();
		// The switch flag is applied at the start of the next frame and then cleared.
		renderer.onDrawFrame(gl);
		assertFalse(renderer.english);
		assertFalse(renderer.switchToFrench);
		play.view().switchToEnglish();
		renderer.onDrawFrame(gl);
		assertTrue(renderer.english);
	}
}
