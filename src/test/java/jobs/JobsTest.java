/*
 * Plays through the game's main jobs with the phone's keys, one test per job. Each test starts its
 * own Phone in try-with-resources, so close ends the game and its SMS listener before the next
 * test. Assertions read the canvas state number, canvas and SudokuData fields by reflection, and
 * the puzzle data file. Jobs 6 and 7 use file record stores: they wipe them first, then start
 * twice to check what a restart keeps.
 */
package jobs;

import static harness.Phone.DOWN;
import static harness.Phone.LEFT;
import static harness.Phone.POUND;
import static harness.Phone.RIGHT;
import static harness.Phone.SELECT;
import static harness.Phone.SOFT_LEFT;
import static harness.Phone.SOFT_RIGHT;
import static harness.Phone.STAR;
import static harness.Phone.UP;
import static harness.Phone.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import harness.Phone;

/** Jobs 1 to 11 of GAPS.md section 6, each played with the phone's keys from the main menu. */
public class JobsTest {

	/** New, Easy (allowance 20), game number, left soft: the board of that game. */
	private static void newGame(Phone p, String number) {
		p.choose(p.translate("keyNew")).choose(p.translate("keyEasy")).type(number).key(SOFT_LEFT);
		assertEquals(15, p.state());
	}

	/**
	 * Game.getElapsedTime adds the running span, so two reads differ while the clock runs and
	 * match while it is stopped.
	 */
	private static long elapsed(Phone p) {
		return (Long) Phone.call(p.game(), "getElapsedTime");
	}

