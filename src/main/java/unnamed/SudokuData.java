/*
 * Holds the whole game state in static fields and moves it between the bundled puzzle resource,
 * the record store and two 81-cell boards. loadGameCount must run first: it reads the puzzle count
 * and sizes gameData, the packed array of fixed-size Game records that loadGame,
 * scanCompletedGames, loadGameState and saveGameState read or write. loadPuzzle fills board 0 with
 * the puzzle, with clues flagged by bit 7, and board 1 with the solution. setCell, findConflict
 * and checkComplete then work on those boards during play. Language, grid style and user name each
 * live in their own record store as one UTF string in record 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import sudoku.SudokuMIDlet;

public final class SudokuData {
	/**
	 * The game in play; saveGameState writes it back into its slot in gameData.
	 */
	public static Game currentGame = new Game();
	public static Game referenceGame;
	/**
	 * Reused by every loadGame call, so each call replaces its contents; keep a copy, as
	 * loadPuzzle does with copyFrom, before loading another game.
	 */
	public static Game loadedGame = new Game();
	public static Game challengeGame = new Game();
	/**
	 * A value of 1 makes the save dialogs load only the saving image and skip the overlay and
	 * background images.
	 */
	public static byte memoryTier = -1;
	public static int fillColor = 0x8cbb9a;
	public static int filledCount = 0;
	public static String appVersion = null;
	public static String vendorName = null;
	public static String userName = "User";
	public static String gridStyle = "CHALK";
	public static String language;
	/**
	 * Replaced by loadGameCount from the resource header.
	 */
	public static int gameCount = 500;
	public static int pendingCount = 0;
	/**
	 * saveAll moves this into currentGame.hintLimit and resets it.
	 */
	public static int hintAllowance = 0;
	/**
	 * Board 0 is the player's grid and board 1 the solution. A cell sits at index y * 9 + x, so
	 * (4, 2) is index 22. Given clues keep bit 7 set, so they read as negative bytes.
	 */
	private static byte[][] cellValues = new byte[2][81];
	/**
	 * Packed Game records, with record i starting at i * Game.recordSize(); null until
	 * loadGameCount allocates it.
	 */
	private static byte[] gameData = null;
	/**
	 * Number of blank cells in the loaded puzzle. loadPuzzle counts it and checkComplete compares
	 * it with currentGame.filledCells.
	 */
	public static int emptyCells = 0;
	/**
	 * Statistics filled by scanCompletedGames; starting at Long.MAX_VALUE means the first solved
	 * game always lowers it.
	 */
	public static long bestTime = Long.MAX_VALUE;
	public static int completedCount = 0;
	public static int bestGameIndex = -1;
	public static long worstTime = 0;
	public static int worstGameIndex = -1;
	public static long bestScore = 0;
	public static int hintCount = 0;
	public static Image upArrowImage = null;
	public static Image downArrowImage = null;

	private SudokuData() {
	}

	/**
	 * Outside replay mode only the game's own solved flag counts. In replay mode the grid is also
	 * accepted when every blank was filled and Strings built from board 0 and board 1 are equal.
	 * Both boards carry the same flagged clue bytes, so only the player's digits can differ. A
	 * match marks the game solved.
	 */
	public static boolean checkComplete(boolean replayMode) {
		if (true == currentGame.isSolved()) {
			return true;
		} else if (false == replayMode) {
			return false;
		} else if (currentGame.filledCells != emptyCells) {
			return false;
		} else if (0 != new String(cellValues[0]).compareTo(new String(
				cellValues[1]))) {
			return false;
		} else {
			currentGame.markSolved();
			return true;
		}
	}

	private static byte[] getGameData() {
		return gameData;
	}

	/**
	 * Zeroes the bytes of one record, e.g. index 2 covers bytes 2 * size up to 3 * size - 1.
	 */
	public static void clearGame(int gameIndex) {
		for (int it = gameIndex * Game.recordSize(); it < gameIndex
				* Game.recordSize() + Game.recordSize(); it++) {
			gameData[it] = 0;
		}
	}

	/**
	 * Skips to the record's offset and decodes it into the shared loadedGame. A read failure is
	 * swallowed and loadedGame is returned all the same.
	 */
	public static Game loadGame(int gameIndex) {
		ByteArrayInputStream bais = new ByteArrayInputStream(gameData);
		DataInputStream dis = new DataInputStream(bais);
		try {
			dis.skipBytes(gameIndex * Game.recordSize());
			loadedGame.read(dis);
			loadedGame.gameIndex = gameIndex;
		} catch (Exception e) {
			// Nothing to do
		}
		UiUtil.closeInput(dis);
		System.gc();
		return loadedGame;
	}

	/**
	 * Builds the user name, a "|" and the game's summary.
	 */
	public static String describeGame(int gameIndex) {
		Game game = loadGame(gameIndex);
		return new StringBuffer().append(userName).append("|").append(
				game.summary()).toString();
	}

	public static String describeCurrentGame() {
		return new StringBuffer().append(userName).append("|").append(
				currentGame.summary()).toString();
	}

	/**
	 * Drops the old buffer and runs a collection before allocating a zeroed one of the same size,
	 * so the old array can be reclaimed first.
	 */
	public static void resetGameData() {
		int sz = gameData.length;
		gameData = null;
		System.gc();
		gameData = new byte[sz];
	}

	/**
	 * Reads the first gameCount records in order into a scratch Game. Only started, solved games
	 * add to the count and hint total, raise bestScore, and set the fastest and slowest solve
	 * times with their indexes. Ties keep the earlier index because the comparisons are strict.
	 * Totals are reset at the start, so repeated scans don't add up. Returns true if at least one
	 * solved game was found.
	 */
	public static boolean scanCompletedGames() {
		boolean result = false;
		ByteArrayInputStream bais = new ByteArrayInputStream(getGameData());
		DataInputStream dis = new DataInputStream(bais);
		Game tempGame = new Game();
		completedCount = 0;
		hintCount = 0;
		bestScore = 0;
		bestTime = Long.MAX_VALUE;
		bestGameIndex = -1;
		worstTime = 0;
		worstGameIndex = -1;
		try {
			for (int i = 0; i < gameCount; i++) {
				tempGame.read(dis);
				if (true == tempGame.isStarted()) {
					if (true == tempGame.isSolved()) {
						result = true;
						completedCount++;
						hintCount += tempGame.hintsUsed;
						if (tempGame.getScore() > bestScore) {
							bestScore = tempGame.getScore();
						}

						if (tempGame.getSolveTime() < bestTime) {
							bestTime = tempGame.getSolveTime();
							bestGameIndex = i;
						}

						if (tempGame.getSolveTime() > worstTime) {
							worstTime = tempGame.getSolveTime();
							worstGameIndex = i;
						}

					}
				}
			}
		} catch (Exception e) {
			// Nothing to do
		}
		UiUtil.closeInput(dis);
		return result;
	}

	/**
	 * In replay mode the value is stored with no checks or counters. Otherwise a clue cell is left
	 * alone, and clearing a cell with 0 updates the game's count. A digit is first checked by
	 * findConflict; any nonzero code is returned unchanged and the cell stays as it was. The
	 * filled count rises only when an empty cell gets a digit, so replacing 4 with 7 counts
	 * nothing.
	 */
	public static int setCell(int x, int y, byte value, int board,
			boolean replayMode) {
		int cellIndex = y * 9 + x;
		if (cellValues[board][cellIndex] != value) {
			if (true == replayMode) {
				cellValues[board][cellIndex] = value;
			} else if ((cellValues[board][cellIndex] & ~0x7f) != 0xffffff80) {
				// cells with the high bit set are given clues and stay fixed
				if (value == 0) {
					currentGame.cellCleared();
					cellValues[board][cellIndex] = value;
				} else {
					int retVal;
					if ((retVal = findConflict(x, y, value)) != 0) {
						return retVal;
					} else {
						if (cellValues[board][cellIndex] == 0) {
							currentGame.cellFilled();
						}
						cellValues[board][cellIndex] = value;
					}
				}
			}
		}
		return 0;
	}

	// returns 3 for a clash in the block, 1 in the row, 2 in the column, 0 for none
	private static int findConflict(int x, int y, byte value) {
		// x = 7 gives block column 2, so startX is 6 and columns 6 to 8 are scanned.
		int besideY = y / 3;
		int besideX = x / 3;
		int startY = besideY * 3;
		int startX = besideX * 3;
		// Only board 0 is checked. The block pass skips cells that share the row or column with
		// (x, y), since the later passes cover those, so such a clash is reported as 1 or 2 rather
		// than 3. Masking with 0x7f strips the clue flag, so a clue 5 matches value 5. The cell
		// itself is never compared.
		for (int i = startY; i < startY + 3; i++) {
			for (int j = startX; j < startX + 3; j++) {
				if (i != y && j != x) {
					if ((getCell(j, i, 0) & 0x7f) == value) {
						return 3;
					}
				}
			}
		}

		for (int i = 0; i < 9; i++) {
			if (i != x) {
				if ((getCell(i, y, 0) & 0x7f) == value) {
					return 1;
				}
			}
		}

		for (int i = 0; i < 9; i++) {
			if (i != y) {
				if ((getCell(x, i, 0) & 0x7f) == value) {
					return 2;
				}
			}
		}

		return 0;
	}

	/**
	 * A lower play time wins: a reference time below the current one means a loss, and equal times
	 * mean a draw. referenceGame must be set before this method, hasLost or hasWon is called.
	 */
	public static String getResultMessage() {
		String keyVal = null;
		if (referenceGame.getPlayTime() < currentGame.getPlayTime()) {
			keyVal = Messages.translate("keyYouLose");
		} else if (referenceGame.getPlayTime() == currentGame.getPlayTime()) {
			keyVal = Messages.translate("keyDrawGame");
		} else {
			keyVal = Messages.translate("keyYouWin");
		}
		return keyVal;
	}

	public static boolean hasLost() {
		if (referenceGame.getPlayTime() < currentGame.getPlayTime()) {
			return true;
		}
		return false;
	}

	public static boolean hasWon() {
		if (referenceGame.getPlayTime() > currentGame.getPlayTime()) {
			return true;
		}
		return false;
	}

	public static byte getCell(int x, int y, int board) {
		return cellValues[board][y * 9 + x];
	}

	public static boolean loadPuzzle(int gameIndex) throws Exception {
		emptyCells = 0;
		InputStream inputStream = SudokuMIDlet.instance.getClass()
				.getResourceAsStream("/sudoku/Data/SudokuGames.properties");
		DataInputStream dis = new DataInputStream(inputStream);
		// Copies the saved record for this index into currentGame before the grid is read.
		currentGame.copyFrom(loadGame(gameIndex));
		// 5 header bytes, then 165 bytes per puzzle
		dis.skipBytes(5 + 165 * gameIndex);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				// Subtracting 48 turns an ASCII digit into its value, so '7' (55) gives 7. A
				// nonzero value is a clue and is stored with bit 7 set, e.g. (byte) -121. Zero is
				// a blank and is counted.
				int swapVal = dis.readByte() - 48;
				int val2 = 0;
				if (swapVal != 0) {
					val2 = 0xffffff80;
				} else {
					emptyCells++;
				}
				setCell(j, i, (byte) (val2 | (byte) (swapVal)), 0, true);
			}
		}
		// Skips the byte between the puzzle digits and the solution digits.
		dis.skipBytes(1);
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				byte swapVal = (byte) ((dis.readByte() - 48));
				// Board 1 copies the flagged clue bytes from board 0 and takes the solution digit
				// elsewhere, so checkComplete can compare the two boards directly.
				byte val2 = getCell(j, i, 0);
				if (val2 != 0) {
					setCell(j, i, val2, 1, true);
				} else {
					setCell(j, i, swapVal, 1, true);
				}
			}
		}
		UiUtil.closeInput(dis);
		System.gc();
		return true;

	}

	/**
	 * Reads the saved language code from record 1. If the store is empty, reading record 1 throws,
	 * and the device locale's first two letters choose among en, de, es, it and fr; "de-DE" gives
	 * de, and anything else gives en.
	 */
	public static String loadLanguage() {
		RecordStore rs = null;
		String str;
		DataInputStream dis = null;
		try {
			if ((rs = RecordStore.openRecordStore("rsSUDOKU_LANGUAGE", true)) == null) {
				str = System.getProperty("microedition.locale");
				if (str.substring(0, 2).equals("en")) {
					language = "en";
				} else if (str.substring(0, 2).equals("de")) {
					language = "de";
				} else if (str.substring(0, 2).equals("es")) {
					language = "es";
				} else if (str.substring(0, 2).equals("it")) {
					language = "it";
				} else if (str.substring(0, 2).equals("fr")) {
					language = "fr";
				} else {
					language = "en";
				}
			} else {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs
						.getRecord(1));
				dis = new DataInputStream(bais);
				language = dis.readUTF();
			}

		} catch (Exception e) {
			str = System.getProperty("microedition.locale");
			if (str.substring(0, 2).equals("en")) {
				language = "en";
			} else if (str.substring(0, 2).equals("de")) {
				language = "de";
			} else if (str.substring(0, 2).equals("es")) {
				language = "es";
			} else if (str.substring(0, 2).equals("it")) {
				language = "it";
			} else if (str.substring(0, 2).equals("fr")) {
				language = "fr";
			} else {
				language = "en";
			}
		} finally {
			UiUtil.closeStore(rs);
			UiUtil.closeInput(dis);
			System.gc();
		}
		return language;

	}

	/**
	 * On any failure gridStyle keeps its current value.
	 */
	public static String loadGridStyle() {
		RecordStore rs = null;
		DataInputStream dis = null;
		try {
			if ((rs = RecordStore.openRecordStore("rsSUDOKU_GAME_GRID_STYLE",
					true)) == null) {
				// Default
				gridStyle = "CHALK";
			} else {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs
						.getRecord(1));
				dis = new DataInputStream(bais);
				gridStyle = dis.readUTF();
			}
		} catch (Exception e) {
			// Do nothing
		} finally {
			UiUtil.closeStore(rs);
			UiUtil.closeInput(dis);
			System.gc();
		}
		return gridStyle;
	}

	/**
	 * Deleting and re-creating the store leaves the new code as the only record, record 1, which
	 * loadLanguage reads back. The progress steps drive the saving dialog, which is dismissed at
	 * the end before its overlay and saving images are released.
	 */
	public static void saveLanguage(String newLanguage, BaseCanvas gameCanvas) {
		gameCanvas.setProgress(0);
		gameCanvas.setProgress(10);
		gameCanvas.setProgress(25);
		language = newLanguage;
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		gameCanvas.setProgress(50);
		try {
			RecordStore.deleteRecordStore("rsSUDOKU_LANGUAGE");
			rs = RecordStore.openRecordStore("rsSUDOKU_LANGUAGE", true);
			dos.writeUTF(language);
			rs.addRecord(baos.toByteArray(), 0, baos.size());
			gameCanvas.setProgress(75);
			gameCanvas.setProgress(100);
		} catch (Exception e) {
			// Nothing to do
		} finally {
			UiUtil.closeStore(rs);
			UiUtil.closeOutput(dos);
			System.gc();
			gameCanvas.setProgress(100);
		}
		gameCanvas.dismissPopup(-1, true);
		ImageCache.releaseImage(new StringBuffer().append(SudokuMIDlet.instance.m_imagePath).append("/trans.png").toString());
		ImageCache.releaseImage(new StringBuffer().append(SudokuMIDlet.instance.m_imagePath).append("/saving.png").toString());
	}

	public static void saveGridStyle(String newGridStyle, BaseCanvas gameCanvas) {
		gameCanvas.dismissPopup(-1, true);
		// A memory tier of 1 shows the dialog with only the saving image; other tiers also load
		// the overlay and background images.
		if (SudokuData.memoryTier == 1) {
			gameCanvas
					.showDialog(
							Messages.translate("keySaving"),
							Messages.translate("keySaving"),
							null,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/saving.png"), null,
							10);
		} else {
			gameCanvas
					.showDialog(
							Messages.translate("keySaving"),
							Messages.translate("keySaving"),
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/trans.png"),
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/saving.png"),
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/bgImage.png"),
							10);
		}
		gameCanvas.setProgress(25);
		gridStyle = newGridStyle;
		RecordStore rs = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		gameCanvas.setProgress(50);
		try {
			RecordStore.deleteRecordStore("rsSUDOKU_GAME_GRID_STYLE");
			rs = RecordStore.openRecordStore("rsSUDOKU_GAME_GRID_STYLE", true);
			dos.writeUTF(gridStyle);
			rs.addRecord(baos.toByteArray(), 0, baos.size());
			gameCanvas.setProgress(75);
		} catch (Exception e) {
			// Nothing to do
		} finally {
			UiUtil.closeStore(rs);
			UiUtil.closeOutput(dos);
			System.gc();
			gameCanvas.setProgress(100);
		}
		gameCanvas.dismissPopup(-1, true);
		ImageCache.releaseImage(new StringBuffer().append(SudokuMIDlet.instance.m_imagePath).append("/trans.png").toString());
		ImageCache.releaseImage(new StringBuffer().append(SudokuMIDlet.instance.m_imagePath).append("/saving.png").toString());
	}

	/**
	 * The first three resource bytes are the game count as ASCII digits, so "500" gives 500.
	 * gameData is then allocated with one record per game, so this must run before any method that
	 * touches gameData.
	 */
	public static boolean loadGameCount() throws Exception {
		InputStream inputStream = SudokuMIDlet.instance.getClass()
				.getResourceAsStream("/sudoku/Data/SudokuGames.properties");
		DataInputStream dis = new DataInputStream(inputStream);
		String sCount = "";
		for (int i = 0; i < 3; i++) {
			int val = dis.readByte() - 48;
			sCount = sCount + String.valueOf(val);
		}
		gameCount = Integer.parseInt(sCount);
		gameData = new byte[gameCount * Game.recordSize()];
		UiUtil.closeInput(dis);
		System.gc();
		return true;
	}

	/**
	 * Keeps the default "User" when the store has no records. Returns false only if store access
	 * throws.
	 */
	public static boolean loadUserName() {
		RecordStore rs = null;
		DataInputStream dis = null;
		boolean result = true;
		try {
			if ((rs = RecordStore.openRecordStore("rsSUDOKU_USER_NAME", true))
					.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs
						.getRecord(1));
				dis = new DataInputStream(bais);
				userName = dis.readUTF();
			}
		} catch (Exception e) {
			result = false;
		} finally {
			UiUtil.closeStore(rs);
			UiUtil.closeInput(dis);
			System.gc();
		}
		return result;
	}

	/**
	 * Restores the snapshot that saveGameState writes: the game records, an int game index and
	 * board 0's 81 bytes. 17500 bytes are copied into gameData, which must be at least that large.
	 * An index of -1 means no game was in progress. Otherwise loadPuzzle rebuilds both boards
	 * first, and the saved cells then overwrite board 0 to restore the player's entries.
	 */
	private static boolean loadGameState() {
		RecordStore rs = null;
		DataInputStream dis = null;
		boolean result = true;
		try {
			rs = RecordStore.openRecordStore("rsSUDOKU",
					false);
			ByteArrayInputStream bais = new ByteArrayInputStream(rs
					.getRecord(1));
			dis = new DataInputStream(bais);
			byte[] tempGameData = new byte[17500];
			dis.read(tempGameData, 0, tempGameData.length);
			System.arraycopy(tempGameData, 0, gameData, 0,
					tempGameData.length);

			int gameIndex;
			if ((gameIndex = dis.readInt()) != -1) {
				loadPuzzle(gameIndex);
				dis.read(cellValues[0], 0, 81);
			}
		} catch (RecordStoreNotFoundException notFoundEx) {
			try {
				// The store is created empty here and the result stays true, so saveGameState,
				// which opens it without creating it, can find it later.
				rs = RecordStore.openRecordStore("rsSUDOKU",
						true);
			} catch (Exception createEx) {
				// Nothing to do
			}
		} catch (Exception e) {
			result = false;
		}
		UiUtil.closeStore(rs);
		UiUtil.closeInput(dis);
		System.gc();
		return result;
	}

	/**
	 * Always returns true; loadGameState's own result is not passed on.
	 */
	public static boolean loadAll() {
		loadGameState();
		return true;
	}

	/**
	 * Stores userName as the only record of its store. Returns false if any store step throws, and
	 * the popup is dismissed in either case.
	 */
	public static boolean saveUserName(BaseCanvas gameCanvas) {
		RecordStore rs = null;
		boolean result = true;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			gameCanvas.setProgress(25);
			RecordStore.deleteRecordStore("rsSUDOKU_USER_NAME");
			rs = RecordStore.openRecordStore("rsSUDOKU_USER_NAME", true);
			gameCanvas.setProgress(50);
			dos.writeUTF(userName);
			gameCanvas.setProgress(75);
			rs.addRecord(baos.toByteArray(), 0, baos.size());

		} catch (Exception e) {
			result = false;
		} finally {
			UiUtil.closeStore(rs);
			UiUtil.closeOutput(dos);
			System.gc();
			gameCanvas.setProgress(100);
		}
		gameCanvas.dismissPopup(-1, true);
		return result;
	}

	/**
	 * When a game is active, its record is first written into its slot in gameData. The same
	 * buffer is then reset and reused for the full snapshot. The store is opened without creation,
	 * so it relies on loadGameState having created it. The snapshot is added as record 1 the first
	 * time and overwritten after that. Returns true only when the store write completed.
	 */
	private static boolean saveGameState(BaseCanvas gameCanvas) {
		RecordStore rs = null;
		boolean saved = false;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			gameCanvas.setProgress(25);
			if (-1 != SudokuData.currentGame.gameIndex) {
				currentGame.write(dos);
				System.arraycopy(baos.toByteArray(), 0, gameData,
						currentGame.gameIndex * Game.recordSize(),
						baos.size());
			}
			baos.reset();
			dos.write(gameData, 0, gameData.length);
			// A solved game stores -1 as its index, so loadGameState restores no puzzle for it.
			if (currentGame.isSolved()) {
				dos.writeInt(-1);
			} else {
				dos.writeInt(currentGame.gameIndex);
			}
			dos.write(cellValues[0]);
			gameCanvas.setProgress(50);
			gameCanvas.setProgress(70);
			gameCanvas.setProgress(80);
			rs = RecordStore.openRecordStore("rsSUDOKU",
					false);
			if (rs.getNumRecords() == 0) {
				rs.addRecord(baos.toByteArray(), 0, baos.toByteArray().length);
			} else {
				rs.setRecord(1, baos.toByteArray(), 0, baos.toByteArray().length);
			}
			baos.reset();
			gameCanvas.setProgress(90);
			gameCanvas.setProgress(100);
			saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		UiUtil.closeStore(rs);
		UiUtil.closeOutput(dos);
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.gc();
		return saved;
	}

	/**
	 * Shows the saving dialog chosen by memoryTier, saves the state, then dismisses the dialog and
	 * frees the overlay and saving images. Returns the result of saveGameState.
	 */
	public static boolean saveAll(BaseCanvas gameCanvas) {
		gameCanvas.dismissPopup(-1, true);
		if (SudokuData.memoryTier == 1) {
			gameCanvas
					.showDialog(
							Messages.translate("keySaving"),
							Messages.translate("keySaving"),
							null,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/saving.png"), null,
							10);
		} else {
			gameCanvas
					.showDialog(
							Messages.translate("keySaving"),
							Messages.translate("keySaving"),
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/trans.png"),
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/saving.png"),
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath
									+ "/bgImage.png"),
							10);
		}
		// The hint allowance moves onto the current game before saving and is cleared.
		currentGame.hintLimit = (byte) hintAllowance;
		hintAllowance = 0;
		boolean result = saveGameState(gameCanvas);
		gameCanvas.dismissPopup(-1, true);
		ImageCache.releaseImage(new StringBuffer().append(SudokuMIDlet.instance.m_imagePath).append("/trans.png").toString());
		ImageCache.releaseImage(new StringBuffer().append(SudokuMIDlet.instance.m_imagePath).append("/saving.png").toString());
		return result;
	}

}
