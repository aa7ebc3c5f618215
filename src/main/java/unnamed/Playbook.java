/*
 * Who plays in each roster slot: for every team 48 slots of three bytes, the player (his index in
 * his owner's roster), the owner team, and the team's own player of that slot. Trades change the
 * first two, the depth chart moves whole slots. null until GameSession loads it; modified marks
 * edits that are not saved.
 */
package unnamed;

final class Playbook {
	static byte[] playTable;
	static boolean modified;
}
