/*
 * Player tables and the 147 animations of data 203.
 */
package unnamed;

final class PlayerData {
	static int[] table32;
	static int[] table33;
	static short[][] animations = new short[147][];
}
