package com.cyvano.waltthefox;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.cyvano.waltthefox.dots.Dot2;

import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in renderer: the game's art and its texture loading are not part of this project. The
 * game loop is real (each frame updates the current screen and draws its drawables in list order),
 * but every sprite is drawn with a 1 x 1 texture of one plain colour, picked from the drawable's
 * type and, for AnimatedDot, its current frame. No images, text or fonts are drawn.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	BaseScreen game;
	/** True while the game shows English; the "lang" message switches it through the two flags. */
	boolean english = true;
	/**
	 * Requests that the next onDrawFrame applies and then clears; if both are set before one
	 * frame, English wins because it is applied second.
	 */
	boolean switchToFrench = false;
	boolean switchToEnglish = false;
	boolean spritesReady = false;
	boolean surfaceReady = false;

	/**
	 * GL texture ids keyed by type * 64 + frame; they are valid only for the current surface.
	 */
	private final HashMap<Integer, Integer> textures = new HashMap<Integer, Integer>();
	/**
	 * Zero means no frame has been drawn yet, so the first frame advances the screen by 0.
	 */
	private long lastFrameTime = 0;

	public GameRenderer(Context context, BaseScreen game) {
		this.game = game;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		surfaceReady = true;
		// Textures do not survive a new surface.
		textures.clear();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glClearColor(0, 0, 0, 1);
		// Set last, once the GL state that sprites rely on is in place.
		spritesReady = true;
	}

	/** Pixels, y upward: the sprites already flip the touch y. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, width, 0, height, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/** Advances the screen by the time since the last frame, in units of 50 ms, then draws it. */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (switchToFrench) {
			english = false;
			switchToFrench = false;
		}
		if (switchToEnglish) {
			english = true;
			switchToEnglish = false;
		}
		long now = System.currentTimeMillis();
		// For example, 100 ms between frames gives dt = 2.0, and 25 ms gives 0.5.
		float dt = lastFrameTime == 0 ? 0 : (now - lastFrameTime) / 50.0f;
		lastFrameTime = now;
		BaseScreen screen = game;
		screen.update(dt);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		for (Object drawable : screen.getDrawables()) {
			// Some screens hand over empty slots.
			if (drawable == null) continue;
			// Every non-null drawable must be a Dot2, or this cast throws.
			Dot2 dot = (Dot2) drawable;
			Sprite sprite = dot.getSprite();
			if (sprite == null) continue;
			// A frame of 64 or more shares its key with frame 0 of the next type and gets its
			// colour.
			int frame = dot instanceof AnimatedDot ? ((AnimatedDot) dot).getFrame() : 0;
			sprite.setTexture(texture(gl, dot.getType() * 64 + frame));
			sprite.draw(gl);
		}
	}

	/** A 1 x 1 texture of the colour that the key stands for, made once per surface. */
	private int texture(GL10 gl, int key) {
		Integer id = textures.get(key);
		if (id != null) return id;
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		// Neighbouring keys get unrelated colours; the int product wraps on overflow.
		int hash = key * 0x9E3779B1;
		ByteBuffer pixel = ByteBuffer.allocateDirect(4);
		// Each channel is 64 + (0..255) % 192, so 64..255: never darker than 64 against the black
		// clear colour. Alpha is always opaque.
		pixel.put((byte) (64 + (hash >>> 24) % 192)).put((byte) (64 + (hash >>> 16 & 0xFF) % 192))
				.put((byte) (64 + (hash >>> 8 & 0xFF) % 192)).put((byte) 255).position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, 1, 1, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixel);
		textures.put(key, ids[0]);
		return ids[0];
	}
}
