package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.app.Headless;

/**
 * Test helper: starts MainMIDlet once in MicroEmulator's headless device (system class loader,
 * record stores in memory, the attributes of test.jad) and drives it with keys as a player would.
 */
final class Device {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

	static synchronized void start() throws Exception {
		if (GameCanvas.display == null) {
			final PrintStream err = System.err;
			System.setErr(new PrintStream(errors, true) {
				public void write(byte[] b, int off, int len) {
					super.write(b, off, len);
					err.write(b, off, len);
				}
			});
			String jad = Device.class.getResource("/test.jad").getFile();
			Headless.main(new String[] {"--resizableDevice", "240", "320", "--propertiesjad", jad, "--appclassloader", "system",
					"com.ea.game.MainMIDlet"});
			waitUntil("the canvas", () -> GameCanvas.display != null);
		}
	}

	/** What the game printed on System.err since it started. */
	static String errors() {
		return errors.toString();
	}

	interface Condition {
		boolean holds();
	}

	static void waitUntil(String what, Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what + " in state " + GameStateManager.state);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for a state and for its keys to count (the input snapshot starts after 2 frames).
	 */
	static void waitState(int state) throws InterruptedException {
		waitUntil("state " + state, () -> GameStateManager.state == state && GameStateManager.stateTimer > 4);
	}

	/** Reads a private int field of the game, for the screens that keep their place there. */
	static int field(Class owner, String name) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f.getInt(null);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	static void setField(Class owner, String name, boolean value) {
		try {
			java.lang.reflect.Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(null, value);
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	/** Moves a menu cursor to the top, then down to the index, and chooses. */
	static void choose(int index) throws InterruptedException {
		for (int i = 0; i < 8; i++) {
			key(UP);
		}
		for (int i = 0; i < index; i++) {
			key(DOWN);
		}
		key(SELECT);
	}

	/** Presses a key and waits for the state it leads to. */
	static void keyTo(int code, int state) throws InterruptedException {
		key(code);
		waitState(state);
	}

	static void key(int code) throws InterruptedException {
		GameCanvas.display.keyPressed(code);
		Thread.sleep(150);
		GameCanvas.display.keyReleased(code);
		Thread.sleep(150);
	}
}
