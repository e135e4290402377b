package com.cyvano.waltthefox.dots;

import android.graphics.PointF;

import com.cyvano.waltthefox.Sprite;

/**
 * Anything a screen updates, touches or draws: dots, sprites, effects and physics bodies.
 */
public interface Dot2 {
	void update(float dt);
	void translateX(float dx);
	boolean isDead();
	boolean hitTest(float x, float y);
	boolean contains(float x, float y);
	PointF getPosition();
	float getSize();
	/**
	 * Feeds the renderer's texture key, type * 64 + frame.
	 */
	int getType();
	void setColorIndex(int value);
	Sprite getSprite();
}
