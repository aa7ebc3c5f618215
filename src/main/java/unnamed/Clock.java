/*
 * A full-screen LCDUI canvas that turns platform key callbacks into bit masks through mapKey and a
 * 16-slot ring buffer of press and release events. processKeyEvents, run once per frame, folds the
 * masks and drains the queue into unnamed.GameCanvas.onKeyPress and onKeyRelease. renderFrame then
 * draws through unnamed.GameCanvas.render. initialize must run first, because renderFrame does
 * nothing while game is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class Clock extends GameCanvas {
	private static Clock instance = null;                    // instance reference
	private GraphicsContext canvas;                              // canvas graphics
	unnamed.GameCanvas game;
	private int[] keyTypes = new int[16];              // ring buffer: event types
	private int[] keyCodes = new int[16];              // ring buffer: key codes
	private long[] keyTimes = new long[16];               // ring buffer: timestamps
	private int queueTail = 0;                             // queue tail index
	private int queueHead = 0;                             // queue head index
	private static int pressedMask;                         // active key mask
	private static int pendingPressed;                      // pending press mask
	private static int repeatedMask;                        // repeated key mask
	private static int releasedMask;                        // released key mask
	private static int suppressTicks;                      // input suppression
	private Graphics graphics;                            // LCDUI graphics
	private boolean initialized = false;                             // init guard

	/**
	 * Milliseconds since BaseMIDlet.engine.startTime; key events are stamped on the same scale.
	 */
	public static long now() {
		return System.currentTimeMillis() - BaseMIDlet.engine.startTime;
	}

	Clock() {
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();
		// resetKeys reaches the queue through this static reference, so a Clock must exist before
		// it is called.
		instance = this;
	}

	final void processKeyEvents() {
		if (suppressTicks > 0) {
			suppressTicks--;
		}
		// A key pressed and released between frames is in both pendingPressed and releasedMask. It
		// is set in pressedMask now, kept in releasedMask, and cleared from pressedMask on the
		// next call, so it shows as pressed for exactly one frame.
		pressedMask = (pressedMask & ~releasedMask) | pendingPressed;
		releasedMask &= pendingPressed;
		pendingPressed = 0;
		repeatedMask = 0;
		while (queueTail != queueHead) {
			int type = keyTypes[queueHead];
			int value = type == 3 || type == 4 ? keyCodes[queueHead] : mapKey(keyCodes[queueHead]);
			if (++queueHead == 16) {
				queueHead = 0;
			}
			if (type == 1) {
				unnamed.GameCanvas.onKeyPress(value);
			}
			if (type == 2) {
				unnamed.GameCanvas.onKeyRelease(value);
			}
		}
	}

	/**
	 * Each key maps to one bit. Digits shift 0x80 by their value, so '0' gives 0x80 and '9' gives
	 * 0x10000, and unknown codes give 0.
	 */
	private static int mapKey(int code) {
		if (code == -1) {
			return 1; // UP
		}
		if (code == -2) {
			return 0x2; // DOWN
		}
		if (code == -3) {
			return 0x4; // LEFT
		}
		if (code == -4) {
			return 0x8; // RIGHT
		}
		if (code == -5) {
			return 0x10; // SELECT
		}
		if (code == -6) {
			return 0x20; // LSK
		}
		if (code == -8) {
			return 0x80000;
		}
		if (code == -7) {
			return 0x40; // RSK
		}
		if (code >= 0x30 && code <= 0x39) {
			return 0x80 << code - 48;
		}               // digits 0-9
		if (code == 0x2a) {
			return 0x20000; // * key
		}
		if (code == 0x23) {
			return 0x40000;
		} // # key
		return 0;
	}

	public static void resetKeys() {
		suppressTicks = 0;
		pressedMask = 0;
		pendingPressed = 0;
		repeatedMask = 0;
		releasedMask = 0;
		// Setting the tail to the head empties the queue without clearing the arrays.
		instance.queueTail = instance.queueHead;
	}

	protected final void keyPressed(int code) {
		if (suppressTicks > 0) {
			return;
		}
		queueEvent(1, code, System.currentTimeMillis() - BaseMIDlet.engine.startTime);
		pendingPressed |= mapKey(code);
	}

	protected final void keyReleased(int code) {
		if (suppressTicks > 0) {
			return;
		}
		releasedMask |= mapKey(code);
		queueEvent(2, code, System.currentTimeMillis() - BaseMIDlet.engine.startTime);
	}

	protected final void keyRepeated(int code) {
		if (suppressTicks > 0) {
			return;
		}
		repeatedMask |= mapKey(code);
	}

	private void queueEvent(int type, int code, long time) {
		keyTypes[queueTail] = type;
		keyCodes[queueTail] = code;
		keyTimes[queueTail] = time;
		if (++queueTail == 16) {
			queueTail = 0;
		} // wrap
		// One slot stays free so that tail == head means empty. When a write fills it, the head
		// advances and drops the oldest event, so at most 15 events wait.
		if (queueTail == queueHead) {
			if (++queueHead == 16) {
				queueHead = 0;
			}
		} // overwrite oldest
	}

	final void renderFrame() {
		if (game == null) {
			return;
		}
		if (!isShown()) {
			BaseMIDlet.engine.pause();
			BaseMIDlet.engine.resume();
		}
		if (BaseMIDlet.engine.paused) { // Game engine paused
			return;
		}
		// Binds the wrapper to this canvas's graphics and resets its clip to the whole screen each
		// frame. Exceptions from render are swallowed, so a failed frame is left as drawn.
		canvas.drawTo(graphics);
		canvas.setClip(0, 0, getWidth(), getHeight());
		try {
			unnamed.GameCanvas.render(canvas);
		} catch (Exception ex) {
		}
	}

	final void initialize() {
		// The guard makes repeated calls create the GameCanvas and the default graphics only once.
		if (initialized) {
			return;
		}
		game = new unnamed.GameCanvas(this);
		unnamed.GameCanvas.init();
		canvas = Renderer.createDefault();
		initialized = true;
	}

	protected final void hideNotify() {
		// Storage is flushed before the engine pauses whenever the canvas is hidden.
		Storage.instance().flush();
		BaseMIDlet.engine.pause();
	}

	protected final void showNotify() {
		BaseMIDlet.engine.resume();
	}

	/**
	 * A screen wider than high shows InputHandler's portrait-only notice until it turns back.
	 */
	protected final void sizeChanged(int w, int h) {
		InputHandler.landscapeMode = w > h;
	}
}
