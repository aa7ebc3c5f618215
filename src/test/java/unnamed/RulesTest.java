/*
 * Exercises the game's core rules through their static state, after a shared startup that waits
 * until the game has loaded. Each test sets fields on GameSession, TeamRoster, Match or Playbook
 * directly, calls the rule methods, and reads the same fields back. Several tests save to or alter
 * state that later tests also see, so they restore it before returning. Tests cover settings and
 * season persistence, playbook trades, scheduling and standings, match scoring, text wrapping and
 * on-demand text banks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * The rules the screens rest on: saved state, the season, the match, and text layout.
 */
public class RulesTest {
	@Before
	public void loaded() throws Exception {
		// Each test runs against the started device, so every static used below is already set up.
		Device.start();
		// Loading counts as done once the state manager reaches stage 1 or a menu is showing.
		Device.waitUntil("the loaded game", () -> GameStateManager.state >= 1 || Menu.current != null);
	}

	@Test
	public void settingsRecordsAndSeasonAreReadBackAndTheBacklightIsApplied() throws Exception {
		// Known values are saved, overwritten, then expected back, so initialize must read them
		// from storage rather than keep memory.
		GameSession.flags = 8 | 0x20000 | 0x8000;
		GameSession.gamesPlayed = 3;
		GameSession.currentWeek = 2;
		GameSession.saveSettings();
		GameSession.saveRecords();
		GameSession.saveSeason();
		GameSession.flags = 4;
		GameSession.gamesPlayed = 0;
		GameSession.currentWeek = 0;
		// Clearing GameSession's loaded field lets initialize run its load a second time within
		// the same process.
		Device.setField(GameSession.class, "loaded", false);
		Display display = Mockito.mock(Display.class);
		// The static mock only lasts for the try block, so Display.getDisplay returns the mock
		// just while initialize runs.
		try (MockedStatic<Display> displays = Mockito.mockStatic(Display.class)) {
			displays.when(() -> Display.getDisplay(BaseMIDlet.engine)).thenReturn(display);
			GameSession.initialize();
		}
		// Initialize is expected to turn the backlight on for the longest time the API accepts.
		Mockito.verify(display).flashBacklight(Integer.MAX_VALUE);
		assertEquals(8 | 0x20000 | 0x8000, GameSession.flags);
		assertEquals(3, GameSession.gamesPlayed);
		assertEquals(2, GameSession.currentWeek);
	}

	@Test
	public void unsavedTradesAreDroppedAndSavedOnesKept() {
		GameSession.clearPlaybook();
		GameSession.loadMatchup(0, 1);
		// Value 5 is saved and value 6 is not, so commitRosters has to bring back 5 and the
		// matching roster entry.
		Playbook.playTable[1] = 5;
		GameSession.savePlaybooks();
		Playbook.playTable[1] = 6;
		GameSession.commitRosters(0, 1);
		assertEquals(5, Playbook.playTable[1]);
		assertEquals(TeamRoster.players[5][0], TeamRoster.rosters[0][0]);
		// The saved playbook is reset to 0 so that later tests start from a clean store.
		Playbook.playTable[1] = 0;
		GameSession.savePlaybooks();
	}

	@Test
	public void schedulesNeverPitATeamAgainstItselfAndPairBothWays() {
		for (int week = 0; week < TeamRoster.LEAGUE_WEEKS; week++) {
			for (int team = 0; team < 32; team++) {
				// Each week owns a window of 16 entries; for week 2 that is 32 up to 48.
				int opponent = TeamRoster.pickOpponent(week << 4, (week << 4) + 16, team);
				assertNotEquals(team, opponent);
				// Pairing must be mutual: the opponent's opponent is the team itself.
				assertEquals(team, TeamRoster.pickOpponent(week << 4, (week << 4) + 16, opponent));
			}
		}
		for (int team = 0; team < 32; team++) {
			// Division weeks must only pit a team against another team from its own division and
			// conference.
			TeamRoster.buildSchedule(team, true);
			for (int week = 0; week < TeamRoster.DIVISION_WEEKS; week++) {
				Team rival = TeamRoster.teams[GameSession.schedule[week]];
				assertNotEquals(team, GameSession.schedule[week]);
				assertEquals(TeamRoster.teams[team].division, rival.division);
				assertEquals(TeamRoster.teams[team].conference, rival.conference);
			}
		}
	}

