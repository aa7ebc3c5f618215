/*
 * The game's core: it keeps the Clock canvas as display, records the screen size in
 * ScreenInfo.current before GameStateManager is first touched, and hands painting and keys to
 * InputHandler. init starts the game; tick runs after each load step and after images are dropped,
 * so the dropped memory is collected.
 */
package unnamed;

public final class GameCanvas {
	static Clock display;
	public static int subscriptionEnabled;

	GameCanvas(Clock clock) {
		display = clock;
		ScreenInfo.current = new Rect();
		ScreenInfo.current.set(0, 0, clock.getWidth(), clock.getHeight());
	}

	static void init() {
		InputHandler.rebuildPanels();
	}

	static void render(GraphicsContext g) {
		InputHandler.paint(g);
	}

	static void onKeyPress(int key) {
		InputHandler.pressKey(key);
	}

	static void onKeyRelease(int key) {
		InputHandler.releaseKey(key);
	}

	static void tick() {
		System.gc();
	}
}
