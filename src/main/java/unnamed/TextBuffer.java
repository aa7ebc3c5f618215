/*
 * A growable character buffer that the text calls share, so that drawing does not build Strings.
 * append writes an integer's decimal digits; appendString writes a String.
 */
package unnamed;

final class TextBuffer {
	char[] chars;
	private int length;

	TextBuffer(int capacity) {
		chars = new char[capacity];
	}

	TextBuffer(String text) {
		this(text.length());
		appendString(text);
	}

	final int length() {
		return length;
	}

	final void setLength(int n) {
		length = n;
	}

	final void append(int value) {
		appendString(String.valueOf(value));
	}

	final void appendString(String text) {
		int n = text.length();
		if (length + n > chars.length) {
			char[] grown = new char[(length + n) * 2];
			System.arraycopy(chars, 0, grown, 0, length);
			chars = grown;
		}
		text.getChars(0, n, chars, length);
		length += n;
	}

	public final String toString() {
		return new String(chars, 0, length);
	}
}