	@Test
	public void aResultReachesRecordsAndStandingsAndTheSeasonEndsOnItsLastWeek() {
		startSeason(2);
		int played = GameSession.gamesPlayed;
		// After one 21 to 7 home win, every one of the 32 teams has exactly one result, so the
		// whole league week gets resolved.
		TeamRoster.recordGame(21, 7, true);
		assertEquals(played + 1, GameSession.gamesPlayed);
		assertEquals(1, TeamRoster.teams[GameSession.homeIndex].wins);
		assertEquals(1, TeamRoster.teams[GameSession.awayIndex].losses);
		for (int t = 0; t < 32; t++) {
			assertEquals(1, TeamRoster.teams[t].wins + TeamRoster.teams[t].losses);
		}
		// Next action 1 with week 1 means the season continues to the following week.
		assertEquals(1, GameSession.nextAction);
		assertEquals(1, GameSession.currentWeek);
		// Winning every remaining game with 35 to 0 carries the season through its last week.
		while (TeamRoster.hasPlayoffs()) {
			TeamRoster.prepareWeek();
			TeamRoster.recordGame(35, 0, true);
		}
		assertEquals(TeamRoster.LEAGUE_WEEKS, GameSession.currentWeek);
		assertEquals(3, GameSession.nextAction);
		// After an unbeaten season the test expects flag 32 together with a title.
		assertTrue(GameSession.hasFlag(32) && TeamRoster.isChampion());
		TeamRoster.prepareWeek();
		assertNotEquals(GameSession.userTeam.conference, GameSession.opponentTeam.conference);
		// A 3 to 10 loss in this further game is expected to give next action 2.
		TeamRoster.recordGame(3, 10, true);
		assertEquals(2, GameSession.nextAction);
	}

	@Test
	public void backingOutKeepsTheGameToPlayAndASeasonWithoutWinsMissesThePlayoffs() {
		startSeason(1);
		int opponent = GameSession.awayIndex;
		// Going forward and then preparing the week again must still leave week 0 and the same
		// opponent.
		TeamRoster.advanceWeek();
		TeamRoster.prepareWeek();
		assertEquals(0, GameSession.currentWeek);
		assertEquals(opponent, GameSession.awayIndex);
		while (TeamRoster.hasPlayoffs()) {
			TeamRoster.prepareWeek();
			TeamRoster.recordGame(0, 28, false);
		}
		// A season without wins is expected to end on next action 7 with flag 32 clear.
		assertEquals(7, GameSession.nextAction);
		assertFalse(GameSession.hasFlag(32));
		// Masking down to the settings bits keeps season flags from leaking into later tests.
		GameSession.flags &= GameSession.SETTINGS_FLAGS;
	}

	/**
	 * Starts a fresh season for team 5 in the given mode and prepares its first week.
	 */
	private static void startSeason(int mode) {
		GameSession.flags = 0x8000;
		GameSession.seasonMode = mode;
		GameSession.homeIndex = 5;
		TeamRoster.resetSeason();
		TeamRoster.prepareWeek();
	}

