/*
 * Loads a translation table once from two parallel string-array assets, keys from "nls" and values
 * from "nls_" plus the device language, and translate returns the stored value or, with no table
 * or entry, the input itself.
 */
package mojo;

import net.brinevio.buka.game.HashMapTable;

final class Localizer {
	static String locale;
	private static HashMapTable strings;

	static String translate(String string) {
		String result;
		if (strings == null) {
			result = string;
		} else {
			Object translated = strings.get(string);
			result = translated == null ? string : (String) translated;
		}
		return result;
	}

	static void loadLocale() {
		locale = "en";
		String language = Platform.getLanguage();
		// On an English device nothing loads, strings stays null and translate returns its input.
		if (!locale.equals(language)) {
			DataReader defaults = Platform.loadAsset("nls");
			if (defaults != null) {
				DataReader translations = Platform.loadAsset("nls_" + language);
				if (translations != null) {
					String[] key = defaults.readStringArray();
					String[] value = translations.readStringArray();
					defaults.release();
					translations.release();
					// Mismatched lengths leave strings null and locale "en".
					if (key.length == value.length) {
						strings = new HashMapTable(key.length);
						for (int i = 0; i < key.length; i++)
							if (value[i] != null && value[i].length() > 0)
								strings.put(key[i], value[i]);
						locale = language;
					}
				}
			}
		}
	}
}
