package unnamed;

import static org.junit.Assert.assertEquals;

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
		assertEquals(0, SudokuData.setCell(4, 4, (byte) 3, 0, false));
		assertEquals((byte) (0x80 | 7), SudokuData.getCell(4, 4, 0));
		SudokuData.setCell(4, 4, (byte) 0, 0, false);
		assertEquals((byte) (0x80 | 7), SudokuData.getCell(4, 4, 0));
		assertEquals(0, SudokuData.currentGame.filledCells);
	}
}
