/*
 * The match's sound cue: queue[1] is the sound to play next (-1 for none) and queue[0] the last one
 * played. bottomInset is the height kept free under the menus.
 */
package unnamed;

final class AudioQueue {
	static int[] queue = {-1, -1};
	static int bottomInset;
}
