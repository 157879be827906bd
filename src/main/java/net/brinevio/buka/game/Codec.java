/*
 * Stateless text helpers: two decoders for the one-to-three-byte UTF-8 forms that map to a single
 * char, hex encoding, literal substring replacement, a blank test and character-set splitting.
 * decodeUtf8String sizes its result with a counting pass and then decodes in a second, validating
 * pass. decodeUtf8ToChars writes into an array the caller supplies. split delegates to Tokenizer.
 */
package net.brinevio.buka.game;

import mojo.CharBuilder;

public final class Codec {
	
	/**
	 * There are thirty-six entries, but toHex masks every index with 0xf, so it only uses '0' to
	 * 'f'.
	 */
	private static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
		'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
		'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
	};

	public static int decodeUtf8ToChars(char[] dest, int dstStart, byte[] src, int srcStart,
								 	int srcEnd) {
		int i = srcStart;
		int c0, c1, c2;
		int out = dstStart;

		while (i < srcEnd) {
			// Masking with 0xFF makes the lead byte 0..255 so its high nibble selects the sequence
			// length; lead bytes whose nibble is 8 to B or F match no case and emit no char.
			c0 = src[i++] & 0xFF;
			switch (c0 >> 4) {
				case 0x00: case 0x01: case 0x02: case 0x03: case 0x04:
				case 0x05: case 0x06: case 0x07:
					dest[out++] = (char)c0;
					break;
				case 0x0C: case 0x0D:
					// 110x xxxx 10xx xxxx
					c1 = src[i++];
					// Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
					dest[out++] = (char)(((c0 & 0x1F) << 6) | (c1 & 0x3F));
					break;
				case 0x0E:
					// 1110 xxxx 10xx xxxx 10xx xxxx
					c1 = src[i++];
					c2 = src[i++];
					dest[out++] = (char)(((c0 & 0x0F) << 12) | ((c1 & 0x3F) << 6) | ((c2 & 0x3F) << 0));
					break;
			}
		}

		return out ;
	}

	public static String replaceAll(String string, String toReplace, String replacement) {

		int start = string.indexOf(toReplace, 0);

		if (start == -1) {
			return string;
		}

		int length = toReplace.length();
		CharBuilder buffer = new CharBuilder(string.length());
		int copyOffset = 0;

		while (start != -1) {
			buffer.appendRange(string, copyOffset, start);
			buffer.appendObject(replacement);
			// Searching resumes after the match, so replaced text is never rescanned: replacing
			// "aa" in "aaa" with "b" gives "ba".
			copyOffset = start + length;
			start = string.indexOf(toReplace, copyOffset);
		}

		int stringLength = string.length();
		if (copyOffset < stringLength) {
			buffer.appendRange(string, copyOffset, stringLength);
		}

		return buffer.toString();
	}

	public static String toHex(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			int d = data[i];
			chars[i * 2 + 0] = HEX_DIGITS[(d >> 4) & 0xf];
			chars[i * 2 + 1] = HEX_DIGITS[d & 0xf];
		}
		return new String(chars);
	}

	public static String decodeUtf8String(byte[] src, int srcStart, int srcLength) {

		// decoding covers srcLength bytes from srcStart
		int end = srcStart + srcLength;
		int i = srcStart;

		int numChars = 0;

		// In this counting pass each lead byte counts as one char and skips its expected
		// continuation bytes, so the array is exactly sized for valid input; malformed input is
		// caught by the second pass.
		while (i < end) {
			++numChars;
			int c0 = src[i++] & 0xFF;
			switch (c0 >> 4) {
				default: break;
				case 0x0C: case 0x0D:
					i += 1;
					break;
				case 0x0E:
					i += 2;
					break;
			}
		}

		char[] result = new char[numChars];
		int out = 0;
		i = srcStart;

		int c0, c1, c2;

		while (i < end) {
			c0 = src[i++] & 0xFF;
			switch (c0 >> 4) {
				case 0x00: case 0x01: case 0x02: case 0x03: case 0x04:
				case 0x05: case 0x06: case 0x07:
					result[out++] = (char) c0;
					break;
				case 0x0C: case 0x0D:
					// 110x xxxx 10xx xxxx
					if (i + 1 > end) return null;
					c1 = src[i++];
					if ((c1 & 0xC0) != 0x80) return null;
					result[out++] = (char)(((c0 & 0x1F) << 6) | (c1 & 0x3F));
					break;
				case 0x0E:
					// 1110 xxxx 10xx xxxx 10xx xxxx
					if (i + 2 > end) return null;
					c1 = src[i++];
					c2 = src[i++];
					if ((c1 & 0xC0) != 0x80) return null;
					if ((c2 & 0xC0) != 0x80) return null;
					result[out++] = (char)(((c0 & 0x0F) << 12) | ((c1 & 0x3F) << 6) | ((c2 & 0x3F) << 0));
					break;
				// Lead bytes 0x80..0xBF and 0xF0..0xFF are rejected, so four-byte sequences also
				// yield null.
				default:
					return null;
			}
		}

		return new String(result );
	}

	public static boolean isBlank(String value) {
		if (value != null) {
			for (int i = 0, e = value.length(); i != e; ++i) {
				if (value.charAt(i) > 0x20) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * separator is a set of single chars, not a substring, and empty tokens are dropped:
	 * split(",;", "a,;b") gives {"a", "b"}.
	 */
	public static String[] split(String separator, String string) {
		Tokenizer tokens = new Tokenizer(string, separator);
		String[] result = new String[tokens.countTokens()];
		for (int i = 0; i < result.length; ++i) {
			result[i] = tokens.nextToken();
		}
		return result;
	}
}
