/*
 * Holds the game's shared input, timing, paint and text-list state as static fields. updateTiming
 * runs once per tick: it measures the frame delta and moves mode 0 to mode 1 on the second tick.
 * In mode 1 it snapshots the key state that pressKey and releaseKey built into the saved fields
 * before GameStateManager.update runs. paint draws the game state, a flash box and two slot
 * labels, or a portrait-only notice that pauses input until rebuildPanels resumes. Text lists are
 * laid out by drawFrame, drawList and setupList, drawn by drawPanel and scrolled by handleScroll
 * in sixteenths of a line.
 */
package unnamed;

public final class InputHandler {

	private static int mode;
	private static int modeTicks;   // timing and mode
	static long prevTime;
	static long nowTime;                          // frame timing
	private static long frameDelta;                        // frame delta
	private static int heldKeys;                             // held keys
	private static int lockedKeys;                          // locked out keys
	private static int pressedKey;                         // last pressed
	private static int releasedKey;                        // last released
	private static int actionKeys;
	private static boolean pressedFlag;                        // new presses
	private static boolean releasedFlag;                       // released keys
	/**
	 * Set by pressKey and cleared on each mode-1 tick; while it is set, a release locks the key
	 * instead of dropping it.
	 */
	private static boolean pressedPending;
	static int currentAction;                        // soft key slot
	static boolean fired;
	static int savedHeld;                          // saved held keys
	private static int savedLocked;
	static int savedPressedKey;
	static boolean savedPressedFlag;
	static int savedActionKeys;
	static int savedReleasedKey;
	static boolean savedReleasedFlag;
	static Rect screenRect;                              // screen dimensions
	static Rect screenCopy;
	static Font[] fonts = new Font[7];
	private static boolean skipPaint;
	private static int itemCount;                             // wrapped line count
	/**
	 * Scroll offset in sixteenths of a line: the high bits pick the first line and the low four
	 * bits give a partial-line shift.
	 */
	private static int scrollPos;
	/**
	 * One past the largest scroll offset; handleScroll clamps scrollPos to scrollMax - 1.
	 */
	private static int scrollMax;
	private static Rect listFrame = new Rect();
	private static Rect scrollBar = new Rect();
	private static Rect listContent = new Rect();
	static TextBuffer textBuf = new TextBuffer(3072);
	/**
	 * Filled by Renderer.measure; element 0 holds the wrapped line count, which is why drawPanel
	 * passes line indexes shifted by one.
	 */
	private static short[] lineWidths = new short[256];
	private static Font activeFont;
	private static boolean scrollable;
	private static boolean hasFrame;

	private static boolean flashPending = false;
	private static Rect flashRect = new Rect();
	static TextBuffer flashText = new TextBuffer(64);
	private static int textColor = 0x273c77;
	private static boolean showPanels = true;
	private static boolean panelsReady = true;
	private static byte[] fontData = null;
	public static boolean landscapeMode = false;
	private static boolean rebuildPending = false;

