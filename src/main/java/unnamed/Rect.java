/*
 * A screen rectangle. set and setTo keep right and bottom (both exclusive) in step with the
 * position and size. save and restore keep a graphics clip in the rectangle, and setClipFrame clips
 * to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class Rect {
	int left;
	int top;
	int width;
	int height;
	int right;
	int bottom;

	final void set(int x, int y, int w, int h) {
		left = x;
		top = y;
		width = w;
		height = h;
		right = x + w;
		bottom = y + h;
	}

	final void setTo(Rect r) {
		set(r.left, r.top, r.width, r.height);
	}

	final void save(GraphicsContext g) {
		Graphics lg = g.lcdGraphics;
		set(lg.getClipX(), lg.getClipY(), lg.getClipWidth(), lg.getClipHeight());
	}

	final void restore(GraphicsContext g) {
		setClipFrame(g);
	}

	final void setClipFrame(GraphicsContext g) {
		g.setClip(left, top, width, height);
	}
}