	/**
	 * Lists the 81 cells row by row without the clue bit. For example, i = 10 is column 1, row 1.
	 */
	private static String board(Phone p) {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			cells.append(p.cell(i % 9, i / 9));
		}
		return cells.toString();
	}

	@Test
	public void job01_splashThenMainMenu() throws Exception {
		try (Phone p = Phone.start(false)) {
			assertTrue(p.sawSplash);
			assertEquals(Arrays.asList("New", "Resume", "Settings", "Status", "Reset", "Help", "About"), p.menu());
			assertEquals(0, p.state());
			assertEquals(500, p.stat("SudokuData", "gameCount"));
		}
	}

	@Test
	public void job02_menuSlidesOpensGoesBackAndQuits() throws Exception {
		try (Phone p = Phone.start(false)) {
			Object menu = p.get("navigator");
			// keys wait while the saving dialog is up
			Object saving = Phone.call(p.cls("ImageCache"), "loadImage", "/sudoku/Images320x240/saving.png");
			p.onUi(() -> Phone.call(p.canvas, "showDialog", "Saving", "Saving", null, saving, null, 10));
			// Each key is followed by paint(3), because a menu slides over three paints.
			p.key(RIGHT).paint(3);
			assertEquals(0, get(menu, "selectedRow"));
			p.onUi(() -> Phone.call(p.canvas, "dismissPopup", -1, true));
			p.key(RIGHT).paint(3);
			assertEquals(1, get(menu, "selectedRow"));
			p.key(LEFT).paint(3);
			assertEquals(0, get(menu, "selectedRow"));
			p.key(SELECT);
			assertEquals(1, p.state());
			assertEquals(p.translate("keyEasy"), p.menu().get(0));
			p.key(SOFT_RIGHT);
			assertEquals(0, p.state());
			assertEquals(7, p.menu().size());
			p.paint(3);
			// SOFT_LEFT on the main menu opens the selected New just as SELECT did.
			p.key(SOFT_LEFT);
			assertEquals(1, p.state());
			// Back on the main menu, SOFT_RIGHT asks whether to quit.
			p.key(SOFT_RIGHT).paint(3).key(SOFT_RIGHT);
			assertTrue(p.popup().contains(p.translate("keyGameQuit")));
			p.display.keyPressed(SOFT_LEFT); // yes: the game ends itself, so no waiting on the phone
			// The game counts as ended only when the MIDlet reports destroyed and its static
			// instance is cleared.
			Phone.waitFor(() -> (Boolean) get(p.midlet, "destroyed")
					&& p.stat("sudoku.SudokuMIDlet", "instance") == null ? true : null);
		}
	}

	@Test
	public void job03_newGamePicksLevelAndNumber() throws Exception {
		try (Phone p = Phone.start(false)) {
			p.choose("New").choose("Easy");
			assertEquals(6, p.state());
			assertEquals(20, p.stat("SudokuData", "hintAllowance"));
			// Numbers 0 and 501 fall outside 1 to 500. Each shows the invalid-ID text, and
			// SOFT_LEFT then keeps the number entry, state 6.
			for (String invalid : new String[] { "0", "501" }) {
				p.type(invalid);
				assertTrue(invalid, p.paint().contains(p.translate("keyInvalidGameID")));
				p.key(SOFT_LEFT).key(LEFT, LEFT, LEFT);
				assertEquals(invalid, 6, p.state());
			}
			p.type("12");
			String info = p.paint();
			assertTrue(info, info.contains(p.translate("keyScore") + ": 0"));
			assertTrue(info, info.contains(p.translate("keyGameStatus") + ": " + p.translate("keyNew")));
			assertTrue(info, info.contains(p.translate("keyHintCount") + ": 0"));
			p.key(SOFT_LEFT);
			assertEquals(15, p.state());
			// Game numbers start at 1 and indexes at 0, so game 12 is index 11.
			assertEquals(11, get(p.game(), "gameIndex"));
			assertEquals(20, p.stat("SudokuData", "hintAllowance"));
		}
	}

	@Test
	public void job04_playClashHintClearOverlaysAndFinish() throws Exception {
		try (Phone p = Phone.start(false)) {
			newGame(p, "1");
			String[] puzzle = Phone.puzzle(1);
			// x is the first empty cell. clash is the first clue digit of the top row, so entering
			// it there breaks the row rule.
			int x = puzzle[0].indexOf('0');
			char clash = puzzle[0].substring(0, 9).replace("0", "").charAt(0);
			char right = puzzle[1].charAt(x);
			for (int i = 0; i < x; i++) {
				p.key(RIGHT);
			}
			// Confirms that the first empty cell lies in the top row, where x doubles as the
			// column.
			assertEquals(x, p.get("m_cursorCol"));
			// The clashing digit is refused, so the cell stays empty and the rule overlay opens.
			p.key(clash);
			assertEquals(0, p.cell(x, 0));
			assertTrue((Boolean) p.get("m_hintVisible"));
			assertEquals(p.translate("keySudokuRule" + p.get("m_ruleIndex")), p.get("m_ruleContent"));
			p.key(POUND);
			assertFalse((Boolean) p.get("m_hintVisible"));
			p.key(right);
			assertEquals(right - '0', p.cell(x, 0));
			// '0' clears the cell; the hint below refills it with the solution digit and counts
			// one hint.
			p.key('0');
			assertEquals(0, p.cell(x, 0));
			p.key(STAR);
			assertEquals(right - '0', p.cell(x, 0));
			assertEquals(1, get(p.game(), "hintsUsed"));
			assertTrue(p.paint().contains("The number"));
			// POUND closes the hint text. SOFT_LEFT opens the options overlay, and POUND closes it
			// in turn.
			p.key(POUND, SOFT_LEFT);
			assertTrue((Boolean) p.get("m_optionsVisible"));
			p.key(POUND);
			assertFalse((Boolean) p.get("m_optionsVisible"));
			p.solve(1);
			assertTrue(p.popup(), p.popup().startsWith(p.translate("keyGameFinished")));
			assertTrue(p.popup(), p.popup().contains(p.translate("keyHint") + ": 1"));
			assertTrue((Boolean) Phone.call(p.game(), "isSolved"));
		}
	}

	@Test
	public void job05_leaveSavesAndStopsTheClockResumeContinues() throws Exception {
		try (Phone p = Phone.start(false)) {
			p.choose("Resume");
			assertTrue(p.popup(), p.popup().contains(p.translate("keyNoGameText")));
			p.key(SOFT_LEFT);
			assertNull(p.popup());
			assertEquals(0, p.state());
			newGame(p, "2");
			int x = Phone.puzzle(2)[0].indexOf('0');
			for (int i = 0; i < x; i++) {
				p.key(RIGHT);
			}
			// Hint on the first empty cell, close the overlay, then SOFT_RIGHT and SOFT_LEFT leave
			// to the main menu, stopping the clock.
			p.key(STAR, POUND, SOFT_RIGHT, SOFT_LEFT);
			assertEquals(0, p.state());
			long stopped = elapsed(p);
			Thread.sleep(300);
			assertEquals(stopped, elapsed(p));

			// Record 1 holds the 35-byte slots. Skipping slot 0 leaves slot 1, the slot for game
			// 2.
			RecordStore rs = RecordStore.openRecordStore("rsSUDOKU", false);
			DataInputStream saved = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			Object slot = p.cls("Game").newInstance();
			saved.skipBytes(35);
			Phone.call(slot, "read", saved);
			// 17500 is 500 slots × 35 bytes. After the 70 bytes of slots 0 and 1, this skip lands
			// just past the last slot, where an int of 1 is expected.
			saved.skipBytes(17500 - 2 * 35);
			assertEquals(1, saved.readInt());
			assertEquals(stopped, Phone.call(slot, "getElapsedTime"));
			assertEquals(1, get(slot, "hintsUsed"));

			p.paint(3);
			p.choose("Resume");
			assertEquals(15, p.state());
			assertEquals(Phone.puzzle(2)[1].charAt(x) - '0', p.cell(x, 0));
			Thread.sleep(100);
			// The resumed clock runs again, so the time passes the stored value.
			assertTrue(elapsed(p) > stopped);
		}
	}

	@Test
	public void job06_quitAndRestartResumesBoardTimeAndHints() throws Exception {
		Phone.wipeStores();
		String board;
		long before;
		try (Phone p = Phone.start(true)) {
			newGame(p, "3");
			String[] puzzle = Phone.puzzle(3);
			int x = puzzle[0].indexOf('0');
			for (int i = 0; i < x; i++) {
				p.key(RIGHT);
			}
			// Enters the right digit at x, moves right and down, then takes a hint there. The
			// sleep lets the clock gather some time before it is read.
			p.key(puzzle[1].charAt(x), RIGHT, DOWN, STAR);
			Thread.sleep(200);
			board = board(p);
			before = elapsed(p);
		}
		try (Phone p = Phone.start(true)) {
			p.choose("Resume");
			assertEquals(15, p.state());
			assertEquals(2, get(p.game(), "gameIndex"));
			assertEquals(board, board(p));
			assertEquals(1, get(p.game(), "hintsUsed"));
			assertEquals(20, p.stat("SudokuData", "hintAllowance"));
			long after = elapsed(p);
			// The clock kept running from this read through close and restart. The 1.5 s bound
			// allows for that span while still catching a clock that did not resume.
			assertTrue(before + " then " + after, after >= before && after < before + 1500);
		}
	}

	@Test
	public void job07_settingsAreSavedAndUsed() throws Exception {
		Phone.wipeStores();
		try (Phone p = Phone.start(true)) {
			p.choose("Settings");
			assertEquals(5, p.state());
			p.choose("Grid style").choose("Space");
			assertEquals("Space", p.get("m_gridStyle"));
			p.key(SOFT_RIGHT).paint(3);
			p.choose("User name");
			// Four LEFT presses erase the four letters of "User". An empty name is refused with a
			// popup, and the old name stays.
			p.key(LEFT, LEFT, LEFT, LEFT, SOFT_LEFT);
			assertTrue(p.popup(), p.popup().startsWith(p.translate("keyUserNameEmpty")));
			assertEquals("User", p.stat("SudokuData", "userName"));
			// Multi-tap: 2 gives A and 66 gives n. The pause ends that letter, so the next 66
			// starts a new n: "Ann".
			p.key(SOFT_LEFT).key(LEFT, LEFT, LEFT, LEFT).type("266");
			Thread.sleep(800); // a new letter on the same key
			p.type("66").key(SOFT_LEFT);
			assertEquals("Ann", p.stat("SudokuData", "userName"));
			assertEquals(5, p.state());
			p.paint(3);
			p.choose("User name");
			// 15 letters fill the field; pressing the last key again still cycles the last letter
			p.key(LEFT, LEFT, LEFT).type("2323232323232322").key(SOFT_LEFT);
			assertEquals("Adadadadadadadb", p.stat("SudokuData", "userName"));
			p.paint(3);
			p.choose("Language");
			// The fourth language entry is German; its labels must appear on the main menu and
			// survive the restart below.
			p.key(DOWN, DOWN, DOWN, SELECT, SOFT_RIGHT);
			assertEquals("de", p.stat("SudokuData", "language"));
			p.key(SOFT_RIGHT);
			assertEquals(0, p.state());
			assertEquals(Arrays.asList("Neu", "Fortsetzen", "Einstellungen", "Status", "Zur\u00fccksetzen", "Hilfe",
					"Info"), p.menu());
		}
		try (Phone p = Phone.start(true)) {
			assertEquals("Neu", p.menu().get(0));
			assertEquals("Adadadadadadadb", p.stat("SudokuData", "userName"));
			newGame(p, "4");
			p.paint();
			// A cached image of the Space style proves the saved grid style is used on the board.
			assertTrue(((java.util.Hashtable<?, ?>) p.stat("ImageCache", "imageCache"))
					.containsKey("/sudoku/Images320x240/spacetop.png"));
			assertTrue(((java.util.Hashtable<?, ?>) p.stat("ImageCache", "imageCache"))
					.containsKey("/sudoku/Images320x240/casino/1.png"));
		}
	}

	@Test
	public void job08_statusCountsAFinishedGame() throws Exception {
		try (Phone p = Phone.start(false)) {
			newGame(p, "5");
			String[] puzzle = Phone.puzzle(5);
			// Counts the '0' clues, that is the cells the player must fill.
			int empty = puzzle[0].replaceAll("[1-9]", "").length();
			int x = puzzle[0].indexOf('0');
			for (int i = 0; i < x; i++) {
				p.key(RIGHT);
			}
			p.key(STAR).solve(5);
			// Solving stops the clock, so this time must equal the best and worst times recorded.
			long time = elapsed(p);
			p.key(SOFT_RIGHT);
			assertEquals(0, p.state());
			p.paint(3);
			p.choose("Status");
			assertEquals(8, p.state());
			String shown = p.paint();
			assertEquals(1, p.stat("SudokuData", "completedCount"));
			assertEquals(4, p.stat("SudokuData", "bestGameIndex"));
			assertEquals(4, p.stat("SudokuData", "worstGameIndex"));
			assertEquals(time, p.stat("SudokuData", "bestTime"));
			assertEquals(time, p.stat("SudokuData", "worstTime"));
			assertEquals(1, p.stat("SudokuData", "hintCount"));
			// Game.getScore is 10 × filled cells − 10 × hints. With all empty cells filled and one
			// hint, 50 empty cells give 500 − 10 = 490.
			assertEquals(10L * (empty - 1), p.stat("SudokuData", "bestScore"));
			assertTrue(shown, shown.contains("\n" + 10 * (empty - 1) + "\n"));
			assertTrue(shown, shown.contains("\n5\n"));
		}
	}

	@Test
	public void job09_resetDeletesAllGamesAndTheChallenge() throws Exception {
		try (Phone p = Phone.start(false)) {
			newGame(p, "6");
			// Leaves the game so it is saved; slot 5 holds game 6.
			p.key(SOFT_RIGHT, SOFT_LEFT).paint(3);
			assertTrue((Boolean) Phone.call(Phone.call(p.cls("SudokuData"), "loadGame", 5), "isStarted"));
			p.choose("Reset").choose(p.translate("keyDeleteAllMenu"));
			assertTrue(p.popup(), p.popup().contains(p.translate("keyDeleteAll")));
			p.key(SOFT_LEFT);
			assertEquals(2, p.state());
			// Deleting all games resets the current game to index -1 and clears slot 5.
			assertEquals(-1, get(p.game(), "gameIndex"));
			assertFalse((Boolean) Phone.call(Phone.call(p.cls("SudokuData"), "loadGame", 5), "isStarted"));

			// A fresh Game is placed as the reference challenge, so that deleting the challenge
			// has something to remove.
			p.cls("SudokuData").getField("referenceGame").set(null, p.cls("Game").newInstance());
			p.paint(3);
			p.choose(p.translate("keyDeleteChallengeMenu"));
			assertTrue(p.popup(), p.popup().contains(p.translate("keyDeleteChallenge")));
			p.key(SOFT_LEFT);
			assertNull(p.stat("SudokuData", "referenceGame"));
			assertEquals(2, p.state());
		}
	}

	@Test
	public void job10_helpPagesScrollAndAboutSlidesIn() throws Exception {
		try (Phone p = Phone.start(false)) {
			p.choose("Help");
			assertEquals(4, p.state());
			String[] pages = { "Intro", "GameRules", "GetStart", "Hints", "Controls", "Scoring" };
			int scrolled = 0;
			for (int i = 0; i < pages.length; i++) {
				p.paint(3);
				p.choose(p.menu().get(i));
				// Help pages 1 to 5 are states 20 to 24, and the sixth page is state 26.
				assertEquals(i < 5 ? 20 + i : 26, p.state());
				String text = p.translate("key" + pages[i] + "Txt");
				assertTrue(pages[i], p.paint().contains(text.substring(0, text.indexOf(' '))));
				boolean more = (Boolean) p.get("m_moreBelow");
				p.key(DOWN);
				// When more text lies below, DOWN lowers m_helpScroll from 4. Otherwise it stays
				// at 4, and UP brings it back to 4.
				assertEquals(pages[i], more, (Integer) p.get("m_helpScroll") < 4);
				scrolled += more ? 1 : 0;
				p.key(UP);
				assertEquals(4, p.get("m_helpScroll"));
				p.key(SOFT_RIGHT);
				assertEquals(4, p.state());
			}
			assertTrue(scrolled > 0);
			p.key(SOFT_RIGHT).paint(3);
			p.choose("About");
			assertEquals(14, p.state());
			Object about = p.get("m_aboutScreen");
			int start = (Integer) get(about, "scrollY");
			// Forty paints let the About text slide in until scrollY is at or below 0.
			String shown = p.paint(39).paint();
			assertTrue(start > 0 && (Integer) get(about, "scrollY") <= 0);
			assertTrue(shown, shown.contains("Sudoku v1.0.0"));
			assertTrue(shown, shown.contains("Sample Games (c) 2007"));
		}
	}

	@Test
	public void job11_pauseStopsTheClockAndTheGameComesBack() throws Exception {
		try (Phone p = Phone.start(false)) {
			newGame(p, "7");
			p.key(STAR);
			String board = board(p);
			// The emulator's pause must stop the clock. The resume must bring back the board
			// canvas with the same cells and a running clock.
			MIDletBridge.getMIDletAccess(p.midlet).pauseApp();
			long paused = elapsed(p);
			Thread.sleep(300);
			assertEquals(paused, elapsed(p));
			MIDletBridge.getMIDletAccess(p.midlet).startApp();
			p.paint();
			assertEquals(15, p.state());
			assertEquals(p.canvas, p.display.getCurrent());
			assertEquals(board, board(p));
			Thread.sleep(100);
			assertNotEquals(paused, elapsed(p));
		}
	}
}
