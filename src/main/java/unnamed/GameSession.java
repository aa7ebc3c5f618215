/*
 * The player's session: the flags (the settings are bits 4 sound, 8 vibration, 0x20000 backlight,
 * 0x10 and 0x2000; 256 exhibition, 0x4000 the user kicks off, 0x8000 a season runs, 0x10000 a match is
 * under way, 32 the regular season is over and the user is in the playoffs), the two teams, the
 * season's progress, the records, and the saved state in RMS: settings, records, season, rosters
 * (team standings) and playbooks (the play table).
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class GameSession {
	static final int SETTINGS_FLAGS = 0x2201c;
	static int flags;
	static int homeIndex;
	static int awayIndex = 1;
	static int focusSide = 1;
	static int homeTeamFlag;
	static int logoTeam;
	static int seasonMode;
	static int quarterLength;
	static int gameVariant;
	/** The week of the user's next game, from 0. */
	static int currentWeek;
	/** The last week of the regular season. */
	static int seasonWeek;
	/** Games the user has played or skipped this season. */
	static int seasonGames;
	/** Playoff games the user has played this season. */
	static int playoffGames;
	/** Where the match leads: 0 menu, 1 and 3 standings, 2, 4 and 7 season-end messages. */
	static int nextAction;
	static int[] schedule = new int[TeamRoster.LEAGUE_WEEKS * 16];
	static Team userTeam;
	static Team opponentTeam;
	static int gamesPlayed;
	static int gamesWon;
	static int gamesTied;
	static int pointsFor;
	static int pointsAgainst;
	private static boolean loaded;

	static boolean hasFlag(int mask) {
		return (flags & mask) != 0;
	}

	static void setFlag(int mask, boolean on) {
		if (on) {
			flags |= mask;
		} else {
			flags &= ~mask;
		}
	}

	/**
	 * Reads the saved settings, records, season and standings once, after TeamRoster.initialize.
	 */
	static void initialize() {
		if (loaded) {
			return;
		}
		loaded = true;
		try {
			DataInputStream in = open("settings");
			if (in != null) {
				flags = flags & ~SETTINGS_FLAGS | in.readInt() & SETTINGS_FLAGS;
				logoTeam = in.readInt();
				ScreenInfo.applyBacklight();
			}
			in = open("records");
			if (in != null) {
				gamesPlayed = in.readInt();
				gamesWon = in.readInt();
				gamesTied = in.readInt();
				pointsFor = in.readInt();
				pointsAgainst = in.readInt();
			}
			in = open("season");
			if (in != null) {
				flags = flags & SETTINGS_FLAGS | in.readInt() & ~SETTINGS_FLAGS;
				homeIndex = in.readInt();
				awayIndex = in.readInt();
				focusSide = in.readInt();
				homeTeamFlag = in.readInt();
				seasonMode = in.readInt();
				quarterLength = in.readInt();
				gameVariant = in.readInt();
				currentWeek = in.readInt();
				seasonWeek = in.readInt();
				seasonGames = in.readInt();
				playoffGames = in.readInt();
				for (int i = 0; i < schedule.length; i++) {
					schedule[i] = in.readInt();
				}
			}
			in = open("rosters");
			for (int t = 0; in != null && t < TeamRoster.teamCount; t++) {
				TeamRoster.teams[t].wins = in.readInt();
				TeamRoster.teams[t].losses = in.readInt();
				TeamRoster.teams[t].tiebreak = in.readInt();
			}
		} catch (IOException ex) {
			System.err.println("Saved game unreadable: " + ex);
		}
	}

	private static DataInputStream open(String store) {
		byte[] data = Storage.instance().read(store);
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}

	private static void save(String store, int[] values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < values.length; i++) {
				out.writeInt(values[i]);
			}
		} catch (IOException ex) {
		}
		Storage.instance().write(store, bytes.toByteArray());
	}

	static void saveSettings() {
		save("settings", new int[] {flags & SETTINGS_FLAGS, logoTeam});
	}

	static void saveRecords() {
		save("records", new int[] {gamesPlayed, gamesWon, gamesTied, pointsFor, pointsAgainst});
	}

	static void saveSeason() {
		int[] values = new int[12 + schedule.length];
		int[] fields = {flags & ~SETTINGS_FLAGS, homeIndex, awayIndex, focusSide, homeTeamFlag, seasonMode, quarterLength, gameVariant,
				currentWeek, seasonWeek, seasonGames, playoffGames};
		System.arraycopy(fields, 0, values, 0, fields.length);
		System.arraycopy(schedule, 0, values, fields.length, schedule.length);
		save("season", values);
	}

	/**
	 * Saves each team's wins, losses and tiebreak.
	 */
	static void saveRosters() {
		int[] values = new int[TeamRoster.teamCount * 3];
		for (int t = 0; t < TeamRoster.teamCount; t++) {
			values[t * 3] = TeamRoster.teams[t].wins;
			values[t * 3 + 1] = TeamRoster.teams[t].losses;
			values[t * 3 + 2] = TeamRoster.teams[t].tiebreak;
		}
		save("rosters", values);
	}

	static void savePlaybooks() {
		Storage.instance().write("playbooks", Playbook.playTable);
		Playbook.modified = false;
	}

	static void resetProgress() {
		gamesPlayed = 0;
		gamesWon = 0;
		gamesTied = 0;
		pointsFor = 0;
		pointsAgainst = 0;
		saveRecords();
	}

	/**
	 * Drops the play table edits that are not saved.
	 */
	static void clearPlaybook() {
		Playbook.playTable = null;
		Playbook.modified = false;
	}

	/**
	 * Drops the unsaved play table edits and shows the two teams from the saved table.
	 */
	static void commitRosters(int first, int second) {
		clearPlaybook();
		loadMatchup(first, second);
	}

	/**
	 * Loads the play table when it is not in memory (saved, or every player in his own slot) and
	 * shows the two teams.
	 */
	static void loadMatchup(int first, int second) {
		if (Playbook.playTable == null) {
			byte[] table = Storage.instance().read("playbooks");
			if (table == null) {
				table = new byte[TeamRoster.teamCount * 48 * 3];
				for (int t = 0; t < TeamRoster.teamCount; t++) {
					for (int s = 0; s < 48; s++) {
						table[(t * 48 + s) * 3] = (byte) s;
						table[(t * 48 + s) * 3 + 1] = (byte) t;
						table[(t * 48 + s) * 3 + 2] = (byte) s;
					}
				}
			}
			Playbook.playTable = table;
		}
		loadRosterView(first, second, true);
	}

	/**
	 * Fills TeamRoster.rosters with the players in the two teams' slots; with named set, the two
	 * teams also become userTeam and opponentTeam.
	 */
	static void loadRosterView(int first, int second, boolean named) {
		int[] sides = {first, second};
		for (int side = 0; side < 2; side++) {
			for (int s = 0; s < 48; s++) {
				int at = (sides[side] * 48 + s) * 3;
				TeamRoster.rosters[side][s] = TeamRoster.players[Playbook.playTable[at + 1]][Playbook.playTable[at]];
			}
		}
		if (named) {
			userTeam = TeamRoster.teams[first];
			opponentTeam = TeamRoster.teams[second];
		}
	}
}
