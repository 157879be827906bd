/*
 * Splits text into tokens separated by any run of characters from a delimiter set, so empty tokens
 * never appear.
 */
package net.brinevio.buka.game;

public class Tokenizer {

	private int position;
	private int length;
	private String delimiters;
	private String text;
	public Tokenizer(){}
	public Tokenizer(String text, String delimiters) {
		this.length = text.length();
		this.position = 0;
		this.text = text;
		this.delimiters = delimiters;
	}
	/**
	 * Returns null once only delimiters remain: for the text " a  b" with delimiters " ", the
	 * calls give "a", then "b", then null.
	 */
	public String nextToken() {
		while (position < this.length
				&& this.delimiters.indexOf(text.charAt(position)) >= 0) {
			position++;
		}

		if (position >= this.length) {
			return null;
		}

		int start = position;

		while (position < this.length
				&& this.delimiters.indexOf(text.charAt(position)) < 0) {
			position++;
		}
		return text.substring(start, position);

	}	
	/**
	 * Counts the tokens still ahead without moving position, so split can size its array before
	 * reading them.
	 */
	public int countTokens() {
		int count = 0;
		int tempPosition = this.position;

		while (tempPosition < this.length) {
			while (tempPosition < this.length
					&& this.delimiters.indexOf(text.charAt(tempPosition)) >= 0) {
				tempPosition++;
			}

			if (tempPosition >= this.length) {
				break;
			}

			while (tempPosition < this.length
					&& this.delimiters.indexOf(text.charAt(tempPosition)) < 0) {
				tempPosition++;
			}
			count++;
		}

		return count;
	}
	
}
