/*
 * Runs the match screen: prepare holds its load steps (markers, team colours and logos, the pitch
 * and the scoreboard); update starts plays, ends their animations, plays queued sounds and, once
 * the final score has been shown, enters the result through TeamRoster.recordGame and sets
 * finished; draw shows the pitch, the ball, the score, the quarter, the clock and the last play.
 */
package unnamed;

/**
 * Drives the match as a small state machine over Match.phase, paced by the time passed to update:
 * phase 0 waits until waitEnd and then starts a play, phase 1 ends it once PLAY_MILLIS have passed
 * since playStart, and phase 6 holds the final score. All three prepare steps must have run before
 * draw, because draw reads the score band, pitch, tiles and logos they build. The pitch fills the
 * screen below a PITCH_TOP band, leaving 56 pixels at the bottom for the clock and play lines.
 */
final class Navigator {
	private static final int PLAY_MILLIS = 1600;
	private static final int PAUSE_MILLIS = 700;
	private static final int FINAL_MILLIS = 4000;
	private static final int PITCH_TOP = 72;
	static boolean finished;
	private static long playStart;
	private static long waitEnd;

	static void prepare() {
		// The second step tints Sprites.players, which the first loads, and the third paints the
		// colours and logos that the second sets, so the steps keep this order.
		if (GameStateManager.tryLoadStep()) {
			try {
				finished = false;
				if (Sprites.ball == null) {
					Sprites.load();
				}
				GameCanvas.tick();
			} catch (Exception ex) {
				GameStateManager.logLoadFailure("Navigator.java", 25);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				// The team colours carry over from an earlier match unless a reset is asked for.
				if (Palette.resetRequested || Palette.colours == null) {
					Palette.colours = new int[] {TeamRoster.teamColors[GameSession.homeIndex], TeamRoster.teamColors[GameSession.awayIndex]};
					Palette.resetRequested = false;
				}
				ImageCache.logos = new Bitmap[] {ResourceLoader.loadImage(GameStateManager.teamIds[GameSession.homeIndex]),
						ResourceLoader.loadImage(GameStateManager.teamIds[GameSession.awayIndex])};
				ScreenInfo.tiles = new Bitmap[2];
				for (int side = 0; side < 2; side++) {
					ScreenInfo.tiles[side] = GameStateManager.tintBitmap(Sprites.players, Palette.colours[side], Palette.colours[side], false);
				}
				GameCanvas.tick();
			} catch (Exception ex) {
				GameStateManager.logLoadFailure("Navigator.java", 42);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				Backdrop.build(ScreenInfo.current.width, ScreenInfo.current.height - PITCH_TOP - 56);
				ScreenInfo.layer = ResourceLoader.createBitmap(ScreenInfo.current.width, PITCH_TOP);
				ScreenInfo.graphics = ScreenInfo.layer.getGraphics();
				for (int side = 0; side < 2; side++) {
					ScreenInfo.graphics.setColor(Palette.colours[side]);
					ScreenInfo.graphics.fillRect(side * ScreenInfo.current.width / 2, 0, ScreenInfo.current.width / 2, PITCH_TOP);
					ScreenInfo.graphics.drawImage(ImageCache.logos[side], side * ScreenInfo.current.width / 2 + 4, 4, 20);
				}
				ScreenInfo.cache = new TextBuffer(32);
				MatchView.refresh();
				GameCanvas.tick();
			} catch (Exception ex) {
				GameStateManager.logLoadFailure("Navigator.java", 58);
			}
		}
	}

	static void update(long now) {
		if (AudioQueue.queue[1] != -1) {
			AudioQueue.queue[0] = AudioQueue.queue[1];
			AudioQueue.queue[1] = -1;
			Effects.play(AudioQueue.queue[0]);
		}
		if (Match.pausePending) {
			Match.pausePending = false;
			// The final score is held longer than the gap between plays.
			waitEnd = now + (Match.phase == 6 ? FINAL_MILLIS : PAUSE_MILLIS);
		}
		// While frames are held, sounds and pause starts are still handled; only the phase step is
		// skipped.
		if (Match.resumeState > 0) {
			Match.resumeState--;
			return;
		}
		switch (Match.phase) {
			case 0:
				if (now >= waitEnd) {
					Match.startPlay();
					playStart = now;
				}
				break;
			case 1:
				if (now - playStart >= PLAY_MILLIS) {
					Match.endAnimation();
					MatchView.refresh();
				}
				break;
			case 6:
				// The final score ends when its time is up or, once input is accepted, on a saved
				// key press whose bits meet 0x1010.
				if (now >= waitEnd || Match.inputPending && InputHandler.savedPressedFlag && (InputHandler.savedPressedKey & 0x1010) != 0) {
					TeamRoster.recordGame(Match.score[0], Match.score[1], true);
					// Phase 7 falls to the default case on the next update, so the result is
					// recorded once.
					Match.phase = 7;
				}
				break;
			default:
				finished = true;
				break;
		}
	}

	static void draw(GraphicsContext g) {
		g.setColor(0);
		g.fillRect(0, 0, ScreenInfo.current.width, ScreenInfo.current.height);
		g.drawImage(ScreenInfo.layer, 0, 0, 20);
		g.drawImage(Backdrop.pitch, 0, PITCH_TOP, 20);
		int yards = Match.yardLine;
		if (Match.busy) {
			// The long product keeps the ball moving in step with the animation: a gain of 20
			// yards, 800 ms in, draws it 20 * 800 / 1600 = 10 yards ahead.
			yards += (int) (Match.gain * Math.min(Clock.now() - playStart, PLAY_MILLIS) / PLAY_MILLIS);
		}
		// yardLine counts from the goal of the side with the ball, so the opponent's yards are
		// mirrored: its 30 is 70 from the left goal line.
		int x = Backdrop.yardX(Match.focus == 0 ? yards : 100 - yards);
		int middle = PITCH_TOP + Backdrop.pitch.image.getHeight() / 2;
		// The offense's tile is drawn 12 pixels behind the ball and the defense's 12 pixels ahead
		// of it, facing the way the ball travels.
		int ahead = Match.focus == 0 ? 12 : -12;
		g.drawImage(ScreenInfo.tiles[Match.focus], x - ahead, middle, 3);
		g.drawImage(ScreenInfo.tiles[1 - Match.focus], x + ahead, middle, 3);
		g.drawImage(Sprites.ball, x, middle, 3);
		Font font = InputHandler.fonts[0];
		int width = ScreenInfo.current.width;
		for (int side = 0; side < 2; side++) {
			TextBuffer text = ResourceLoader.scratchText;
			text.setLength(0);
			text.append(Match.score[side]);
			InputHandler.drawTextLine(g, font, 0xffffff, text, side * width / 2 + 86, 14, 17);
			InputHandler.drawText(g, font, 0xffffff, Match.team(side).nameIndex, side * width / 2 + width / 4, PITCH_TOP - 2, 33);
		}
		InputHandler.drawTextLine(g, font, 0xffffff, ScreenInfo.cache, width / 2, ScreenInfo.current.height - 54, 17);
		if (MatchView.playLine != null) {
			InputHandler.drawTextLine(g, InputHandler.fonts[2], 0xffff00, MatchView.playLine, width / 2, ScreenInfo.current.height - 36, 17);
		}
	}
}
