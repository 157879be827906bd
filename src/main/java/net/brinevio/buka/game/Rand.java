package net.brinevio.buka.game;

import mojo.Platform;

public final class Rand {

	private static long seed = Platform.now();

	/**
	 * The result is in 0..range inclusive because the modulus is range+1. randomUpTo(3) yields 0
	 * to 3.
	 */
	public static int randomUpTo(int range) {
		return nextBits(31) % (range+1);
	}

	public static int randomBetween(int lower, int upper) {
		return nextBits(31) % (upper-lower+1) + lower;
	}

	/**
	 * ratio16 is a 16-bit fraction: interpolate(0, 100, 0x8000) = 100*32768 >> 16 = 50.
	 */
	public static int interpolate(int min, int max, int ratio16) {
		return ((max-min) * ratio16 >> 16) + min;

	}

	public static int scale(int low, int high, int num, int denum) {
		return (high - low) * num / denum + low;
	}

	public static Object pickRandom(Object[] items) {
		return items[randomUpTo(items.length-1)];
	}

	public static int jitterRange(int midpoint, int zero) {
		int v = Math.abs(midpoint * 30 / 100);
		return randomBetween(midpoint-v, midpoint+v);
	}

	public static int clampToRange( int value, int low, int high) {
		int d = low - value;
		high -= value;
		d &= ~(d >> 31); // d = (d < 0) ? 0 : d;
		high &= (high >> 31); // high = (high < 0) ? high : 0;
		return value + d + high;
	}

	/**
	 * Circle test with 16.16 positions and radii in whole pixels; touching circles collide.
	 */
	public static boolean collides(int x1, int y1, int r1, int x2, int y2, int r2) {
		int dx = x1 - x2 >> 16;
		int dy = y1 - y2 >> 16;
		return dx * dx + dy * dy <= (r1 + r2) * (r1 + r2);
	}

	public static boolean chance(int percentileProbability) {
		return Rand.randomBetween( 0, 99)  < percentileProbability;
	}

	// 48-bit linear congruential step
	private static int nextBits(int bits) {
		seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
		// With bits = 31 the top bit is clear, so callers' modulo results are never negative.
		return (int)(seed >>> (48 - bits));
	}

}
