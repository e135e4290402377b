package com.cyvano.waltthefox.dots;

import com.cyvano.waltthefox.GameLevel;

public class LifeDot extends Dot {
	/** Set when the dot was tapped or swept rather than missed. */
	public boolean caught = false;

	public LifeDot(float x, float y, float size, GameLevel level) {
		super(x, y, size, level);
	}

	@Override
	void onHit() {
		caught = true;
	}

	@Override
	public int getType() {
		return 2;
	}
}
