/*
 * Type 4, with no life lost on a miss, since Dot.update charges only types 0 and 5.
 */
package com.cyvano.waltthefox.dots;

import com.cyvano.waltthefox.GameLevel;

public class SlowDot extends Dot {
	public SlowDot(float x, float y, float size, GameLevel level) {
		super(x, y, size, level);
	}

	@Override
	public int getType() {
		return 4;
	}
}
