/*
 * Loads all fonts from one asset, and measures and word-wraps text with them. load first creates
 * every font from its section code through SectionFactory, then reads each font's data in order,
 * so all codes come before all font data in the asset. The width helpers copy text into one static
 * CharBuilder. Each measurement therefore overwrites the last one, and the builder returned by
 * measureBuffer lasts only until the next call.
 */
package mojo;

public abstract class Font extends Section {
	private static Font[] fonts;
	private static final CharBuilder sharedBuffer = new CharBuilder(128);

	protected int spacing;

	public static Font get(int index) {
		return fonts[index];
	}

	static int findNewline(char[] chars, int offset, int end) {
		while (offset < end) {
			if (chars[offset] == 10) {
				return offset;
			}

			++offset;
		}

		return end;
	}

	/**
	 * Заполняет общий CharBuilder строкой и возвращает его.
	 */
	static CharBuilder measureBuffer(String text) {
		sharedBuffer.clear();
		sharedBuffer.appendObject(text);
		return sharedBuffer;
	}

	public static void load(String assetPath) {
		DataReader dataReader = Platform.loadAsset(assetPath);
		int fontCount = dataReader.readShort();
		fonts = new Font[fontCount];
		SectionFactory factory = SectionFactory.instance;
		for (int i = 0; i < fontCount; ++i) {
			int sectionCode = dataReader.readShort();
			fonts[i] = (Font) factory.createSection(sectionCode);
		}

		for (int i = 0; i < fontCount; ++i) {
			fonts[i].load(dataReader);
		}

		dataReader.release();
	}

	public abstract int getHeight();

	public int getWidth(String text) {
		return getBufferWidth(measureBuffer(text));
	}

	public int getSubstringWidth(String text, int start, int length) {
		sharedBuffer.clear();
		sharedBuffer.appendRange(text, start, start + length);
		return getBufferWidth(sharedBuffer);
	}

	public abstract int getCharsWidth(char[] text, int offset, int length);

	public final String wrap(int maxWidth, String text) {
		int textLength = text.length();
		int textOffset = 0;
		int lineWidth = 0;
		int pos = textOffset + 0;
		int limit = textOffset + textLength;
		CharBuilder builder = new CharBuilder(textLength);

		while (pos < limit) {
			char ch;
			int spacing;
			// Characters up to space count as whitespace. A whole run of them counts as one
			// spacing, and a newline is copied and resets the line.
			for (spacing = 0; pos < limit; ++pos) {
				ch = text.charAt(pos);
				if (ch > 32) {
					break;
				}

				spacing = this.spacing;
				if (ch == 10) {
					builder.appendChar('\n');
					spacing = 0;
					lineWidth = 0;
				}
			}

			if (pos >= limit) {
				break;
			}

			int wordStart = pos;
			boolean inWord;
			int scan;

			// A word runs on while characters are below U+0200 or in the listed set.
			for (scan = pos + 1; scan < limit; ++scan) {
				ch = text.charAt(scan);
				// A character at or above U+0200 that is outside the set therefore forms a
				// one-character word, while the listed marks join the character before them.
				inWord = ch > 32 && (ch < 512
						|| "\u30fd\u30fe\u30fc\u30a1\u30a3\u30a5\u30a7\u30a9\u30c3\u30e3\u30e5\u30e7\u30ee\u30f5\u30f6\u3041\u3043\u3045\u3047\u3049\u3063\u3083\u3085\u3087\u308e\u3095\u3096\u31f0\u31f1\u31f2\u31f3\u31f4\u31f5\u31f6\u31f7\u31f8\u31f9\u31fa\u31fb\u31fc\u31fd\u31fe\u31ff\u3005\u303b\u3002\u301c\u2014\u2026\u2025\u3033\u3034\u3035"
								.indexOf(ch) != -1);
				if (!inWord) {
					break;
				}
			}

			pos = scan;

			int wordWidth = getSubstringWidth(text, wordStart, pos - wordStart);
			// The fit test is strict. With maxWidth 100, spacing 5 and words of width 40, 40 and
			// 30, the second word brings the line to 85, and the third (which would reach 120)
			// starts a new line at 30.
			if (lineWidth + spacing + wordWidth < maxWidth) {
				if (spacing > 0) {
					builder.appendChar(' ');
				}

				lineWidth += spacing + wordWidth;
			} else {
				// A word wider than maxWidth on an empty line is kept whole and overflows.
				if (lineWidth > 0) {
					builder.appendChar('\n');
				}

				lineWidth = wordWidth;
			}

			builder.appendRange(text, wordStart, pos);
		}

		return builder.toString();
	}

	public abstract TextAppender createText();

	public int getBufferWidth(CharBuilder buffer) {
		return getCharsWidth(buffer.buffer, 0, buffer.length);
	}
}
