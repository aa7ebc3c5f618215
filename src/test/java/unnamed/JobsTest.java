/*
 * Plays the game from start to exit through Device key presses, one test after another in name
 * order, in a single MIDlet run that t01 starts. Each test picks up where the last one left the
 * game (mostly state 4, whose menus choose drives), so the tests must run in this order and cannot
 * run alone. Checks read the shared statics of GameSession, TeamRoster, Playbook and
 * GameStateManager, and the records that Storage wrote. tossCoin and playMatchTo keep pressing
 * keys inside a waitUntil condition until the game reaches the state they wait for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the game, played in one run of the MIDlet with the keys, in the order a player would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
	/**
	 * Main menu positions for choose, which first moves the cursor to the top, so each index
	 * counts from the first item.
	 */
	private static final int SEASON = 0, EXHIBITION = 1, ADVANCED = 3, INFORMATION = 4, SETTINGS = 5, CREDITS = 6;

	@Test
	public void t01_startReadsTheDescriptorAndLoadsEveryStep() throws Exception {
		Device.start();
		Device.waitState(1);
		assertEquals(1, GameCanvas.subscriptionEnabled);
		// Device.errors holds everything printed on System.err since start, so this catches a
		// loading step that failed without stopping the game.
		assertFalse(Device.errors(), Device.errors().contains("Loading failed"));
	}

	@Test
	public void t02_soundPromptClearsSoundThenShowsTheLogoFiveSeconds() throws Exception {
		// Sets flag 4 before the prompt so that the assertion below shows the right soft key
		// clearing it.
		GameSession.flags |= 4;
		Device.keyTo(Device.SOFT_RIGHT, 2);
		long logo = System.currentTimeMillis();
		assertFalse(GameSession.hasFlag(4));
		Device.waitState(3);
		// 4500 rather than 5000 leaves room for the 150 ms key sleeps and the polling between the
		// logo and this check.
		assertTrue(System.currentTimeMillis() - logo >= 4500);
	}

	@Test
	public void t03_titleChoiceGoesStraightToPlayNow() throws Exception {
		Device.key(Device.SELECT);
		Device.key(Device.DOWN);
		Device.keyTo(Device.SELECT, 13);
	}

	@Test
	public void t04_playNowPlaysAMatchAndCountsItInTheStats() throws Exception {
		int played = GameSession.gamesPlayed;
		playMatch();
		assertEquals(played + 1, GameSession.gamesPlayed);
		// recordGame adds both sides' points when a match counts as played, so the sum shows that
		// the match produced a score.
		assertTrue(GameSession.pointsFor + GameSession.pointsAgainst > 0);
	}

	@Test
	public void t05_mainMenuOpensTheChosenItem() throws Exception {
		Device.choose(SETTINGS);
		Device.waitUntil("the settings menu", () -> GameStateManager.menuKind == 33);
		Device.choose(3);
		Device.waitUntil("the main menu", () -> GameStateManager.menuKind == 0);
	}

	@Test
	public void t06_settingsToggleAndAreSaved() throws Exception {
		Device.choose(SETTINGS);
		int before = GameSession.flags;
		Device.choose(0);
		Device.choose(1);
		Device.choose(2);
		// The XOR with the old flags equals exactly the three bits, so each of the three choices
		// toggled one bit and nothing else changed.
		Device.waitUntil("three toggles", () -> (GameSession.flags ^ before) == (4 | 8 | 0x20000));
		// Storage.write replaces record 1 once the store has one, so this read returns the latest
		// save.
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Storage.instance().read("settings")));
		assertEquals(GameSession.flags & GameSession.SETTINGS_FLAGS, saved.readInt());
		Device.choose(3);
		Device.waitUntil("the main menu", () -> GameStateManager.menuKind == 0);
	}

	@Test
	public void t07_helpAboutAndCreditsShowTheirTexts() throws Exception {
		Device.choose(INFORMATION);
		Device.choose(0);
		Device.waitState(9);
		assertTrue(InputHandler.textBuf.toString().startsWith("HOW TO PLAY"));
		Device.key(Device.DOWN);
		// scrollPos is private, so Device.field reads it by reflection.
		assertTrue(Device.field(InputHandler.class, "scrollPos") > 0);
		// The thumb shows the visible share of the text (about half), not the 7-pixel least.
		Device.waitUntil("the thumb", () -> ResourceLoader.scrollThumb.height > 7);
		Device.keyTo(Device.SOFT_RIGHT, 4);
		Device.choose(1);
		Device.waitState(10);
		assertTrue(InputHandler.textBuf.toString().startsWith("ABOUT"));
		Device.keyTo(Device.SOFT_RIGHT, 4);
		Device.choose(4);
		Device.choose(CREDITS);
		Device.waitState(33);
		assertTrue(InputHandler.textBuf.toString().endsWith("| |Version 1.0.0"));
		Device.keyTo(Device.SOFT_RIGHT, 4);
	}

	@Test
	public void t08_statsShowAndResetToZero() throws Exception {
		Device.choose(INFORMATION);
		Device.choose(2);
		Device.waitState(8);
		Device.keyTo(Device.SOFT_RIGHT, 4);
		Device.choose(3);
		Device.waitState(18);
		// On state 18, the left soft key answers yes and the right one no, as the quit and loan
		// return tests also show.
		Device.keyTo(Device.SOFT_LEFT, 4);
		assertEquals(0, GameSession.gamesPlayed);
		assertEquals(0, GameSession.pointsFor);
		Device.choose(4);
		Device.waitUntil("the main menu", () -> GameStateManager.menuKind == 0);
	}

	@Test
	public void t09_rostersShowAPlayersRatings() throws Exception {
		Device.choose(ADVANCED);
		Device.choose(0);
		Device.waitState(11);
		Device.key(Device.DOWN);
		Device.keyTo(Device.SELECT, 20);
		Device.keyTo(Device.SOFT_RIGHT, 11);
		Device.keyTo(Device.SOFT_RIGHT, 4);
	}

	@Test
	public void t10_tradeIsSavedALoanReturnIsDroppedOnNoAndResetSendsPlayersHome() throws Exception {
		int team = GameSession.homeIndex;
		Device.choose(1);
		Device.waitState(30);
		Device.key(Device.SELECT);
		Device.key(Device.SELECT);
		// A team's block in playTable is 144 bytes of 3-byte slots; the second byte of its first
		// slot holds the owning team, which changes to the partner once the trade goes through.
		Device.waitUntil("the trade", () -> Playbook.playTable[team * 144 + 1] != team);
		int partner = Playbook.playTable[team * 144 + 1];
		Device.keyTo(Device.SOFT_RIGHT, 18);
		Device.keyTo(Device.SOFT_LEFT, 4);
		assertEquals(partner, Storage.instance().read("playbooks")[team * 144 + 1]);
		Device.choose(1);
		Device.waitState(30);
		Device.key(Device.SELECT);
		Device.waitUntil("the loaned player going home", () -> Playbook.playTable[team * 144 + 1] == team);
		Device.keyTo(Device.SOFT_RIGHT, 18);
		Device.keyTo(Device.SOFT_RIGHT, 4);
		// Answering no on state 18 drops the unsaved return, so the table goes back to the saved
		// trade.
		assertEquals(partner, Playbook.playTable[team * 144 + 1]);
		Device.choose(2);
		Device.waitState(18);
		Device.keyTo(Device.SOFT_LEFT, 4);
		byte[] saved = Storage.instance().read("playbooks");
		// After the reset, each slot's team byte is its block's team (slot 147 lies in block 147 /
		// 144 = 1), and its third byte equals its first.
		for (int slot = 0; slot < saved.length; slot += 3) {
			assertEquals(slot / 144, saved[slot + 1]);
			assertEquals(saved[slot + 2], saved[slot]);
		}
	}

	@Test
	public void t11_depthChartSwapsOnlyWithinAPositionIsSavedAndResetRestoresTheOrder() throws Exception {
		int base = GameSession.homeIndex * 144;
		Device.choose(3);
		Device.waitState(31);
		Device.key(Device.SELECT);
		// Moving three slots down selects slot 3. The two assertions show that byte base + 2 (slot
		// 0) and byte base + 11 (slot 3) keep 0 and 3, so no swap happened.
		for (int i = 0; i < 3; i++) {
			Device.key(Device.DOWN);
		}
		Device.key(Device.SELECT);
		assertEquals(0, Playbook.playTable[base + 2]);
		assertEquals(3, Playbook.playTable[base + 11]);
		for (int i = 0; i < 3; i++) {
			Device.key(Device.UP);
		}
		Device.key(Device.SELECT);
		Device.key(Device.DOWN);
		Device.key(Device.SELECT);
		// Slots 0 and 1 are next to each other in the list, and the swap leaves 1 in slot 0's
		// third byte.
		Device.waitUntil("the swap", () -> Playbook.playTable[base + 2] == 1);
		Device.keyTo(Device.SOFT_RIGHT, 18);
		Device.keyTo(Device.SOFT_LEFT, 4);
		assertEquals(1, Storage.instance().read("playbooks")[base + 2]);
		Device.choose(4);
		Device.waitState(18);
		Device.keyTo(Device.SOFT_LEFT, 4);
		assertEquals(0, Storage.instance().read("playbooks")[base + 2]);
		Device.choose(5);
		Device.waitUntil("the main menu", () -> GameStateManager.menuKind == 0);
	}

	@Test
	public void t12_exhibitionPicksTeamsTossesTheCoinAndPlays() throws Exception {
		Device.choose(EXHIBITION);
		Device.waitState(12);
		int home = GameSession.homeIndex;
		Device.key(Device.DOWN);
		// DOWN moves the home pick to the next team and wraps after team 31.
		assertEquals((home + 1) % 32, GameSession.homeIndex);
		int away = GameSession.awayIndex;
		Device.key(Device.RIGHT);
		Device.keyTo(Device.SELECT, 14);
		// After SELECT the two picks have traded sides: the old away team is now home and the old
		// home team is away.
		assertEquals(away, GameSession.homeIndex);
		assertEquals((home + 1) % 32, GameSession.awayIndex);
		Device.key(Device.SELECT);
		tossCoin();
		int played = GameSession.gamesPlayed;
		playMatch();
		assertEquals(played + 1, GameSession.gamesPlayed);
	}

	@Test
	public void t13_seasonGameLeadsToStandingsAndTheNextWeek() throws Exception {
		Device.choose(SEASON);
		Device.waitState(17);
		Device.key(Device.RIGHT);
		Device.keyTo(Device.SELECT, 12);
		Device.keyTo(Device.SELECT, 14);
		// recordGame counts a result in the season only while flag 0x8000 is set.
		assertTrue(GameSession.hasFlag(0x8000));
		int opponent = GameSession.awayIndex;
		Device.keyTo(Device.SELECT, 21);
		// Backing out of the coin toss leaves the week unplayed, so the week and the opponent stay
		// the same.
		Device.keyTo(Device.SOFT_RIGHT, 14);
		assertEquals(0, GameSession.currentWeek);
		assertEquals(opponent, GameSession.awayIndex);
		Device.key(Device.SELECT);
		tossCoin();
		playMatchTo(16);
		assertEquals(1, GameSession.currentWeek);
		Team user = TeamRoster.teams[GameSession.homeIndex];
		// recordGame's score gives the user's team a win or a loss in the week just played.
		assertEquals(1, user.wins + user.losses);
	}

	@Test
	public void t14_standingsWalkTheDivisions() throws Exception {
		// A division number is conference << 2 | division, 0 to 7. RIGHT moves to the next one,
		// and & 7 wraps 7 back to 0.
		int shown = GameSession.userTeam.conference << 2 | GameSession.userTeam.division;
		Device.waitUntil("the standings", () -> GameStateManager.state == 16);
		Device.key(Device.RIGHT);
		Device.waitUntil("the next division", () -> Device.field(GameStateManager.class, "standingsDivision") == (shown + 1 & 7));
		Device.keyTo(Device.SOFT_LEFT, 14);
		Device.keyTo(Device.SOFT_RIGHT, 16);
		Device.keyTo(Device.SOFT_RIGHT, 4);
	}

	@Test
	public void t15_continueAndRestartSeasonFromTheMainMenu() throws Exception {
		Device.choose(0);
		Device.waitState(16);
		Device.keyTo(Device.SOFT_RIGHT, 4);
		Device.choose(1);
		Device.waitState(18);
		Device.keyTo(Device.SOFT_LEFT, 17);
		// 0x18000 covers both 0x8000 and 0x10000, so neither flag survives the restart.
		assertFalse(GameSession.hasFlag(0x18000));
		assertEquals(0, GameSession.currentWeek);
		Device.keyTo(Device.SOFT_RIGHT, 4);
	}

	@Test
	public void t16_pauseKeepsTheScreenAndResumeComesBack() throws Exception {
		Device.choose(SETTINGS);
		GameCanvas.display.hideNotify();
		// hideNotify pauses the engine. The checks after showNotify show that the same menu comes
		// back with menuKind 33.
		assertTrue(BaseMIDlet.engine.paused);
		GameCanvas.display.showNotify();
		Device.waitState(4);
		assertEquals(33, GameStateManager.menuKind);
		GameCanvas.display.sizeChanged(320, 240);
		assertTrue(InputHandler.landscapeMode);
		GameCanvas.display.sizeChanged(240, 320);
		Device.waitState(4);
		Device.choose(3);
		Device.waitUntil("the main menu", () -> GameStateManager.menuKind == 0);
	}

	@Test
	public void t17_quitAsksAndYesEndsTheMidlet() throws Exception {
		Device.keyTo(Device.SOFT_RIGHT, 18);
		Device.keyTo(Device.SOFT_RIGHT, 4);
		Device.keyTo(Device.SOFT_RIGHT, 18);
		Device.key(Device.SOFT_LEFT);
		Device.waitUntil("the exit", () -> Menu.current != null);
		int frame = GameStateManager.stateTimer;
		Thread.sleep(500);
		// stateTimer stays on the same frame for half a second, which shows that the frame loop
		// has stopped after the exit.
		assertEquals(frame, GameStateManager.stateTimer);
		assertNotNull(AppLauncher.midlet);
	}

	/** Tosses the coin with SELECT, and takes the kick or receive choice, until the match loads. */
	private static void tossCoin() throws Exception {
		Device.waitState(21);
		Device.waitUntil("the loading screen", () -> {
			try {
				// Each poll presses SELECT, which takes 300 ms of key sleeps, until the coin toss
				// and the kick or receive choice lead to state 13 or 5.
				Device.key(Device.SELECT);
			} catch (InterruptedException ex) {
			}
			return GameStateManager.state == 13 || GameStateManager.state == 5;
		});
	}

	private static void playMatch() throws Exception {
		playMatchTo(4);
	}

	/** Plays the match, skipping each play with the right soft key, until the given state. */
	private static void playMatchTo(int after) throws Exception {
		Device.waitUntil("the match", () -> GameStateManager.state == 5);
		Device.waitUntil("the end of the match", () -> {
			try {
				// Phase 6 waits for SELECT; while Match.busy, the right soft key skips the play in
				// progress.
				if (Match.phase == 6 || Match.busy) {
					Device.key(Match.phase == 6 ? Device.SELECT : Device.SOFT_RIGHT);
				}
			} catch (InterruptedException ex) {
			}
			return GameStateManager.state == after;
		});
		// waitState also waits until the new state's timer passes 4, so the next test's keys
		// count.
		Device.waitState(after);
	}
}
