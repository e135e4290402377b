/*
 * Fading ribbon particle between two points. Its sprite is a BezierRibbon spanning the points,
 * with y flipped to screen-bottom origin. Each update lowers life and alpha together and scales
 * the tint by alpha. The particle counts as dead once life drops below zero. It has no position or
 * size and never reports a hit.
 */
package com.cyvano.waltthefox;

import android.graphics.PointF;

import com.cyvano.waltthefox.dots.Dot2;

public final class FadeParticle implements Dot2 {
	float alpha = 1;
	float life = 100;
	
	public float fadeSpeed = 1;
	public float duration = 0;
	public BezierRibbon motion;
	float redScale = 1;
	float greenScale = 1;
	float blueScale = 0.5f;
	int priority = 75;
	
	public FadeParticle(float piece1X, float piece1Y, float piece2X,
			float piece2Y) {
		
		motion = new BezierRibbon();
		motion.x = piece1X;
		motion.startX = piece2X;
		motion.y = GameLevel.screenHeight - piece1Y;
		motion.startY = GameLevel.screenHeight - piece2Y;
		motion.minSegmentSize = 12;
		
		// Half the straight-line distance between the points: from (0,0) to (6,8) the distance is
		// 10, so 5 is passed to buildMesh.
		float distance = (float)Math.sqrt(((piece2X - piece1X) * (piece2X - piece1X)) + ((piece2Y - piece1Y) * (piece2Y - piece1Y))) / 2;
		motion.buildMesh(distance);
		
		// With fadeSpeed 1, alpha and life both reach 0 after 30 tick units; isDead needs life
		// below 0, so it turns true on the update after that.
		duration = 30;
		life = duration;
		motion.alpha = alpha;
		motion.red = redScale * alpha;
		motion.green = greenScale * alpha;
		motion.blue = blueScale * alpha;
	}
	
	@Override
	public final void translateX(float tick) {}
	
	@Override
	public final void update(float tick) {
		life -= fadeSpeed * tick;
		alpha -= fadeSpeed * tick / duration;
		motion.alpha = alpha;
		// The colour channels are multiplied by alpha, so the ribbon darkens as it becomes
		// transparent.
		motion.red = redScale * alpha;
		motion.green = greenScale * alpha;
		motion.blue = blueScale * alpha;
	}
	
	@Override
	public final PointF getPosition() {return null;}
	@Override
	public final void setColorIndex(int value) {priority = value;}
	@Override
	public final float getSize() {return 0;}
	@Override
	public final Sprite getSprite() {return motion;}
	@Override
	public final boolean isDead() {return life < 0;}
	@Override
	public final boolean contains(float x, float y) {return false;}
	@Override
	public final int getType() {return priority;}
	@Override
	public final boolean hitTest(float x, float y) {return false;}
}
