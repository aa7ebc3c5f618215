/*
 * The match, computed play by play from the two teams' ratings (0 passing, 1 rushing, 2 defense,
 * 3 kicking) and random numbers. Scores and possession (focus) are counted from the user's side:
 * index 0 the user's team, 1 the opponent. phase 0 waits for the snap, 1 runs a play (busy while
 * its animation shows), 6 shows the final score and 7 ends the match. Tables 2 and 3 of data 203
 * hold the yards of run and pass plays.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class Match {
	static int[] runYards;
	static int[] passYards;
	static int[] table4;
	static int[] table5;
	static int[] table6;
	static int[] table7;
	static int[] table8;
	static int[] table10;
	static int[] table11;
	static int[] table12;
	static int[] table13;
	static int[] table14;
	static int phase;
	static boolean busy;
	/** Frames to hold before the next snap, after a skipped play or a pause. */
	static int resumeState;
	/** The final score may be left with a key. */
	static boolean inputPending;
	/** The pause after a play has to start. */
	static boolean pausePending;
	/** The side that has the ball. */
	static int focus;
	static int[] score = new int[2];
	static int quarter;
	/** Seconds left in the quarter. */
	static int clock;
	/** The ball's place, in yards from the goal line of the side that has it. */
	static int yardLine;
	static int down;
	static int toGo;
	/** The running play: its text id, its yards and whether it scores or turns the ball over. */
	static int playText;
	static int gain;
	private static int receivingSide;
	private static int seed = (int) System.currentTimeMillis();

	static int nextRandom() {
		seed = seed * 1103515245 + 12345;
		return seed >>> 16 & 0x7fff;
	}

	/**
	 * A number from lo up to, but not including, hi.
	 */
	static int random(int lo, int hi) {
		return lo + nextRandom() % (hi - lo);
	}

	/**
	 * Whether the user's team is at home in this week of the season.
	 */
	static boolean isHomeFirst() {
		return (GameSession.currentWeek & 1) == 0;
	}

	static void vibrate() {
		if (GameSession.hasFlag(8)) {
			Display.getDisplay(BaseMIDlet.engine).vibrate(300);
		}
	}

	/**
	 * Sets up the kick-off: the side that the coin toss made receive (GameSession.homeTeamFlag 1:
	 * the user's) gets the ball at its 25. keepScore carries the score over.
	 */
	static void init(boolean keepScore) {
		if (!keepScore) {
			score[0] = 0;
			score[1] = 0;
		}
		quarter = 1;
		clock = quarterSeconds();
		receivingSide = GameSession.homeTeamFlag == 1 ? 0 : 1;
		changeSides(receivingSide, 25);
		phase = 0;
		busy = false;
		playText = 0;
		resumeState = 0;
		pausePending = true;
		inputPending = false;
	}

	private static int quarterSeconds() {
		return 120 + 60 * GameSession.quarterLength;
	}

	private static void changeSides(int side, int line) {
		focus = side;
		yardLine = line;
		down = 1;
		toGo = 10;
	}

	static Team team(int side) {
		return TeamRoster.teams[side == 0 ? GameSession.homeIndex : GameSession.awayIndex];
	}

	/**
	 * Chooses and computes the next play; its animation runs until endAnimation.
	 */
	static void startPlay() {
		Team offense = team(focus);
		Team defense = team(1 - focus);
		if (down == 4 && yardLine >= 60) {
			playText = random(0, 10) < 5 + offense.ratings[3] ? 154 : 155;
			gain = 0;
		} else if (down == 4) {
			playText = 156;
			gain = Math.min(35 + random(0, 15), 100 - yardLine - 10);
		} else if (random(0, 50) < 2 + defense.ratings[2] * 2 / 3) {
			playText = 157;
			gain = 0;
		} else {
			boolean pass = random(0, 2) == 0;
			int[] yards = pass ? passYards : runYards;
			int edge = 2 * ((pass ? offense.ratings[0] : offense.ratings[1]) - defense.ratings[2]);
			gain = yards[random(0, yards.length)] + edge;
			playText = pass ? (gain <= 0 ? 151 : 152) : 150;
			if (pass && gain <= 0) {
				gain = 0;
			}
			if (yardLine + gain >= 100) {
				gain = 100 - yardLine;
				playText = 153;
			}
		}
		busy = true;
		phase = 1;
	}

	/**
	 * Ends the running play's animation and applies its result: scores, downs, turnovers and the
	 * clock; after the fourth quarter a tied game gets a deciding field goal, and phase 6 follows.
	 */
	static void endAnimation() {
		busy = false;
		phase = 0;
		pausePending = true;
		switch (playText) {
			case 153:
				score[focus] += 7;
				AudioQueue.queue[1] = 110;
				vibrate();
				changeSides(1 - focus, 25);
				break;
			case 154:
				score[focus] += 3;
				changeSides(1 - focus, 25);
				break;
			case 155:
			case 157:
				changeSides(1 - focus, 100 - yardLine);
				break;
			case 156:
				changeSides(1 - focus, 100 - yardLine - gain);
				break;
			default:
				yardLine += gain;
				toGo -= gain;
				if (toGo <= 0) {
					down = 1;
					toGo = 10;
				} else if (++down > 4) {
					changeSides(1 - focus, 100 - yardLine);
				}
				break;
		}
		clock -= random(20, 41);
		if (clock > 0) {
			return;
		}
		if (quarter < 4) {
			quarter++;
			clock = quarterSeconds();
			if (quarter == 3) {
				changeSides(1 - receivingSide, 25);
			}
			return;
		}
		clock = 0;
		if (score[0] == score[1]) {
			playText = 154;
			focus = random(0, 2);
			score[1 - focus] += 3;
		}
		phase = 6;
		inputPending = true;
	}

	static void release() {
		busy = false;
		playText = 0;
	}
}
