/*
 * The settings table of data 203.
 */
package unnamed;

final class Settings {
	static int[] table15;
}
