/*
 * Checks the resources the jobs rely on. The first test gathers each literal key passed to
 * translate or createMenuItem in the main sources, loads the five message bundles through Messages
 * on a started Phone, requires every key to translate, and checks how loadBundle fails. The second
 * test reads the puzzle file as a 5-byte header and 500 fixed 165-byte records and uses the
 * recursive count solver to prove each puzzle has one solution agreeing with its clues.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

import harness.Phone;

/** What the jobs rest on: the message bundles and the puzzles. */
public class ResourcesTest {

	@Test
	public void everyBundleHoldsEveryKeyTheCodeTranslates() throws Exception {
		Set<String> keys = new TreeSet<>();
		// Only calls whose first argument is a string literal of word characters are caught; keys
		// built at run time never reach the set.
		Pattern call = Pattern.compile("(?:translate|createMenuItem)\\(\"(\\w+)\"");
		try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
			for (Path source : (Iterable<Path>) sources.filter(f -> f.toString().endsWith(".java"))::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(source), "UTF-8"));
				while (m.find()) {
					keys.add(m.group(1));
				}
			}
		}
		assertTrue(keys.size() > 90);
		try (Phone p = Phone.start(false)) {
			for (String language : new String[] { "en", "it", "es", "de", "fr" }) {
				String file = "src/main/resources/sudoku/messages" + (language.equals("en") ? "" : "_" + language)
						+ ".properties";
				for (byte b : Files.readAllBytes(Paths.get(file))) {
					// Java bytes are signed, so any byte from 0x80 up reads negative and marks a
					// non-ASCII file.
					assertTrue(file + " is not ASCII", b >= 0);
				}
				assertTrue((Boolean) Phone.call(p.cls("Messages"), "loadBundle", language, "/sudoku/messages.properties"));
				List<String> missing = new ArrayList<>();
				for (String key : keys) {
					if (p.translate(key).equals("???") || p.translate(key).trim().isEmpty()) {
						missing.add(key);
					}
				}
				assertEquals(file, Collections.emptyList(), missing);
				assertTrue(file, p.translate("keyHelpHint").contains("3"));
			}
			assertFalse((Boolean) Phone.call(p.cls("Messages"), "loadBundle", "en", "/sudoku/none.properties"));
			assertEquals("Error when initializing localization support, reason: No messages found",
					Phone.call(p.cls("Messages"), "getError"));
			assertFalse((Boolean) Phone.call(p.cls("Messages"), "loadBundle", "en", "no-extension"));
			assertFalse((String) Phone.call(p.cls("Messages"), "getError"),
					((String) Phone.call(p.cls("Messages"), "getError")).endsWith("???"));
		}
	}

	@Test
	public void everyPuzzleHasOneSolutionAgreeingWithItsClues() throws Exception {
		byte[] data = Files.readAllBytes(Phone.PUZZLES.toPath());
		assertEquals("500\r\n", new String(data, 0, 5, "US-ASCII"));
		// Each record is 81 clue digits, one separator byte, 81 solution digits and CRLF: 81 + 1 +
		// 81 + 2 = 165.
		assertEquals(5 + 500 * 165, data.length);
		for (int n = 0; n < 500; n++) {
			String record = new String(data, 5 + 165 * n, 165, "US-ASCII");
			String clues = record.substring(0, 81);
			String solution = record.substring(82, 163);
			String game = "game " + (n + 1);
			assertTrue(game, clues.matches("[0-9]{81}") && solution.matches("[1-9]{81}") && record.endsWith("\r\n"));
			int[] grid = new int[81];
			for (int i = 0; i < 81; i++) {
				grid[i] = clues.charAt(i) - '0';
				assertTrue(game + " clue " + i, grid[i] == 0 || clues.charAt(i) == solution.charAt(i));
			}
			int[] full = new int[81];
			for (int i = 0; i < 81; i++) {
				full[i] = solution.charAt(i) - '0';
			}
			// A full grid with no clash has no empty cell, so count returns 1; any repeated digit
			// returns 0.
			assertEquals(game + " solution is a valid grid", 1, count(full, 2));
			assertEquals(game + " has one solution", 1, count(grid, 2));
		}
	}

	/** Solutions of grid (0 = empty), counted up to limit; a clash in the grid gives 0. */
	private static int count(int[] grid, int limit) {
		int[] row = new int[9], col = new int[9], box = new int[9];
		for (int i = 0; i < 81; i++) {
			// << binds tighter than &, so this is (1 << digit) & 0x3fe: digit 5 gives bit 5, and
			// an empty cell (0) gives 1 & 0x3fe = 0, adding nothing to the masks.
			int bit = 1 << grid[i] & 0x3fe;
			// Box number 0-8: cell 40 (row 4, column 4) gives 40/27*3 + 4/3 = 3 + 1 = 4.
			int b = i / 27 * 3 + i % 9 / 3;
			if (((row[i / 9] | col[i % 9] | box[b]) & bit) != 0) {
				return 0;
			}
			row[i / 9] |= bit;
			col[i % 9] |= bit;
			box[b] |= bit;
		}
		int cell = -1;
		int choices = 0;
		for (int i = 0; i < 81; i++) {
			int free = ~(row[i / 9] | col[i % 9] | box[i / 27 * 3 + i % 9 / 3]) & 0x3fe;
			// Picks the empty cell with the fewest free digits; if one has none, choices is 0, no
			// digit is tried and the branch yields 0.
			if (grid[i] == 0 && (cell < 0 || Integer.bitCount(free) < Integer.bitCount(choices))) {
				cell = i;
				choices = free;
			}
		}
		if (cell < 0) {
			return 1;
		}
		int found = 0;
		for (int d = 1; d <= 9 && found < limit; d++) {
			if ((choices & 1 << d) != 0) {
				grid[cell] = d;
				found += count(grid, limit - found);
			}
		}
		// Clears the trial digit so callers higher in the recursion see the cell empty again when
		// they rebuild their masks.
		grid[cell] = 0;
		return found;
	}
}
