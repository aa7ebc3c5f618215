/*
 * The match screen's texts: refresh writes the quarter and clock into the scoreboard cache and the
 * last play, with its yards, into playLine.
 */
package unnamed;

final class MatchView {
	static TextBuffer playLine;

	static void refresh() {
		TextBuffer clock = ScreenInfo.cache;
		ResourceLoader.loadText(Match.phase >= 6 ? 158 : 159, clock);
		if (Match.phase < 6) {
			clock.append(Match.quarter);
			clock.appendString("  ");
			clock.append(Match.clock / 60);
			clock.appendString(Match.clock % 60 < 10 ? ":0" : ":");
			clock.append(Match.clock % 60);
		}
		if (Match.playText == 0) {
			playLine = null;
			return;
		}
		playLine = new TextBuffer(32);
		ResourceLoader.loadText(Match.focus == 0 && Match.playText < 153 || Match.focus == 1 && Match.playText >= 153
				? GameSession.userTeam.nameIndex : GameSession.opponentTeam.nameIndex, playLine);
		playLine.appendString(": ");
		ResourceLoader.loadTextInto(Match.playText, playLine);
		if (Match.playText == 150 || Match.playText == 152) {
			playLine.append(Match.gain);
		}
	}

	static void release() {
		playLine = null;
	}
}
