/*
 * Maps font keys to indices in Font's loaded list for a set of locale names. Data is read as the
 * name array, then a short count, then that many (font index, key) short pairs. getFont returns
 * the font for the first pair whose key matches, or null if none does.
 */
package mojo;

public final class LocaleFontTable extends Section {
	private String[] names;
	private int[] fontIds;
	private int[] keys;

	public final Font getFont(int key) {
		int count = fontIds.length;

		for (int i = 0; i < count; ++i) {
			if (keys[i] == key) {
				return Font.get(fontIds[i]);
			}
		}

		return null;
	}

	@Override
	public final void load(DataReader in) {
		names = in.readStringArray();
		int fontCount = in.readShort();
		fontIds = new int[fontCount];
		keys = new int[fontCount];

		for (int i = 0; i < fontCount; ++i) {
			fontIds[i] = in.readShort();
			keys[i] = in.readShort();
		}
	}

	public final boolean supportsLocale(String locale) {
		int count = names.length;
		if (count == 0) {
			return true;
		} else {
			for (int i = 0; i < count; ++i) {
				if (locale.equals(names[i])) {
					return true;
				}
			}

			return false;
		}
	}
}
