/*
 * Static helpers for decimal and hexadecimal text. The digit chars and the powers of ten are built
 * once when the class loads. A decimal parser reads Strings, and two appenders write into a
 * CharBuilder one char at a time. appendInt writes the most significant digit first using the
 * power table, and appendHex produces its digits by recursion on the negated value.
 */
package mojo;

public final class NumberUtil
{
    private static char[] DIGITS;
    private static int[] POWERS_INT;
    private static long[] POWERS_LONG;

    static {
        NumberUtil.DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
        // POWERS_INT runs from 1 to 10^9 and POWERS_LONG from 1 to 10^18, the largest powers of
        // ten that fit each type.
        NumberUtil.POWERS_INT = new int[10];
        NumberUtil.POWERS_LONG = new long[19];
        long power = 1L;
        for (int i = 0; i < 19; ++i) {
            NumberUtil.POWERS_LONG[i] = power;
            power *= 10L;
        }
        int intPower = 1;
        for (int j = 0; j < 10; ++j) {
            NumberUtil.POWERS_INT[j] = intPower;
            intPower *= 10;
        }
    }

    private NumberUtil() {
    }

    /**
     * Reads every char after an optional leading minus as a base-10 digit: "-42" accumulates 4,
     * then 42, and is negated to -42. An empty string throws from charAt(0).
     */
    public static long parseLong(final String s) {
        boolean negative = false;
        final int length = s.length();
        int i = 0;
        if (s.charAt(0) == '-') {
            s.charAt(1);
            i = 1;
            negative = true;
        }
        long value = 0L;
        while (i < length) {
            value = value * 10L + Character.digit(s.charAt(i), 10);
            ++i;
        }
        if (negative) {
            value = -value;
        }
        return value;
    }

    public static void appendInt(final CharBuilder charBuilder, int value) {
        if (value <= 0) {
            // MIN_VALUE has no positive counterpart, so it is written as a literal before any
            // negation.
            if (value == Integer.MIN_VALUE) {
                charBuilder.appendObject("-2147483648");
                return;
            }
            if (value == 0) {
                charBuilder.appendChar('0');
                return;
            }
            value = -value;
            charBuilder.appendChar('-');
        }
        int digit;
        // Counts digits by stopping at the first power above value: 345 passes 10 and 100 and
        // stops at digit 3, since 345 < 1000.
        for (digit = 1; digit < 10 && value >= NumberUtil.POWERS_INT[digit]; ++digit) {}
        while (--digit >= 0) {
            // For a positive value this equals value / power: 345 / 100 gives 3 and leaves 45,
            // then 4 and 5 follow.
            final int quotient = -(value / (-NumberUtil.POWERS_INT[digit]));
            value -= NumberUtil.POWERS_INT[digit] * quotient;
            charBuilder.appendChar(NumberUtil.DIGITS[quotient]);
        }
    }

    public static void appendHex(final CharBuilder charBuilder, int value, final int radix) {
        if (value < 0) {
            charBuilder.appendChar('-');
        }
        else {
            // Positive values are negated, so both signs reach appendHexDigits as non-positive
            // numbers.
            value = -value;
        }
        appendHexDigits(charBuilder, value, 16);
    }

    // Works on the negated value so that Integer.MIN_VALUE is handled.
    private static void appendHexDigits(final CharBuilder charBuilder, final int value, final int radix) {
        // Higher digits come first by recursing on the quotient. The remainder of a non-positive
        // value is non-positive, hence the minus when indexing DIGITS.
        if (value <= -radix) {
            appendHexDigits(charBuilder, value / radix, radix);
            charBuilder.appendChar(NumberUtil.DIGITS[-(value % radix)]);
            return;
        }
        charBuilder.appendChar(NumberUtil.DIGITS[-value]);
    }
}
