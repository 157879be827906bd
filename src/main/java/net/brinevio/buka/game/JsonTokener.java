/*
 * Parses one lenient JSON value from a string by moving a single index forward through it. Strings
 * become String, objects HashMapTable, arrays ObjectList, true and false become Boolean, and
 * numbers become Integer, Long or Double. Any other bare token is returned as its text, and null
 * returns Java null. nextClean skips blanks and comments, nextChar yields '\0' at the end, and
 * back steps the index back one character so a lookahead can be returned to the input.
 */
package net.brinevio.buka.game;

import mojo.CharBuilder;
import mojo.NumberUtil;

final class JsonTokener {
	private int index;
	private String text;
	/**
	 * One shared instance is returned for every empty array.
	 */
	private static final ObjectList emptyArray;

	public JsonTokener(String json) {
		this.index = 0;
		this.text = json;
	}

	/**
	 * Requires index + count to be below the text length, otherwise it throws without moving the
	 * index.
	 */
	private String nextChars(int count) throws JsonException {
		int start = this.index;
		int stopIndex = this.index + count;
		if (stopIndex >= this.text.length()) {
			throw new JsonException(syntaxError("Substring bounds error"));
		}
		this.index += count;
		return this.text.substring(start, stopIndex);
	}

	private String syntaxError(String message) {
		CharBuilder sb = new CharBuilder(message);
		sb.appendObject(" at character ");
		NumberUtil.appendInt(sb, this.index);
		sb.appendObject(" of ");
		sb.appendObject(this.text);
		return sb.toString();
	}

	/**
	 * Does nothing at index 0, so the index never goes negative.
	 */
	private void back() {
		if (this.index > 0)
			--this.index;
	}

	/**
	 * At the end of the text it returns '\0' and does not move the index; callers use '\0' as the
	 * end marker.
	 */
	private char nextChar() {
		char c;
		if (this.index < this.text.length()) {
			c = this.text.charAt(this.index);
			this.index++;
		} else {
			c = '\000';
		}
		return c;
	}

	// Skips whitespace and /* */, // and # comments
	private char nextClean() throws JsonException {
		// Returns the first character above a space, or '\0' at the end. A '/' not followed by '/'
		// or '*' is stepped back over and returned as an ordinary character.
		while (true) {
			char c = nextChar();
			if (c == '/') {
				switch (nextChar()) {
				case '/':
					do {
						c = nextChar();
					} while ((c != '\r') && (c != '\n') && (c != 0));
					continue;
				case '*':
					while (true) {
						c = nextChar();
						if (c == 0)
							throw new JsonException(syntaxError("Unclosed comment."));
						if (c == '*') {
							if (nextChar() == '/')
								break;
							back();
						}
					}
					continue;
				default:
					back();
					return '/';
				}
			} else if (c == '#') {
				do {
					c = nextChar();
				} while ((c != '\r') && (c != '\n') && (c != 0));
			} else if ((c == 0) || (c > ' ')) {
				return c;
			}
		}
	}

