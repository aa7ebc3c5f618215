/*
 * The MIDlet base and the game engine: engine is the running MIDlet. The first startApp creates
 * the Clock canvas, initializes it, makes it current and starts the frame loop; a later startApp
 * resumes. Each frame processes the key queue, runs InputHandler.updateTiming, renders and flushes,
 * then sleeps to a steady rate of about 14 frames a second. While paused the loop only sleeps. Frames,
 * pause and resume hold the engine's lock, so the canvas's show and hide calls, which come on the
 * device's event thread, never run inside a frame.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class BaseMIDlet extends MIDlet implements Runnable {
	private static final int FRAME_MILLIS = 70;
	public static BaseMIDlet engine;
	long startTime;
	boolean paused;
	private Clock clock;

	protected BaseMIDlet() {
		engine = this;
	}

	public static String readAttribute(String name) {
		return engine.getAppProperty(name);
	}

	protected void startApp() {
		if (clock != null) {
			resume();
			return;
		}
		startTime = System.currentTimeMillis();
		clock = new Clock();
		clock.initialize();
		Display.getDisplay(this).setCurrent(clock);
		new Thread(this).start();
	}

	protected void pauseApp() {
		pause();
	}

	protected void destroyApp(boolean unconditional) {
		clock = null;
	}

	/**
	 * Input pauses through InputHandler.pauseInput, which also stops the sound.
	 */
	final synchronized void pause() {
		if (!paused) {
			paused = true;
			InputHandler.pauseInput();
		}
	}

	final synchronized void resume() {
		if (paused) {
			paused = false;
			InputHandler.rebuildPanels();
		}
	}

	public final void run() {
		Clock c;
		while ((c = clock) != null) {
			long begin = System.currentTimeMillis();
			synchronized (this) {
				if (!paused) {
					c.processKeyEvents();
					InputHandler.updateTiming(Clock.now());
					c.renderFrame();
					c.flushGraphics();
				}
			}
			long rest = FRAME_MILLIS - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 1 ? rest : 1);
			} catch (InterruptedException ex) {
				return;
			}
		}
	}
}
