/*
 * One player: his position (statCategory, an index into TeamRoster.positionNames), his index in
 * his own team's roster (teamSlot), ratings A to H from 0 to 9 and his name.
 */
package unnamed;

final class PlayerStats {
	int statCategory;
	int teamSlot;
	int ratingA;
	int ratingB;
	int ratingC;
	int ratingD;
	int ratingE;
	int ratingF;
	int ratingG;
	int ratingH;
	private TextBuffer name;

	PlayerStats(String name) {
		this.name = new TextBuffer(name);
	}

	final TextBuffer getName() {
		return name;
	}
}
