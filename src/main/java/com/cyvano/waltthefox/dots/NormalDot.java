/*
 * Type 0, the only dot class that also makes Dot.update spawn a catch effect on a miss.
 */
package com.cyvano.waltthefox.dots;

import com.cyvano.waltthefox.GameLevel;

public class NormalDot extends Dot {
	public NormalDot(float x, float y, float size, GameLevel level) {
		super(x, y, size, level);
	}

	@Override
	public int getType() {
		return 0;
	}
}