	/**
	 * The first non-blank character chooses the kind: a quote for a string, '{' for an object, '['
	 * for an array, anything else for a bare token.
	 */
	public final Object nextValue() throws JsonException {
		char ch = nextClean();
		char c;
		switch (ch) {
		// Single or double quotes both work, and only the same quote ends the string. A raw line
		// break or the end of the input throws.
		case '"':
		case '\'':
			CharBuilder sb = new CharBuilder();
			while (true) {
				c = nextChar();
				switch (c) {
				case '\r':
				case '\n':
				case '\000':
					throw new JsonException(syntaxError("Unterminated string"));
				case '\\':
					c = nextChar();
					switch (c) {
					case 'x':
						sb.append((char)Integer.parseInt(nextChars(2), 16));
						break;
					case 'u':
						sb.append((char)Integer.parseInt(nextChars(4), 16));
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'n':
						sb.append('\n');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 't':
						sb.append('\t');
						break;
					default:
						sb.append(c);
					}
					break;
				default:
					if (c == ch) return sb.toString();
					sb.append(c);
				}
			}
		case '{':
			// Steps back so the '{' is read again and checked.
			back();
			HashMapTable jsonObject = new HashMapTable();
			if (nextClean() != '{') {
				throw new JsonException(syntaxError("A JSONObject text must begin with '{'"));
			}
			while (true) {
				c = nextClean();
				switch (c) {
				case '\000':
					throw new JsonException(syntaxError("A JSONObject text must end with '}'"));
				case '}':
					return jsonObject;
				default:
					back();
					// The key is any value turned into a string, so unquoted keys such as {a:1}
					// work.
					String key = nextValue().toString();
					c = nextClean();
					// ':', '=' and '=>' all separate a key from its value.
					if (c == '=') {
						if (nextChar() != '>')
							back();
					}
					else if (c != ':') {
						throw new JsonException(syntaxError("Expected a ':' after a key"));
					}

					jsonObject.put(key, nextValue());
					c = nextClean();
					switch (c) {
					case ',':
					case ';':
						// ';' works like ',', and a separator just before '}' is accepted, so
						// {"a":1,} parses.
						if (nextClean() != '}')
							back();
						else
							return jsonObject;
						break;
					case '}':
						return jsonObject;
					default:
						throw new JsonException(syntaxError("Expected a ',' or '}'"));
					}
				}
			}
		case '[':
			back();
			ObjectList jsonArray = new ObjectList();
			if (nextClean() != '[') {
				throw new JsonException(syntaxError("A JSONArray text must start with '['"));
			}
			if (nextClean() == ']') {
				return emptyArray;
			}
			back();
			while (true) {
				// A comma with no value in front of it stores null, so "[,1]" gives null then 1.
				if (nextClean() == ',') {
					back();
					jsonArray.add(null);
				} else {
					back();
					jsonArray.add(nextValue());
				}
				c = nextClean();
				switch (c) {
				case ',':
				case ';':
					if (nextClean() != ']') {
						back();
					}
					else
						return jsonArray;
					break;
				case ']':
					return jsonArray;
				default:
					throw new JsonException(syntaxError("Expected a ',' or ']'"));
				}
			}
		}

		CharBuilder sb = new CharBuilder();
		// A bare token ends at a control character, at the end of the input, or at any of the
		// listed delimiters.
		for (c = ch; (c >= ' ') && (",:]}/\\\"[{;=#".indexOf(c) < 0); c = nextChar()) {
			sb.append(c);
		}
		// Returns the delimiter to the input so the enclosing object or array can read it.
		back();

		String string = sb.toString().trim();
		if (string.equals("")) {
			throw new JsonException(syntaxError("Missing value."));
		}
		// true, false and null match in any case, so TRUE gives Boolean.TRUE.
		if (string.equalsIgnoreCase("true"))
			return Boolean.TRUE;
		if (string.equalsIgnoreCase("false"))
			return Boolean.FALSE;
		if (string.equalsIgnoreCase("null"))
			return null;
		// Only tokens that start with a digit, '.', '-' or '+' are parsed as numbers; a token like
		// abc is returned as a String.
		if (((ch >= '0') && (ch <= '9')) || (ch == '.') || (ch == '-') || (ch == '+')) {
			// A fraction or an exponent makes a Double: "1.5" gives 1.5.
			if ((string.indexOf('.') >= 0) || (string.indexOf('e') >= 0) || (string.indexOf('E') >= 0))
				return Double.valueOf(string);
			// Values that fit an int become Integer, and larger ones become Long: 3000000000 gives
			// a Long.
			long longValue = NumberUtil.parseLong(string);
			return ((longValue > Integer.MAX_VALUE) || (longValue < Integer.MIN_VALUE)) ? (Object)new Long(longValue)
					: new Integer((int)longValue);
		}
		return string;
	}

	static {
		emptyArray = new ObjectList(0);
	}
}
