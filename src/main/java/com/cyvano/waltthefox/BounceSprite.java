/*
 * Scales a sprite up from half size with a bounce, then settles it at full size and sets finished,
 * while optionally stepping animation frames. frameTimer bounds the bounce time, growing records
 * whether the grow phase is over, and reset restores the starting state so the effect can be
 * replayed.
 */
package com.cyvano.waltthefox;

public final class BounceSprite extends AnimatedDot {
	public boolean finished = false;
	public float timer = 0;
	boolean growing = true;

	public BounceSprite(float x, float y, float width, float height, int type) {
		super(x, y, width, height, type);
		
		speed = 1;
		frameTimer = 2;
		// Width and height are swapped here and in the final settle, so transform.height follows
		// width and transform.width follows height.
		transform.height = width / 2;
		transform.width = height / 2;
	}
	
	// From AnimatedDot
	@Override
	public final void nextFrame() {
		frameIndex += frameStep;
		frameIndex = frameIndex > lastFrame ? 0 : frameIndex;
	}

	@Override
	public final void update(float tick) {
		if (frameTimer > 0) {
			frameTimer -= tick;
			if (frameTimer >= -0.4f) {
				// With width and height both 100 and speed 1, the size starts at 50 and grows by
				// 30 per tick unit, reaching about 110 in the two units of frameTimer before the
				// settle sets it to 100.
				if (transform.width < height * 1.5f && growing == true) {
					transform.height += speed * tick * 30 * width / 100;
					transform.width += speed * tick * 30 * height / 100;
				} else if (transform.width > height) {
					growing = false;
					transform.height -= speed * tick * 20 * width / 100;
					transform.width -= speed * tick * 20 * height / 100;
				}
			}
		} else {
			finished = true;
			transform.height = width;
			transform.width = height;
		}
		transform.x = posX;
		// The y value is measured from the top of the screen, so it is flipped for drawing.
		transform.y = GameLevel.screenHeight - posY;
		
		timer += tick;
		
		// Frames advance only every 1.5 tick units, and only when looping is set.
		if(looping == true && timer >= 1.5) {
			nextFrame();
			timer = 0;
		}
	}
	
	public final void reset() {
		finished = false;
		speed = 1;
		frameTimer = 2;
		transform.height = width / 2;
		transform.width = height / 2;
	}
}
