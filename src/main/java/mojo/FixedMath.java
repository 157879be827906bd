/*
 * Fixed-point math on 16.16 ints, where 65536 is 1.0 and angles use a period of 411776 with 102944
 * as a quarter turn. sin reduces any angle to the first quarter and evaluates a polynomial there.
 * cos shifts into sin, and atan2 reflects a polynomial arctangent into the right quadrant. The
 * square roots use a bit-by-bit integer search.
 */
package mojo;

public final class FixedMath {
	private static int tolerance = 65;

	static {
		// Tables built here are never referenced.
		int[] angles = {26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8, 4, 2, 1, 0, 0, 0};
		int[] lengths = {0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835, 454261, 499687,
				545113, 590539, 635965, 681391, 726817};
	}

	public static int sin(int angle) {
		int remainder = angle % 411776;
		// Adds one period when the remainder is negative, so -1 becomes 411775.
		int wrapped = remainder + ((remainder >> 31) & 411776);
		switch (wrapped / 102944) {
		case 0:
			return sinApprox(wrapped);
		case 1:
			return sinApprox(2 * 102944 - wrapped);
		case 2:
			return -sinApprox(wrapped - 2 * 102944);
		default:
			return -sinApprox(4 * 102944 - wrapped);
		}
	}

	public static int multiply(int a, int b) {
		// The long product avoids overflow: 1.5 times 2.0 (98304 and 131072) gives 196608.
		return (int) (((long) a * (long) b) >> 16);
	}

	public static int cos(int angle) {
		return sin(102944 - angle);
	}

	public static int divide(int numerator, int denominator) {
		return (int) ((((long) numerator << 32) / (long) denominator) >> 16);
	}

	public static int sqrt(int value) {
		if (value <= 0) {
			return 0;
		} else {
			int result = 0;
			int bit = 32768;
			int shift = 15;

			while (true) {
				// Tries each result bit from 2^15 down. (2r+b)<<shift is the growth from r squared
				// to (r+b) squared, so the result is the floor square root of the raw int; for
				// example, 99 gives 9.
				int trial = result + result + bit << shift;
				if (value >= trial) {
					result += bit;
					value -= trial;
				}

				bit >>= 1;
				if (shift == 0) {
					return result;
				}
				--shift;
			}
		}
	}

	public static int atan2(int y, int x) {
		int angle;
		// Zero y gives 0 or a half turn. An x within tolerance of zero is treated as vertical,
		// which keeps y/x from blowing up.
		if (y == 0) {
			angle = x >= 0 ? 0 : 2 * 102944;
		} else if (x >= -tolerance && x <= tolerance) {
			angle = y > 0 ? 102944 : -102944;
		} else {
			int ratio = abs(divide(y, x));
			if (abs(ratio) <= 65536) {
				// For ratio 1.0, with y and x both 65536, this gives 51472, an eighth of a turn.
				angle = atanApprox(ratio);
			} else if (ratio < 0) {
				angle = -102944 - atanApprox(divide(65536, ratio));
			} else {
				angle = 102944 - atanApprox(divide(65536, ratio));
			}

			if (x > 0) {
				if (y <= 0) {
					angle = -angle;
				}
			} else if (y > 0) {
				angle = 2 * 102944 - angle;
			} else {
				angle -= 2 * 102944;
			}
		}

		return angle;
	}

	private static int abs(int value) {
		int sign = value >> 31;
		return (value ^ sign) - sign;
	}

	public static int length(int x, int y) {
		// Runs the same bit search on the long sum of squares, so 16.16 inputs give a 16.16
		// length: (3.0, 4.0) gives 5.0.
		long squared = (long) x * (long) x + (long) y * (long) y;
		if (squared <= 0L) {
			return 0;
		} else {
			int result = 0;
			int bit = 1073741824;
			int shift = 30;

			while (true) {
				long trial = ((long) result + (long) result + (long) bit) << shift;
				if (squared >= trial) {
					result += bit;
					squared -= trial;
				}

				bit >>= 1;
				if (shift == 0) {
					return result;
				}
				--shift;
			}
		}
	}

	private static int sinApprox(int angle) {
		if (angle == 102944) {
			return 65536;
		} else {
			int squared = (int) (((long) angle * (long) angle) >> 16);
			int cubic = (int) ((squared * (((squared * 499) >> 16) - 10890)) >> 16);
			return (int) (((long) angle * (long) (65536 + cubic)) >> 16);
		}
	}

	private static int atanApprox(int ratio) {
		int squared = multiply(ratio, ratio);
		return multiply(
				(multiply(
						(multiply((multiply((multiply(1365, squared) - 5579), squared) + 11805), squared) - 21646),
						squared) + 65527), ratio);
	}
}
