/*
 * Reads every locale font table, then makes the first one that matches Localizer.locale the static
 * active table used by getFont. A table that names no locales matches any locale, and if nothing
 * matches, the previous active table stays.
 */
package mojo;

public final class FontRegistry extends Section {
	private LocaleFontTable[] tables;
	private static LocaleFontTable activeTable;

	public static Font getFont(int code) {
		return activeTable.getFont(code);
	}

	@Override
	public final void load(DataReader in) {
		int count = in.readShort();
		tables = new LocaleFontTable[count];

		for (int i = 0; i < count; ++i) {
			LocaleFontTable table = new LocaleFontTable();
			table.load(in);
			tables[i] = table;
		}

		String locale = Localizer.locale;

		for (int i = 0; i < tables.length; ++i) {
			LocaleFontTable table = tables[i];
			if (table.supportsLocale(locale)) {
				activeTable = table;
				break;
			}
		}

	}
}
