/*
 * Loads and drops the text banks of the long screens (help, about, credits), and turns ARGB pixels
 * into a Bitmap.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class Progress {
	static void begin(int bank) {
		ResourceLoader.readTexts(bank);
	}

	static void end(int bank) {
		ResourceLoader.dropTexts(bank);
	}

	/**
	 * Builds a w x h image from the ARGB pixels that start at offset in rgb.
	 */
	static Bitmap toBitmap(int[] rgb, int w, int h, int offset) {
		int[] pixels = rgb;
		if (offset != 0) {
			pixels = new int[w * h];
			System.arraycopy(rgb, offset, pixels, 0, pixels.length);
		}
		return new Bitmap(Image.createRGBImage(pixels, w, h, true));
	}
}
