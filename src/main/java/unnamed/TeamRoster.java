/*
 * The league: 32 teams in 2 conferences of 4 divisions with 48 players each, read from data 204,
 * and the season. A division season (seasonMode 1) plays the three division rivals twice; a league
 * season (seasonMode 2) plays a round robin of the whole league. After the last regular week the top
 * two of each division reach the playoffs, where one game decides the season. rosters holds the two
 * teams on show (GameSession.loadMatchup fills it).
 */
package unnamed;

final class TeamRoster {
	static final int DIVISION_WEEKS = 6;
	static final int LEAGUE_WEEKS = 8;
	static Team[] teams;
	static int teamCount;
	static PlayerStats[][] rosters = new PlayerStats[2][48];
	static PlayerStats[][] players;
	static int[] positionNames = {200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217};
	static int[] teamColors;
	/** Every team, best first, as sortStandings leaves it. */
	static int[] standings;

	/**
	 * Reads the teams and players once; GameSession.initialize then reads their saved standings.
	 * The data is text: a line "positions" with the 48 slot positions, then for each team a line
	 * "team name-text colour conference division four-ratings" and 48 lines "ratingsAtoH name".
	 */
	static void initialize() {
		if (teams != null) {
			return;
		}
		String[] lines = split(new String(ResourceLoader.loadBytes(204, 0, 0)), '\n');
		String[] positions = split(lines[0], ' ');
		teamCount = (lines.length - 1) / 49;
		Team[] league = new Team[teamCount];
		players = new PlayerStats[teamCount][48];
		teamColors = new int[teamCount];
		standings = new int[teamCount];
		for (int t = 0; t < teamCount; t++) {
			String[] f = split(lines[1 + t * 49], ' ');
			Team team = league[t] = new Team();
			team.nameIndex = Integer.parseInt(f[1]);
			teamColors[t] = Integer.parseInt(f[2], 16);
			team.conference = Integer.parseInt(f[3]);
			team.division = Integer.parseInt(f[4]);
			for (int r = 0; r < 4; r++) {
				team.ratings[r] = Integer.parseInt(f[5 + r]);
			}
			for (int s = 0; s < 48; s++) {
				String line = lines[2 + t * 49 + s];
				PlayerStats p = players[t][s] = new PlayerStats(line.substring(9).trim());
				p.statCategory = Integer.parseInt(positions[1 + s]);
				p.teamSlot = s;
				p.ratingA = line.charAt(0) - '0';
				p.ratingB = line.charAt(1) - '0';
				p.ratingC = line.charAt(2) - '0';
				p.ratingD = line.charAt(3) - '0';
				p.ratingE = line.charAt(4) - '0';
				p.ratingF = line.charAt(5) - '0';
				p.ratingG = line.charAt(6) - '0';
				p.ratingH = line.charAt(7) - '0';
			}
			standings[t] = t;
		}
		teams = league;
	}

	private static String[] split(String text, char by) {
		java.util.Vector parts = new java.util.Vector();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == by) {
				String part = text.substring(start, i).trim();
				if (part.length() > 0) {
					parts.addElement(part);
				}
				start = i + 1;
			}
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * Exhibition: no season, and either side may be the user's.
	 */
	static void clearSelection() {
		GameSession.setFlag(256, true);
		GameSession.seasonMode = 0;
	}

	/**
	 * Takes the teams chosen on the team select screen; outside an exhibition a season mode
	 * starts a new season.
	 */
	static void commitSwap() {
		if (!GameSession.hasFlag(256) && GameSession.seasonMode > 0) {
			resetSeason();
		}
		GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
	}

	/**
	 * Play Now: two different teams at random, and a random kick-off.
	 */
	static void setupQuickGame() {
		GameSession.homeIndex = Match.random(0, teamCount);
		GameSession.awayIndex = (GameSession.homeIndex + Match.random(1, teamCount)) % teamCount;
		GameSession.focusSide = 1;
		GameSession.homeTeamFlag = Match.random(0, 2);
		GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
	}

	static void resetSeason() {
		for (int t = 0; t < teamCount; t++) {
			teams[t].wins = 0;
			teams[t].losses = 0;
			teams[t].tiebreak = 0;
		}
		GameSession.currentWeek = 0;
		GameSession.seasonGames = 0;
		GameSession.playoffGames = 0;
		GameSession.seasonWeek = (GameSession.seasonMode == 2 ? LEAGUE_WEEKS : DIVISION_WEEKS) - 1;
		GameSession.setFlag(32, false);
	}

	/**
	 * Writes the team's division opponents into GameSession.schedule, a week each: the division
	 * plays a round robin, once or twice.
	 */
	static void buildSchedule(int team, boolean twice) {
		for (int week = 0; week < (twice ? 6 : 3); week++) {
			GameSession.schedule[week] = rival(team, week);
		}
	}

	private static int rival(int team, int week) {
		int[] division = new int[4];
		int found = 0;
		int position = 0;
		for (int t = 0; t < teamCount; t++) {
			if (teams[t].conference == teams[team].conference && teams[t].division == teams[team].division) {
				if (t == team) {
					position = found;
				}
				division[found++] = t;
			}
		}
		return division[position ^ (week % 3 + 1)];
	}

