/*
 * The match's pitch: a field 100 yards long between two end zones, with a line every 10 yards.
 */
package unnamed;

final class Backdrop {
	static Bitmap pitch;
	private static int endZone;
	private static int yardWidth;

	static void build(int width, int height) {
		yardWidth = width * 10 / 120;
		endZone = (width - yardWidth * 10) / 2;
		pitch = ResourceLoader.createBitmap(width, height);
		GraphicsContext g = pitch.getGraphics();
		g.setColor(0x2e7d32);
		g.fillRect(0, 0, width, height);
		g.setColor(0x1b5e20);
		g.fillRect(0, 0, endZone, height);
		g.fillRect(width - endZone, 0, endZone, height);
		g.setColor(0xffffff);
		for (int yards = 0; yards <= 100; yards += 10) {
			g.drawLine(yardX(yards), 0, yardX(yards), height - 1);
		}
	}

	/**
	 * The x of a yard line counted from the left goal line.
	 */
	static int yardX(int yards) {
		return endZone + yards * yardWidth / 10;
	}

	static void release() {
		pitch = null;
	}
}
