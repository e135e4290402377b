/*
 * Type 2021. Dot.update charges a missed dot a life only for types 0 and 5.
 */
package com.cyvano.waltthefox.dots;

import com.cyvano.waltthefox.GameLevel;

public class CrownDot extends Dot {
	public CrownDot(float x, float y, float size, GameLevel level) {
		super(x, y, size, level);
	}

	@Override
	public int getType() {
		return 2021;
	}
}