	/**
	 * Each block runs only when GameStateManager.tryLoadStep() returns true, and a failing step is
	 * logged while later steps still run. fontData is read first because all seven fonts are built
	 * from it. The slot block needs fonts[0] for its row height.
	 */
	static final void loadResources() {
		ResourceLoader.load();
		if (GameStateManager.tryLoadStep()) {
			try {
				fontData = ResourceLoader.loadBytes(85, 0, 0);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 431);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[0] =
						new Font(86, 16777215, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 434);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[1] =
						new Font(86, 0, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 437);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[2] =
						new Font(86, 16776960, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 440);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[3] =
						new Font(86, 16777215, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 443);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[4] =
						new Font(86, 2571383, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 446);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[5] =
						new Font(86, 16711680, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 449);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				fonts[6] =
						new Font(86, 65280, fontData);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 452);
			}
		}
		if (GameStateManager.tryLoadStep()) {
			try {
				PlayerSlots.slotIds = new int[2];
				PlayerSlots.slotRects = new Rect[2];
				PlayerSlots.benchRects = new Rect[2];
				for (int i = 0; i < 2; i++) {
					PlayerSlots.slotIds[i] = -1;
					PlayerSlots.slotRects[i] = new Rect();
					PlayerSlots.benchRects[i] = new Rect();
				}
				PlayerSlots.slotFont = fonts[0];
				// Row height is the font height plus twice 1% of the screen height: on a 240x320
				// screen with a 12-pixel font, 320/100 = 3, so 12 + 6 = 18.
				PlayerSlots.slotRowHeight = PlayerSlots.slotFont.getHeight() + (GameCanvas.display.getHeight() * 1 / 100 << 1);
				// Left slot sits 2% in from the left edge, bottom-aligned and 40% wide; on 240x320
				// with an 18-pixel row that is (4, 302, 96, 18).
				PlayerSlots.slotRects[0].set(GameCanvas.display.getWidth() * 2 / 100, GameCanvas.display.getHeight() * 100 / 100 - PlayerSlots.slotRowHeight, GameCanvas.display.getWidth() * 40 / 100,
						PlayerSlots.slotRowHeight);
				// Right slot mirrors it from the right edge: 240 - 96 - 4 = 140.
				PlayerSlots.slotRects[1].set(GameCanvas.display.getWidth() * 100 / 100 - GameCanvas.display.getWidth() * 40 / 100 -
										GameCanvas.display.getWidth() * 2 / 100, GameCanvas.display.getHeight() * 100 / 100 - PlayerSlots.slotRowHeight,
						GameCanvas.display.getWidth() * 40 / 100, PlayerSlots.slotRowHeight);
				// Bench areas span the bottom 20% of the height; on 320 pixels that is y = 256
				// with height 64.
				PlayerSlots.benchRects[0].set(GameCanvas.display.getWidth() * 2 / 100, GameCanvas.display.getHeight() * 100 / 100 - GameCanvas.display.getHeight() * 20 / 100,
						GameCanvas.display.getWidth() * 40 / 100, GameCanvas.display.getHeight() * 20 / 100);
				PlayerSlots.benchRects[1].set(GameCanvas.display.getWidth() * 100 / 100 - GameCanvas.display.getWidth() * 40 / 100 -
										GameCanvas.display.getWidth() * 2 / 100, GameCanvas.display.getHeight() * 100 / 100 - GameCanvas.display.getHeight() * 20 / 100,
						GameCanvas.display.getWidth() * 40 / 100, GameCanvas.display.getHeight() * 20 / 100);
				GameCanvas.tick();
			} catch (Exception exp) {
				GameStateManager.logLoadFailure("kaCanvas.java", 507);
			}
		}
	}

	/**
	 * Only the fonts are cleared; the PlayerSlots arrays stay allocated.
	 */
	static final void unloadResources() {
		GameStateManager.releaseFonts();
		fonts[0] = null;
		fonts[1] = null;
		fonts[2] = null;
		fonts[3] = null;
		fonts[4] = null;
		fonts[5] = null;
		fonts[6] = null;
		GameCanvas.tick();
	}

	/**
	 * A prevTime of 0, as left by setMode, marks the first tick after a mode change, which gets a
	 * delta of 0. After that the delta is the gap between calls: 1000 then 1040 gives 40.
	 */
	public static final void updateTiming(long now) {
		prevTime = nowTime;
		nowTime = now;
		if (prevTime == 0L) {
			prevTime = nowTime;
			frameDelta = 0L;
		} else {
			frameDelta = nowTime - prevTime;
		}
		switch (mode) {
			case 0:
				// switch to the running mode on the second tick
				if (modeTicks > 0) {
					setMode(1);
				}
				// After setMode(1) this increment leaves modeTicks at 1. Because setMode also
				// zeroed the timing fields, the first mode-1 tick runs with a delta of 0.
				modeTicks++;
				break;
			case 1:
				// The snapshot is taken only once GameStateManager.stateTimer exceeds 2. Before
				// that the saved fields keep their old values, which for savedHeld and savedLocked
				// is 0 after the previous tick.
				if (GameStateManager.stateTimer > 2) {
					savedHeld = heldKeys;
					savedPressedKey = pressedKey;
					savedActionKeys = actionKeys;
					savedPressedFlag = pressedFlag;
					savedLocked = lockedKeys;
					savedReleasedKey = releasedKey;
					savedReleasedFlag = releasedFlag;
				}
				// Live state is cleared so that the next snapshot holds only presses and releases
				// recorded after this point.
				heldKeys = 0;
				lockedKeys = 0;
				pressedPending = false;
				releasedFlag = false;
				pressedFlag = false;
				GameStateManager.update(frameDelta);
				// Keys held at the snapshot stay held into the next tick unless releaseKey added
				// them to savedLocked. A key pressed and released before the snapshot reached
				// savedLocked through lockedKeys, so it is seen as pressed for one tick and then
				// dropped.
				heldKeys |= savedHeld & ~savedLocked;
				savedLocked = 0;
				savedHeld = 0;
				fired = false;
				break;
			case 3:
				new Menu();
				break;
		}
	}

	public static final void paint(GraphicsContext g) {
		// While landscapeMode is set, every paint draws the notice over a fixed 320x240 area, sets
		// rebuildPending and pauses through pauseInput, so nothing else is drawn.
		if (landscapeMode) {
			System.out.println("inside paint......................1");
			g.setColor(0);
			g.fillRect(0, 0, 320, 240);
			g.setColor(0xffffff);
			ResourceLoader.scratchText.setLength(0);
			ResourceLoader.scratchText.appendString("Landscape mode is not supported for this");
			fonts[0].drawText(ResourceLoader.scratchText, 0, ResourceLoader.scratchText.length(), 40, 100, 20);
			ResourceLoader.scratchText.setLength(0);
			ResourceLoader.scratchText.appendString("application, please switch back to portrait.");
			fonts[0].drawText(ResourceLoader.scratchText, 0, ResourceLoader.scratchText.length(), 30, 120, 20);
			rebuildPending = true;
			pauseInput();
			return;
		}
		// The first paint back in portrait calls rebuildPanels. From the paused mode 2 that only
		// resumes into mode 1 and sets skipPaint, so this one frame is skipped.
		if (rebuildPending) {
			rebuildPanels();
			rebuildPending = false;
		}
		if (mode != 1 || !panelsReady)
			return;
		if (skipPaint) {
			skipPaint = false;
			return;
		}
		// A pending flash replaces one whole frame: the box and its text are drawn, the flag is
		// cleared, and normal rendering resumes on the next paint.
		if (flashPending) {
			g.setColor(textColor);
			g.fillRect(flashRect.left, flashRect.top, flashRect.width, flashRect.height);
			if (flashText.length() > 0)
				Renderer.drawText(flashText, flashRect.left + 1, flashRect.top + 1);
			flashPending = false;
			return;
		}
		switch (mode) {
			case 1:
				if (showPanels)
					GameStateManager.render(g);
				if (PlayerSlots.hasSlots()) {
					// The clip is widened to the full screen so the bottom-corner labels are drawn
					// whatever clip was set before.
					g.setClip(0, 0, GameCanvas.display.getWidth() * 100 / 100, GameCanvas.display.getHeight() * 100 / 100);
					if (PlayerSlots.slotIds[0] != -1)
						drawTextIn(g, PlayerSlots.slotFont, 0xffffff, PlayerSlots.slotIds[0], PlayerSlots.slotRects[0], 3);
					if (PlayerSlots.slotIds[1] != -1)
						drawTextIn(g, PlayerSlots.slotFont, 0xffffff, PlayerSlots.slotIds[1], PlayerSlots.slotRects[1], 3);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Entering mode 2 through setMode also clears all key state and timing.
	 */
	static final void pauseInput() {
		Effects.stop();
		setMode(2);
		GameStateManager.onPause();
	}

	/**
	 * From mode 2 this only resumes. In any other mode it rebuilds the screen rectangles,
	 * reinitialises GameStateManager and restarts at mode 0, which waits one tick
	 * before running.
	 */
	static final void rebuildPanels() {
		skipPaint = true;
		if (mode == 2) {
			setMode(1);
			GameStateManager.onResume();
			return;
		}
		skipPaint = false;
		screenRect = new Rect();
		screenRect.set(0, 0, GameCanvas.display.getWidth() * 100 / 100, GameCanvas.display.getHeight() * 100 / 100);
		screenCopy = new Rect();
		screenCopy.setTo(screenRect);
		Clock.resetKeys();
		GameStateManager.init();
		setMode(0);
	}

	static final void hideSelection() {
		GameStateManager.onHide();
		release();
	}

	/**
	 * Zeroes the timing fields so the next updateTiming sees prevTime 0 and reports a zero delta,
	 * and clears every live and saved key field.
	 */
	private static void setMode(int m) {
		mode = m;
		modeTicks = 0;
		prevTime = 0L;
		nowTime = 0L;
		frameDelta = 0L;
		resetFlags();
	}

	/**
	 * 0x80000, which Clock.mapKey gives for key code -8, is treated as 0x40 once
	 * GameStateManager.state is 4 or more. releaseKey applies the same rule, so presses and
	 * releases stay matched.
	 */
	static final void pressKey(int key) {
		int k = key;
		if (k == 0x80000 && GameStateManager.state >= 4)
			k = 0x40;
		// Keys 0x20 and 0x40 copy the id shown in the left or right slot into currentAction. This
		// happens before the duplicate check, so a repeated press of a held key still refreshes
		// it.
		if ((k == 0x20 || k == 0x40) && PlayerSlots.hasSlots()) {
			fired = true;
			currentAction = PlayerSlots.slotIds[k != 0x20 ? 1 : 0];
		}
		// A zero key, or one already held, is ignored, so holding a key reports a single press.
		if (k == 0 || (heldKeys & k) != 0)
			return;
		pressedFlag = true;
		pressedPending = true;
		heldKeys |= k;
		pressedKey = k;
		// The mask 0x1ef0f holds exactly the key bits that toGameAction maps explicitly, so
		// actionKeys records only keys that have a game action.
		if ((k & 0x1ef0f) != 0)
			actionKeys = k;
	}

	/**
	 * A key locked earlier in this tick is ignored. If no press happened since the last mode-1
	 * tick cleared pressedPending, the key is dropped from heldKeys at once and marked in
	 * savedLocked, so updateTiming does not carry it over. Otherwise it goes into lockedKeys, so
	 * the press is still seen at the next snapshot.
	 */
	static final void releaseKey(int k) {
		if (k == 0x80000 && GameStateManager.state >= 4)
			k = 0x40;
		if (k == 0 || (lockedKeys & k) != 0)
			return;
		releasedFlag = true;
		if (!pressedPending) {
			heldKeys &= ~k;
			savedLocked |= k;
		} else {
			lockedKeys |= k;
		}
		releasedKey = k;
	}

	static final void resetFlags() {
		currentAction = 0;
		actionKeys = 0;

		releasedKey = 0;
		pressedKey = 0;
		lockedKeys = 0;
		heldKeys = 0;

		pressedPending = false;
		releasedFlag = false;
		pressedFlag = false;
		fired = false;

		savedReleasedKey = 0;
		savedPressedKey = 0;
		savedActionKeys = 0;
		savedLocked = 0;
		savedHeld = 0;
		savedReleasedFlag = false;
		savedPressedFlag = false;
	}

	/**
	 * Direction bits share results with digit bits; for example 2 and 0x8000 both give 4. Any key
	 * not listed falls through to 0, the same result as 0x200 and 1.
	 */
	static final int toGameAction(int k) {
		if (k == 0x200 || k == 1)
			return 0;
		if (k == 1024)
			return 1;
		if (k == 256)
			return 7;
		if (k == 0x8000 || k == 2)
			return 4;
		if (k == 0x10000)
			return 3;
		if (k == 0x4000)
			return 5;
		if (k == 0x2000 || k == 8)
			return 2;
		return k == 2048 || k == 4 ? 6 : 0;
	}

	/**
	 * Slot 0 is written only when side is 4; any other value writes slot 1.
	 */
	static final void setAction(int textId, int side) {
		if (PlayerSlots.hasSlots()) {
			PlayerSlots.slotIds[side != 4 ? 1 : 0] = textId;
		}
	}

	/**
	 * Only the first slot holding the id is cleared; if both slots hold it, slot 1 keeps it.
	 */
	static final void clearSlot(int textId) {
		if (PlayerSlots.hasSlots()) {
			if (PlayerSlots.slotIds[0] == textId)
				PlayerSlots.slotIds[0] = -1;
			else if (PlayerSlots.slotIds[1] == textId)
				PlayerSlots.slotIds[1] = -1;
		}
	}

	static final void release() {
		if (PlayerSlots.hasSlots())
			PlayerSlots.resetSlots();
	}

	// fills the current clip area with the given colour
	static final void setColorAndClip(GraphicsContext g, int col) {
		g.setColor(col);
		g.fillRect(g.lcdGraphics.getClipX(), g.lcdGraphics.getClipY(), g.lcdGraphics.getClipWidth(), g.lcdGraphics.getClipHeight());
	}

	// draws the whole text buffer at a point
	static final void drawTextLine(GraphicsContext g, Font font, int col, TextBuffer tb, int x, int y, int flags) {
		drawTextAt(g, font, col, tb, tb.length(), x, y, flags);
	}

	/**
	 * Horizontal placement takes the first matching anchor bit in the order 0x80, 0x100, 8, 1; the
	 * values 0x14, 0x18 and 0x11 match MIDP's TOP|LEFT, TOP|RIGHT and TOP|HCENTER. Bit 2 centres
	 * vertically: a 20-pixel rect with a 12-pixel font starts the text 4 pixels down.
	 */
	static final void drawBufferRange(GraphicsContext g, Font font, int col, TextBuffer text, int i, int len, Rect rect, int anchor) {
		g.setColor(col);
		int anc = 0x14;
		int x = rect.left;
		if ((anchor & 0x80) != 0) {
			x = rect.left + rect.width / 6;
		} else if ((anchor & 0x100) != 0) {
			x = rect.left + rect.width / 3;
		} else if ((anchor & 8) != 0) {
			anc = 0x18;
			x = rect.right;
		} else if ((anchor & 1) != 0) {
			anc = 0x11;
			x = rect.left + rect.width / 2;
		}
		int y = rect.top;
		if ((anchor & 2) != 0) {
			y = rect.top + (rect.height - font.getHeight()) / 2;
		}
		font.drawText(text, 0, len, x, y, anc);
	}

	private static void drawTextAt(GraphicsContext g, Font font, int col, TextBuffer tb, int length, int xpos, int ypos, int flags) {
		g.setColor(col);
		int ofs = 0;
		// flag 2 centres the text vertically around ypos
		if ((flags & 2) == 2) {
			// Bit 2 is swapped for 0x10 and y is raised by half the font height; drawStringLine's
			// 0xa becomes 0x18 with that half-height shift.
			flags = flags & -3 | 0x10;
			ofs = font.getHeight() / 2;
		}
		font.drawText(tb, 0, length, xpos, ypos - ofs, flags);
	}

	/**
	 * Formats the integer into the shared ResourceLoader.scratchText buffer, so the next user of
	 * that buffer overwrites it.
	 */
	static final void drawStringLine(GraphicsContext g, Font font, int col, int value, int x, int y) {
		ResourceLoader.scratchText.setLength(0);
		ResourceLoader.scratchText.append(value);
		drawTextLine(g, font, col, ResourceLoader.scratchText, x, y, 0xa);
	}

	static final void drawTextIn(GraphicsContext g, Font font, int col, int textId, Rect r, int anchor) {
		TextBuffer tb = ResourceLoader.getText(textId);
		drawBufferRange(g, font, col, tb, 0, tb.length(), r, anchor);
	}

	static final void drawText(GraphicsContext g, Font font, int col, int textId, int x, int y, int flags) {
		TextBuffer tb = ResourceLoader.getText(textId);
		drawTextLine(g, font, col, tb, x, y, flags);
	}

	static final void drawBufferIn(GraphicsContext g, Font font, int col, TextBuffer tb, Rect r, int anchor) {
		drawBufferRange(g, font, col, tb, 0, tb.length(), r, anchor);
	}

	static final void drawTextLineOffset(GraphicsContext g, Font font, int col, TextBuffer tb, int x, int y, int flags) {
		drawTextAt(g, font, col, tb, tb.length(), x, y, flags);
	}

	/**
	 * The outline uses width - 1 and height - 1 so it covers the same pixels as the filled form.
	 */
	static final void drawBox(GraphicsContext g, Rect r, int col, boolean filled) {
		g.setColor(col);
		if (filled)
			g.fillRect(r.left, r.top, r.width, r.height);
		else
			g.drawRect(r.left, r.top, r.width - 1, r.height - 1);
	}

	/**
	 * Draws four lines that shrink from half-width 3 to a single point. Direction 1 puts the point
	 * at (x, y) with the base 3 pixels below, so it points up, and 2 points down. Directions 4
	 * and 8 point left and right.
	 */
	private static void drawArrow(GraphicsContext g, int col, int x, int y, int size, int dir) {
		int c = 1;
		if (dir == 2 || dir == 8)
			c = -1;
		g.setColor(col);
		for (int i = 3; i >= 0; i--)
			if (dir == 4 || dir == 8)
				g.drawLine(x + c * i, y - i, x + c * i, y + i);
			else
				g.drawLine(x - i, y + c * i, x + i, y + c * i);
	}

	/**
	 * Must follow setupList, which sets activeFont, the rectangles and itemCount. With 12-pixel
	 * lines and scrollPos 37, the first line is 37 >> 4 = 2 and the text moves up 12 * 5 >> 4 = 3
	 * pixels. With withFrame set it clips to the whole frame and draws the background and arrows;
	 * otherwise it draws only the content background.
	 */
	static final void drawPanel(GraphicsContext g, int startx, boolean withFrame) {
		int lineHeight = activeFont.getHeight();
		int startIndex = scrollPos >> 4;
		int y = listContent.top - (lineHeight * (scrollPos & 0xf) >> 4);
		ResourceLoader.clipState.save(g);
		if (withFrame) {
			listFrame.setClipFrame(g);
			if (hasFrame)
				drawBox(g, listFrame, 0, true);
			if (scrollable) {
				int left = listFrame.right - 4;
				int up = listFrame.top + 1;
				int down = listFrame.bottom - 1;
				drawArrow(g, 0xd6d6ca, left, up, 6, 1);
				drawArrow(g, 0xd6d6ca, left, down, 6, 2);
			}
		} else if (hasFrame)
			drawBox(g, listContent, 0, true);
		listContent.setClipFrame(g);
		activeFont.getHeight(); // Renderer draws with the font whose height was asked last
		// Line indexes are shifted by one because lineWidths[0] holds the count, and the lines are
		// drawn centred on the middle of the content area.
		if (y < listFrame.bottom - lineHeight && startIndex < itemCount) {
			int entryIndex = startIndex + (listFrame.top - y) / lineHeight;
			int entryCount = Math.min(itemCount - startIndex, (listFrame.bottom - y) / lineHeight);
			Renderer.drawEntries(textBuf, lineWidths, entryIndex + 1, entryCount, listContent.left + (listContent.width >> 1), y, 0x11);
		}
		if (scrollable) {
			scrollBar.setClipFrame(g);
			// Thumb length is the visible share of the text in 16.16 fixed point, at least 7. A
			// 50-pixel bar, 40-pixel content, 10-pixel lines and 8 lines give 50 * 40 / 80 = 25.
			int h = (int) (((long) scrollBar.height * listContent.height << 16) / (lineHeight * itemCount) >> 16);
			if (h < 7)
				h = 7;
			// The thumb offset scales scrollPos over scrollMax across the free track. In the same
			// example scrollMax is 64, so scrollPos 32 puts the thumb (50 + 1 - 25) * 32 / 64 = 13
			// pixels down.
			int offset = ((scrollBar.height + 1 - h) * scrollPos << 12) / scrollMax >> 12;
			ResourceLoader.scrollThumb.set(scrollBar.left, scrollBar.top + offset, 7, h);
			drawBox(g, scrollBar, 0x606060, true);
			drawBox(g, ResourceLoader.scrollThumb, 0xd6d6ca, true);
		}
		ResourceLoader.clipState.restore(g);
	}

	/**
	 * Reads savedHeld, the snapshot from updateTiming. Keys that toGameAction maps to 4 scroll
	 * forward, and those it maps to 0 scroll back, by step sixteenths of a line, clamped to 0 and
	 * scrollMax - 1. It returns true for these keys even when the list cannot scroll.
	 */
	static final boolean handleScroll(int step) {
		if ((savedHeld & 0x1ef0f) != 0) {
			if ((savedHeld & 0x8002) != 0) {
				if (scrollable && (scrollPos += step) >= scrollMax) {
					scrollPos = scrollMax - 1;
				}
				return true;
			}
			if ((savedHeld & 0x201) != 0) {
				if (scrollable && (scrollPos -= step) < 0)
					scrollPos = 0;
				return true;
			}
		}
		return false;
	}

	static final void drawFrame(int id, Font font, Rect rect, int flags) {
		ResourceLoader.loadText(id, textBuf);
		drawList(font, rect, flags);
	}

	/**
	 * Lays out without a scroll bar first. Only if the wrapped text is taller than the content
	 * area is it laid out again with the bar, which narrows the content and rewraps the text.
	 */
	static final void drawList(Font font, Rect rect, int flags) {
		setupList(font, rect, flags, false);
		if (itemCount * font.getHeight() > listContent.height)
			setupList(font, rect, flags, true);
	}

	/**
	 * With a scroll bar, the bar is 7 pixels wide at the right edge and inset 7 at top and bottom
	 * for the arrows, and the content loses 11 pixels of width. A 100x60 rect at (0,0) gives
	 * content (2, 2, 89, 56).
	 */
	private static final void setupList(Font font, Rect rect, int flags, boolean scrollable) {
		activeFont = font;
		listFrame.setTo(rect);
		if (scrollable) {
			scrollBar.set(rect.right - 7, rect.top + 7, 7, rect.height + 1 - 7 - 7);
			listContent.set(rect.left + 2, rect.top + 2, rect.width - 7 - 4, rect.height - 4);
		} else
			listContent.set(rect.left + 2, rect.top + 2, rect.width - 4, rect.height - 4);
		InputHandler.scrollable = scrollable;
		if (textBuf.length() > 0) {
			font.getHeight(); // Renderer measures with the font whose height was asked last
			Renderer.measure(textBuf, lineWidths, listContent.width, (short) 0x7c);
			itemCount = lineWidths[0];
		} else
			itemCount = 0;
		scrollPos = 0;
		// Computed in sixteenths of a line before any shrink below. It is negative when the text
		// fits, but only scrollable lists use it.
		scrollMax = (itemCount << 4) - (listContent.height << 4) / activeFont.getHeight();
		// Flag 1 shrinks a short list to its text height plus 4; 0x20 then moves it to the bottom
		// of the old frame and 2 centres it. A 60-pixel frame with three 12-pixel lines becomes 40
		// high and moves 20 or 10 pixels.
		if ((flags & 1) != 0 && itemCount * font.getHeight() < listContent.height) {
			int oldHeight = listFrame.height;
			listContent.height = itemCount * font.getHeight();
			listFrame.height = listContent.height + 4;
			if ((flags & 0x22) != 0) {
				int off = 0;
				if ((flags & 0x20) != 0)
					off = oldHeight - listFrame.height;
				else if ((flags & 2) != 0)
					off = oldHeight - listFrame.height >> 1;
				if (off != 0) {
					listContent.top += off;
					listFrame.top += off;
				}
			}
		}
		// Flag 0x40 suppresses the background box in drawPanel.
		hasFrame = (flags & 0x40) == 0;
	}
}
