/*
 * The screen rectangle, the backlight, and the match screen's drawing buffers: the scoreboard
 * layer and the context that draws on it, the cached scoreboard text and the two team marker tiles.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class ScreenInfo {
	static Rect current;
	static Bitmap layer;
	static GraphicsContext graphics;
	static TextBuffer cache;
	static Bitmap[] tiles;

	/**
	 * Keeps the backlight on while GameSession bit 0x20000 is set, and lets it go otherwise.
	 */
	static void applyBacklight() {
		Display.getDisplay(BaseMIDlet.engine).flashBacklight(GameSession.hasFlag(0x20000) ? Integer.MAX_VALUE : 0);
	}

	static void releaseLayers() {
		layer = null;
	}

	static void releaseCache() {
		cache = null;
	}

	static void releaseGraphics() {
		graphics = null;
	}

	static void releaseTiles() {
		tiles = null;
	}
}
