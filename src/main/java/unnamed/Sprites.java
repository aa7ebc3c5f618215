/*
 * The match's marker images: the player marker (green, for GameStateManager.tintBitmap to colour
 * in a team's colour) and the ball.
 */
package unnamed;

final class Sprites {
	static Bitmap players;
	static Bitmap ball;

	static void load() {
		players = ResourceLoader.loadImage(133);
		ball = ResourceLoader.loadImage(134);
	}

	static void release() {
		players = null;
		ball = null;
	}
}
