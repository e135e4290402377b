/*
 * Accumulates per-level results: addSample counts a sample, keeps the largest, recomputes the mean
 * over every stored sample and the share of total reached, and toString joins score, level,
 * percent to two decimals and name with semicolons.
 */
package com.cyvano.waltthefox;

import java.util.ArrayList;
import java.util.Iterator;

public final class LevelStats {

	public int total;
	public int count;
	public float percent;
	public float max;
	public float average;
	public ArrayList samples;

	public int score;
	public int level;
	public String name;

	public int lives;
	public int attempts;
	public long time;
	public boolean[] unlocked;

	public LevelStats(int total) {
		unlocked = new boolean[11];
		this.total= total;
		samples = new ArrayList<Float>();
	}

	public final void addSample(float sample) {
		count++;
		if (max < sample) {
			max = sample;
		}
		samples.add(sample);

		average = 0f;
		Iterator i = samples.iterator();
		while (i.hasNext()) {
			Float j = (Float) i.next();
			average+=j.floatValue();
		}
		average/=samples.size();
		// Count 3 of total 12 gives 25.0.
		percent = (((float) count)*100)/total;
	}

	@Override
	public final String toString() {
		return score+";"+(level)+";"+String.format("%.2f", percent)+";"+name;
	}
}