	/**
	 * Writes one round of the league round robin (the round of the slots first to last, 16 games
	 * coded home << 8 | away) into GameSession.schedule and returns the team's opponent in it.
	 */
	static int pickOpponent(int first, int last, int team) {
		int round = first / 16;
		int opponent = -1;
		for (int game = 0; game < last - first; game++) {
			int home = game == 0 ? 0 : 1 + (game - 1 + round) % (teamCount - 1);
			int away = 1 + (teamCount - 2 - game + round) % (teamCount - 1);
			GameSession.schedule[first + game] = home << 8 | away;
			if (home == team) {
				opponent = away;
			} else if (away == team) {
				opponent = home;
			}
		}
		return opponent;
	}

	private static int opponentOf(int team, int week) {
		return GameSession.seasonMode == 2 ? pickOpponent(week << 4, (week << 4) + 16, team) : rival(team, week);
	}

	/**
	 * Sets the user's opponent of the week: the division rival or round robin opponent, or in the
	 * playoffs the best team of the other conference.
	 */
	static void prepareWeek() {
		if (GameSession.hasFlag(32)) {
			sortStandings();
			for (int i = teamCount - 1; i >= 0; i--) {
				if (teams[standings[i]].conference != GameSession.userTeam.conference) {
					GameSession.awayIndex = standings[i];
				}
			}
		} else {
			GameSession.awayIndex = opponentOf(GameSession.homeIndex, GameSession.currentWeek);
		}
		GameSession.focusSide = Match.isHomeFirst() ? 1 : 0;
		GameSession.loadMatchup(GameSession.homeIndex, GameSession.awayIndex);
	}

	/**
	 * Leaves the week's game unplayed: the season is saved as it stands, and the game is still to play.
	 */
	static void advanceWeek() {
		if (!GameSession.hasFlag(0x8000)) {
			return;
		}
		GameSession.saveSeason();
		GameSession.saveRosters();
	}

	/**
	 * Enters a result of the user's team against its opponent: in the records when it was played,
	 * and in the season, and sets GameSession.nextAction.
	 */
	static void recordGame(int own, int other, boolean played) {
		if (played) {
			GameSession.gamesPlayed++;
			if (own > other) {
				GameSession.gamesWon++;
			} else if (own == other) {
				GameSession.gamesTied++;
			}
			GameSession.pointsFor += own;
			GameSession.pointsAgainst += other;
		}
		if (!GameSession.hasFlag(0x8000)) {
			GameSession.nextAction = 0;
			return;
		}
		if (GameSession.hasFlag(32)) {
			GameSession.playoffGames++;
			GameSession.nextAction = own > other ? 4 : 2;
			return;
		}
		score(GameSession.homeIndex, GameSession.awayIndex, own, other);
		for (int t = 0; t < teamCount; t++) {
			int o = opponentOf(t, GameSession.currentWeek);
			if (o > t && t != GameSession.homeIndex && t != GameSession.awayIndex && o != GameSession.homeIndex && o != GameSession.awayIndex) {
				int[] result = simulate(t, o);
				score(t, o, result[0], result[1]);
			}
		}
		GameSession.seasonGames++;
		GameSession.currentWeek++;
		if (hasPlayoffs()) {
			GameSession.nextAction = 1;
			return;
		}
		sortStandings();
		if (divisionPlace(GameSession.homeIndex) < 2) {
			GameSession.setFlag(32, true);
			GameSession.nextAction = 3;
		} else {
			GameSession.nextAction = 7;
		}
	}

	private static void score(int a, int b, int pointsA, int pointsB) {
		if (pointsA > pointsB) {
			teams[a].wins++;
			teams[b].losses++;
		} else if (pointsB > pointsA) {
			teams[b].wins++;
			teams[a].losses++;
		}
		teams[a].tiebreak += pointsB - pointsA;
		teams[b].tiebreak += pointsA - pointsB;
	}

	/**
	 * A game that is not played: touchdowns and field goals drawn from the passing rating, and a
	 * level game decided by one more field goal.
	 */
	private static int[] simulate(int a, int b) {
		int[] points = new int[2];
		int[] side = {a, b};
		for (int i = 0; i < 2; i++) {
			points[i] = 7 * Match.random(0, 3 + teams[side[i]].ratings[0]) + 3 * Match.random(0, 3);
		}
		points[Match.random(0, 2)] += points[0] == points[1] ? 3 : 0;
		return points;
	}

	/**
	 * Orders standings by wins, then by the lower tiebreak.
	 */
	static void sortStandings() {
		for (int i = 1; i < teamCount; i++) {
			for (int j = i; j > 0 && better(standings[j], standings[j - 1]); j--) {
				int swap = standings[j];
				standings[j] = standings[j - 1];
				standings[j - 1] = swap;
			}
		}
	}

	private static boolean better(int a, int b) {
		return teams[a].wins > teams[b].wins || teams[a].wins == teams[b].wins && teams[a].tiebreak < teams[b].tiebreak;
	}

	private static int divisionPlace(int team) {
		int place = 0;
		for (int i = 0; standings[i] != team; i++) {
			if (teams[standings[i]].conference == teams[team].conference && teams[standings[i]].division == teams[team].division) {
				place++;
			}
		}
		return place;
	}

	/**
	 * Whether regular season weeks remain before the playoffs.
	 */
	static boolean hasPlayoffs() {
		return GameSession.currentWeek <= GameSession.seasonWeek;
	}

	/**
	 * Whether the user's team leads its division.
	 */
	static boolean isChampion() {
		sortStandings();
		return divisionPlace(GameSession.homeIndex) == 0;
	}
}
