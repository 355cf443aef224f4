/*
 * Tests SudokuData's static board and its statistics. Before each test every cell is cleared with
 * the last argument true, the current game is reset, and two cells are placed: a 5 at (8, 0) and a
 * 7 carrying the 0x80 bit at (4, 4), which the clue test shows cannot be changed.
 * scanCompletedGames is then fed slots written by Game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

public class SudokuDataTest {

	@Before
	public void emptyBoard() {
		for (int i = 0; i < 81; i++) {
			SudokuData.setCell(i % 9, i / 9, (byte) 0, 0, true);
		}
		SudokuData.currentGame.reset();
		SudokuData.setCell(8, 0, (byte) 5, 0, true);
		SudokuData.setCell(4, 4, (byte) (0x80 | 7), 0, true);
	}

	@Test
	public void setCellReportsRowColumnAndBlockClashes() {
		// (0, 0) shares the second coordinate, (8, 8) the first, and (7, 1) only the 3x3 block
		// with the 5 at (8, 0), giving codes 1, 2 and 3.
		assertEquals(1, SudokuData.setCell(0, 0, (byte) 5, 0, false));
		assertEquals(2, SudokuData.setCell(8, 8, (byte) 5, 0, false));
		assertEquals(3, SudokuData.setCell(7, 1, (byte) 5, 0, false));
		assertEquals(0, SudokuData.getCell(7, 1, 0));
		assertEquals(0, SudokuData.currentGame.filledCells);

		assertEquals(0, SudokuData.setCell(0, 1, (byte) 5, 0, false));
		assertEquals(5, SudokuData.getCell(0, 1, 0));
		assertEquals(1, SudokuData.currentGame.filledCells);
		SudokuData.setCell(0, 1, (byte) 0, 0, false);
		assertEquals(0, SudokuData.currentGame.filledCells);
	}

	@Test
	public void clueCellsStayFixed() {
		// Writing over the 0x80-marked cell returns 0 yet leaves its value in place.
		assertEquals(0, SudokuData.setCell(4, 4, (byte) 3, 0, false));
		assertEquals((byte) (0x80 | 7), SudokuData.getCell(4, 4, 0));
		SudokuData.setCell(4, 4, (byte) 0, 0, false);
		assertEquals((byte) (0x80 | 7), SudokuData.getCell(4, 4, 0));
		assertEquals(0, SudokuData.currentGame.filledCells);
	}

	@Test
	public void statusFiguresComeFromTheFinishedGamesOnly() throws Exception {
		byte[] slots = new byte[500 * Game.recordSize()];
		// index,state,filled,moves,hints,limit,time; game 20 is started, not finished
		String[] games = { "3,2,50,55,2,20,90000", "10,2,45,45,0,20,30000", "20,1,5,5,0,20,1000",
				"7,2,60,61,1,15,200000" };
		for (String summary : games) {
			Game game = new Game();
			game.parse(summary);
			ByteArrayOutputStream slot = new ByteArrayOutputStream();
			game.write(new DataOutputStream(slot));
			// Each record goes to the slot at gameIndex * recordSize, for example game 7 at byte 7
			// * recordSize.
			System.arraycopy(slot.toByteArray(), 0, slots, game.gameIndex * Game.recordSize(), Game.recordSize());
		}
		Field gameData = SudokuData.class.getDeclaredField("gameData");
		gameData.setAccessible(true);
		gameData.set(null, slots);
		assertTrue(SudokuData.scanCompletedGames());
		// Only state-2 games count: 3, 10 and 7, while game 20 in state 1 is skipped, so hints are
		// 2 + 0 + 1 = 3 and the best and worst times are 30000 and 200000.
		assertEquals(3, SudokuData.completedCount);
		assertEquals(30000, SudokuData.bestTime);
		assertEquals(10, SudokuData.bestGameIndex);
		assertEquals(200000, SudokuData.worstTime);
		assertEquals(7, SudokuData.worstGameIndex);
		assertEquals(590, SudokuData.bestScore);
		assertEquals(3, SudokuData.hintCount);

		gameData.set(null, new byte[500 * Game.recordSize()]);
		// With every slot zero no game is finished, so the scan returns false and the figures fall
		// back to 0 and -1.
		assertFalse(SudokuData.scanCompletedGames());
		assertEquals(0, SudokuData.completedCount);
		assertEquals(-1, SudokuData.bestGameIndex);
		assertEquals(0, SudokuData.hintCount);
	}
}
