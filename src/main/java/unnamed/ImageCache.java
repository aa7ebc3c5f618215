/*
 * The two team logos of the match's scoreboard.
 */
package unnamed;

final class ImageCache {
	static Bitmap[] logos;

	static void release() {
		logos = null;
	}
}
