/*
 * The game's wrapper of an LCDUI Graphics. drawTo binds it to the graphics of the screen or of an
 * image; every call draws through lcdGraphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class GraphicsContext {
	Graphics lcdGraphics;

	final void drawTo(Graphics g) {
		lcdGraphics = g;
	}

	final void setClip(int x, int y, int w, int h) {
		lcdGraphics.setClip(x, y, w, h);
	}

	final void setColor(int rgb) {
		lcdGraphics.setColor(rgb);
	}

	final void fillRect(int x, int y, int w, int h) {
		lcdGraphics.fillRect(x, y, w, h);
	}

	final void drawRect(int x, int y, int w, int h) {
		lcdGraphics.drawRect(x, y, w, h);
	}

	final void drawLine(int x1, int y1, int x2, int y2) {
		lcdGraphics.drawLine(x1, y1, x2, y2);
	}

	final void drawImage(Bitmap b, int x, int y, int anchor) {
		lcdGraphics.drawImage(b.image, x, y, anchor);
	}

	final void drawRegion(Bitmap b, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		lcdGraphics.drawRegion(b.image, sx, sy, w, h, transform, x, y, anchor);
	}
}
