/*
 * Text layout and drawing on the screen context that createDefault makes. measure wraps a text at
 * a width and at a separator character; each element from 1 on holds the end of one line, and
 * element 0 the line count. Both measure and the draw calls use the font whose height was asked for
 * last.
 */
package unnamed;

final class Renderer {
	static GraphicsContext context;
	static Font font;
	private static char separator = '|';

	static GraphicsContext createDefault() {
		context = new GraphicsContext();
		return context;
	}

	static void measure(TextBuffer text, short[] lines, int width, short sep) {
		separator = (char) sep;
		char[] c = text.chars;
		int n = text.length();
		int count = 0;
		int start = 0;
		while (start < n && count < lines.length - 1) {
			int end = start;
			int lastSpace = -1;
			while (end < n && c[end] != separator && font.face.charsWidth(c, start, end + 1 - start) <= width) {
				if (c[end] == ' ') {
					lastSpace = end;
				}
				end++;
			}
			if (end < n && c[end] != separator) {
				// The line is full: break at its last space, or inside the word if it has none.
				if (lastSpace > start) {
					end = lastSpace;
				} else if (end == start) {
					end++;
				}
			}
			lines[++count] = (short) end;
			start = next(c, n, end);
		}
		lines[0] = (short) count;
	}

	/**
	 * Draws count lines from line first (1-based), one font height apart from y down.
	 */
	static void drawEntries(TextBuffer text, short[] lines, int first, int count, int x, int y, int anchor) {
		int height = font.face.getHeight();
		int start = first == 1 ? 0 : next(text.chars, text.length(), lines[first - 1]);
		for (int i = first; i < first + count; i++) {
			font.drawText(text, start, lines[i] - start, x, y, anchor);
			y += height;
			start = next(text.chars, text.length(), lines[i]);
		}
	}

	static void drawText(TextBuffer text, int x, int y) {
		font.drawText(text, 0, text.length(), x, y, 20);
	}

	// A line that ends at a separator or a space continues after it.
	private static int next(char[] c, int n, int end) {
		return end < n && (c[end] == separator || c[end] == ' ') ? end + 1 : end;
	}
}
