/*
 * Formation tables of data 203.
 */
package unnamed;

/**
 * Ten static int tables with no behaviour of their own; each stays null until assigned.
 */
final class Formations {
	static int[] table19;
	static int[] table20;
	static int[] table21;
	static int[] table22;
	static int[] table23;
	static int[] table27;
	static int[] table28;
	static int[] table29;
	static int[] table30;
	static int[] table31;
}
