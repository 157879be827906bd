/*
 * Holds entries read as pairs of weight and registry id, and hands out a fresh copy of one entry
 * chosen with chance in proportion to its weight.
 */
package net.brinevio.buka.game;

import mojo.DataReader;
import mojo.Section;

public final class WeightedTable extends Section {
	private int[] weights;

	private GameObject[] entries;

	private int totalWeight;

	// Picks an entry at random, each entry weighted by its weight.
	public final GameObject pickRandom() {
		int idx = 0;
		final int[] w = this.weights;
		final int len = this.weights.length;
		final int tw = this.totalWeight;
		if (tw > 0) {
			// Walks running sums. With weights 3, 1, 6 and r = 3, the walk passes entry 0 (sum 3)
			// and stops at entry 1 (sum 4). The last entry is taken without a test, and a total of
			// 0 or less gives null.
			final int r = Rand.randomBetween(0, tw - 1);
			int lo = 0;
			while (true) {
				if (idx >= len - 1) {
					idx = len - 1;
					break;
				}
				lo += w[idx];
				if (r < lo) break;
				idx++;
			}
		} else idx = -1;
		if (idx != -1) return this.entries[idx].newCopy();
		return null;
	}

	@Override
	public final void load(final DataReader stream) {
		final int len = stream.readShort();
		int total = 0;
		this.weights = new int[len];
		this.entries = new GameObject[len];
		for (int i = 0; i < len; i++) {
			this.weights[i] = stream.readShort();
			this.entries[i] = (GameObject) ObjectRegistry.get(stream
					.readShort());
			total += this.weights[i];
		}
		this.totalWeight = total;
	}

}
