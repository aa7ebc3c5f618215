/*
 * The two soft-key label slots at the bottom corners: the text id each shows (-1 for none), their
 * rectangles, the font and the row height. InputHandler.loadResources builds them.
 */
package unnamed;

final class PlayerSlots {
	static int[] slotIds;
	static Rect[] slotRects;
	static Rect[] benchRects;
	static Font slotFont;
	static int slotRowHeight;

	static boolean hasSlots() {
		return slotIds != null;
	}

	static void resetSlots() {
		slotIds[0] = -1;
		slotIds[1] = -1;
	}
}
