package com.cyvano.waltthefox.dots;

import android.graphics.PointF;
import android.graphics.RectF;

import com.cyvano.waltthefox.GameLevel;
import com.cyvano.waltthefox.Sprite;

/**
 * A tappable square in touch coordinates: (x, y) is its top-left corner and size its side. It
 * shrinks around its centre from full size to nothing over LIFETIME, tells its level when it
 * appears and once when it leaves (tapped, swept or shrunk away), and is dead from then on.
 */
public abstract class Dot extends RectF implements Dot2 {
	/** Time units of 50 ms that a dot takes to shrink to nothing: 2.5 seconds. */
	static final float LIFETIME = 50.0f;

	/**
	 * Current side, from fullSize down to 0; the rectangle stays centred as it shrinks.
	 */
	public float size;
	public boolean consumed = false;
	/** Set when the dot was tapped or swept rather than missed. */
	public boolean caught = false;
	final float fullSize;
	final GameLevel level;
	/**
	 * One sprite per dot, kept in step with the rectangle by placeSprite.
	 */
	final Sprite sprite = new Sprite();
	boolean dead = false;

	Dot(float x, float y, float size, GameLevel level) {
		super(x, y, x + size, y + size);
		this.size = size;
		this.fullSize = size;
		this.level = level;
		placeSprite();
		// Runs before any subclass constructor body, so the level sees the dot with only Dot's
		// fields set.
		level.onDotAdded(this);
	}

	@Override
	public void update(float dt) {
		if (dead) return;
		if (!consumed) {
			// With dt = 1, each update removes 1/50 of fullSize, so an untouched dot lasts 50
			// units.
			size -= fullSize * dt / LIFETIME;
			if (size > 0) {
				float x = centerX(), y = centerY();
				set(x - size / 2, y - size / 2, x + size / 2, y + size / 2);
				placeSprite();
				return;
			}
			// Clamped so getSize never reports a negative side.
			size = 0;
			// An untapped normal or insane dot is a miss and costs a life.
			if (getType() == 0 || getType() == 5) {
				level.lives--;
				level.updateLivesDisplay();
				if (this instanceof NormalDot) level.spawnCatchEffect((NormalDot) this);
			}
		}
		// Reached once, whether consumed or shrunk away; later updates return at the top, so the
		// level hears of the removal only once.
		dead = true;
		level.onDotRemoved(this);
	}

	/** A tap inside a live dot consumes it; it leaves on its next update. */
	@Override
	public boolean hitTest(float x, float y) {
		if (consumed || dead || !contains(x, y)) return false;
		consumed = true;
		caught = true;
		return true;
	}

	private void placeSprite() {
		sprite.x = centerX();
		// Touch y grows downward and GL y upward, so y is flipped against the screen height.
		sprite.y = GameLevel.screenHeight - centerY();
		sprite.width = size;
		sprite.height = size;
	}

	@Override
	public void translateX(float dx) {
		// offset moves the rectangle without changing its size.
		offset(dx, 0);
		placeSprite();
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public PointF getPosition() {
		return new PointF(centerX(), centerY());
	}

	@Override
	public float getSize() {
		return size;
	}

	/** A dot's type is fixed by its class. */
	@Override
	public void setColorIndex(int value) {
	}

	@Override
	public Sprite getSprite() {
		return sprite;
	}
}
