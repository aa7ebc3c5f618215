/*
 * A text font in one colour. Its data is a table of 4-byte entries (font id, LCDUI face, style,
 * size); the entry of the font's id chooses the device font that draws it, so text stays readable.
 * getHeight also makes the font the one that Renderer lays out and draws with. Text is drawn on
 * Renderer's screen context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Font {
	final javax.microedition.lcdui.Font face;
	private final int colour;

	Font(int id, int colour, byte[] data) {
		int i = 0;
		while (data[i] != id) {
			i += 4;
		}
		face = javax.microedition.lcdui.Font.getFont(data[i + 1] & 0xff, data[i + 2], data[i + 3]);
		this.colour = colour;
	}

	final int getHeight() {
		Renderer.font = this;
		return face.getHeight();
	}

	final int stringWidth(TextBuffer text) {
		return face.charsWidth(text.chars, 0, text.length());
	}

	final void drawText(TextBuffer text, int start, int len, int x, int y, int anchor) {
		Graphics g = Renderer.context.lcdGraphics;
		g.setFont(face);
		g.setColor(colour);
		g.drawChars(text.chars, start, len, x, y, anchor);
	}
}