	@Test
	public void touchdownsKicksAndTheFinalWhistleFollowTheRules() {
		GameSession.homeIndex = 0;
		GameSession.awayIndex = 1;
		GameSession.homeTeamFlag = 1;
		Match.init(false);
		assertEquals(0, Match.focus);
		assertEquals(25, Match.yardLine);
		// With play text 153, ending the animation gives side 0 seven points and passes the ball
		// to side 1.
		Match.playText = 153;
		Match.endAnimation();
		assertEquals(7, Match.score[0]);
		assertEquals(1, Match.focus);
		// A fourth down at yard 70 may end in either of two outcomes, and either one passes the
		// ball back.
		Match.yardLine = 70;
		Match.down = 4;
		Match.startPlay();
		assertTrue(Match.playText == 154 || Match.playText == 155);
		Match.endAnimation();
		assertEquals(0, Match.focus);
		Match.yardLine = 30;
		Match.down = 4;
		Match.startPlay();
		assertEquals(156, Match.playText);
		Match.endAnimation();
		assertEquals(1, Match.focus);
		// The loop stops at 200 plays so that a match which never reaches phase 6 fails the test
		// instead of hanging.
		for (int plays = 0; Match.phase != 6; plays++) {
			assertTrue(plays < 200);
			Match.startPlay();
			Match.endAnimation();
		}
		assertEquals(4, Match.quarter);
		assertNotEquals(Match.score[0], Match.score[1]);
		// A 7 to 7 tie with one clock tick left and play text 150 is expected to hand one side 3
		// points.
		Match.phase = 1;
		Match.clock = 1;
		Match.score[0] = Match.score[1] = 7;
		Match.playText = 150;
		Match.endAnimation();
		int winner = Match.score[0] > Match.score[1] ? 0 : 1;
		assertEquals(10, Match.score[winner]);
		GameSession.loadMatchup(0, 1);
		// The view needs a fresh 32-slot cache before it builds its play line.
		ScreenInfo.cache = new TextBuffer(32);
		MatchView.refresh();
		String fieldGoal = ResourceLoader.getText(Match.team(winner).nameIndex) + ": " + ResourceLoader.getText(154);
		assertEquals(fieldGoal, MatchView.playLine.toString());
	}

	@Test
	public void textWrapsAtTheWidthAndAtBars() {
		Font font = InputHandler.fonts[0];
		short[] lines = new short[16];
		TextBuffer text = new TextBuffer("one two|three");
		font.getHeight();
		// The first entry holds the line count and the next one a break offset: "one two" ends at
		// 7, where the bar forces a break.
		Renderer.measure(text, lines, 1000, (short) '|');
		assertEquals(2, lines[0]);
		assertEquals(7, lines[1]);
		// At the width of "one tw", the first line breaks after "one" at offset 3, and the text
		// takes three lines.
		Renderer.measure(text, lines, font.stringWidth(new TextBuffer("one tw")), (short) '|');
		assertEquals(3, lines[0]);
		assertEquals(3, lines[1]);
	}

	@Test
	public void textBanksLoadOnDemandAndDropAgain() {
		// Bank 2 is dropped first, so text 339 starts out missing.
		Progress.end(2);
		assertNull(ResourceLoader.getText(339));
		ResourceLoader.prepareText(339);
		assertNotNull(ResourceLoader.getText(339));
		Progress.end(2);
		assertNull(ResourceLoader.getText(339));
		// Opening bank 2 loads its text again, and the final end drops it so later tests see it
		// unloaded.
		Progress.begin(2);
		assertTrue(ResourceLoader.getText(339).toString().startsWith("HOW TO PLAY"));
		Progress.end(2);
	}

	@Test
	public void everyTextTheScreensDrawIsThere() {
		int[] ids = {0, 1, 3, 4, 5, 6, 7, 11, 12, 15, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
				44, 45, 46, 47, 48, 49, 50, 54, 55, 56, 57, 58, 59, 60, 61, 63, 64, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 83, 84,
				85, 86, 88, 90, 91, 93, 94, 98, 99, 100, 101, 102, 103, 104, 106, 107, 108, 109, 110, 112, 113, 114, 115, 116, 117,
				118, 119, 120, 121, 122, 126, 127, 128, 129, 130, 131, 132, 133, 134, 135, 137, 138, 139, 140, 141, 142, 143, 144,
				145, 150, 151, 152, 153, 154, 155, 156, 157, 158, 159, 293, 294, 295, 296, 297, 298, 299, 311};
		for (int i = 0; i < ids.length; i++) {
			assertNotNull("text " + ids[i], ResourceLoader.getText(ids[i]));
		}
		// Team names and position names come from the same text table, so they must also resolve.
		for (int t = 0; t < 32; t++) {
			assertNotNull(ResourceLoader.getText(TeamRoster.teams[t].nameIndex));
		}
		for (int p = 0; p < TeamRoster.positionNames.length; p++) {
			assertNotNull(ResourceLoader.getText(TeamRoster.positionNames[p]));
		}
	}
}
