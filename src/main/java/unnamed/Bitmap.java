/*
 * An LCDUI image with the two calls the game makes on it: a drawing context for mutable images and
 * a read of its pixels.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Bitmap {
	Image image;

	Bitmap(Image image) {
		this.image = image;
	}

	final GraphicsContext getGraphics() {
		GraphicsContext g = new GraphicsContext();
		g.drawTo(image.getGraphics());
		return g;
	}

	/**
	 * Reads the w x h pixels at (x, y) into rgb, scan values a row.
	 */
	final void getRGB(int[] rgb, int scan, int x, int y, int w, int h) {
		image.getRGB(rgb, 0, scan, x, y, w, h);
	}
}
