/*
 * A Dot2 that cannot be touched and only fades. update grows or shrinks scale by growthRate, caps
 * it at 0.5 and mirrors it into the sprite's alpha and colour; once scale drops below zero, isDead
 * reports true. The touch tests always return false and translateX does nothing. The sprite's y is
 * flipped against GameLevel.screenHeight, while position keeps the coordinates as given.
 */
package com.cyvano.waltthefox;

import android.graphics.PointF;

import com.cyvano.waltthefox.dots.Dot2;

public final class MovingDot implements Dot2 {
	public int[] frames = {0, 1, 2, 3};
	public int frameIndex = 0;
	public float growthRate;
	int layer;
	public float drift;
	public float direction;
	float scale = 1.0f;
	PointF position;
	public Sprite sprite;
	float baseOffset = 0.0f;
	float baseScale = 1.0f;
	float baseGrowth = 0.0f;

	public MovingDot(float x, float y, float width, float height, int layer) {
		this.growthRate = 0.0f;
		this.drift = 0.0f;
		this.direction = 1.0f;
		this.sprite = new Sprite();
		this.sprite.height = height;
		this.sprite.width = width;
		this.sprite.x = x;
		this.position = new PointF(x, y);
		// Sprite y is measured from the opposite edge: with screenHeight 800, a y of 100 places
		// the sprite at 700.
		this.sprite.y = GameLevel.screenHeight - y;
		this.sprite.alpha = this.scale;
		this.layer = layer;
	}

	public final int getFrame() {
		return this.frames[this.frameIndex];
	}

	@Override
	public final int getType() {
		return this.layer;
	}

	@Override
	public final float getSize() {
		return 0.0f;
	}

	@Override
	public final PointF getPosition() {
		return this.position;
	}

	@Override
	public final Sprite getSprite() {
		return this.sprite;
	}

	@Override
	public final boolean contains(float x, float y) {
		return false;
	}

	@Override
	public final boolean hitTest(float x, float y) {
		return false;
	}

	@Override
	public final boolean isDead() {
		// Becomes true in the same update that takes scale below 0. For example, scale 0.5 with
		// growthRate -1 and delta 0.6 gives -0.1.
		return this.direction < 0.0f;
	}

	@Override
	public final void translateX(float delta) {
	}

	@Override
	public final void setColorIndex(int layer) {
		this.layer = layer;
	}

	@Override
	public final void update(float delta) {
		this.scale += this.growthRate * delta;
		// Caps scale at 0.5, so the initial 1.0 drops to 0.5 on the first update even when
		// growthRate is 0.
		this.scale = this.scale >= 0.5f ? 0.5f : this.scale;
		this.direction = this.scale >= 0.0f ? 1.0f : -1.0f;
		this.sprite.alpha = this.scale;
		this.sprite.red = this.scale;
		// Green follows scale times baseScale only while shrinking; while growing it keeps its
		// previous value.
		if (this.growthRate < 0.0f) {
			this.sprite.green = this.scale * this.baseScale;
		}
		this.sprite.blue = this.scale;
	}
}
