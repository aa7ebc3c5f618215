/*
 * Colours: the palettes of data 203, the offsets and colour counts of the six palettes of data 94,
 * and the two team colours of the match, which are taken anew when resetRequested is set.
 */
package unnamed;

final class Palette {
	static int[] table16;
	static byte[][] palettes = new byte[2][48];
	static int[] offsets = new int[6];
	static int[] colorCounts = new int[6];
	static boolean resetRequested;
	static int[] colours;

	static void release() {
		colours = null;
	}
}
