/*
 * Sprite that is drawn with the fixed type 76 and starts fully transparent. While on frame 0 it
 * pulses brightness between 0 and 1. On any other frame it steps through frames every alphaStep
 * tick units. The alpha and all three colour channels are always set to the same scale value.
 */
package com.cyvano.waltthefox;

public final class FlashingSprite extends AnimatedDot {
	/** Totem basket charge: alpha 1 when charged, timer the pulse rate while charging. */
	public float alpha = 0, timer = 0;

	public FlashingSprite(float x, float y, float width, float height) {
		super(x, y, width, height, 76);
		
		transform.alpha = transform.red = transform.green = transform.blue = 0;
	}

	@Override
	public final void nextFrame() {
		frameIndex += frameStep;
		// Landing on lastFrame resets the index to 1 rather than 0, so the cycle continues without
		// returning to the pulsing frame.
		frameIndex = frameIndex == lastFrame ? 1 : frameIndex;
	}

	@Override
	public final void update(float tick) {
		transform.x = posX;
		transform.y = GameLevel.screenHeight - posY;
		
		if(frameIndex == 0) {
			// speed flips sign at 0 and at 1, so scale bounces between those bounds at a rate set
			// by speed and frameDuration.
			scale -= speed * tick / (frameDuration * 2);
			if(scale <= 0) {
				scale = 0;
				speed = -speed;
			}
			if(scale >= 1) {
				scale = 1;
				speed = -speed;
			}
			transform.alpha = transform.red = transform.green = transform.blue = scale;
		}
		else {
			offset += tick;
			// offset counts elapsed ticks toward the next frame and is cleared each time a frame
			// is advanced.
			if(offset >= alphaStep) {
				offset = 0;
				nextFrame();
			}
			transform.alpha = transform.red = transform.green = transform.blue = scale;
		}
	}
}
