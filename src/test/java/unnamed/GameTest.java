/*
 * Exercises Game's binary slot record, its clock and its comma-separated summary. playedGame
 * builds a game at index 11 with a hint limit of 15, three fills, one clear, one hint and a solve;
 * the tests write it out, read or parse it back, and check the counts survive, while malformed
 * summaries must throw.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class GameTest {

	private static Game playedGame() {
		Game game = new Game();
		game.gameIndex = 11;
		game.hintLimit = 15;
		game.start();
		// Three fills and one clear leave 2 filled cells and, as the round trip asserts, 4 moves.
		game.cellFilled();
		game.cellFilled();
		game.cellFilled();
		game.cellCleared();
		game.useHint();
		game.markSolved();
		return game;
	}

	@Test
	public void slotRoundTripKeepsTheGameAndAZeroSlotIsNotStarted() throws Exception {
		Game game = playedGame();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		game.write(new DataOutputStream(bytes));
		// A never-started game still writes a full record, so the two records sit back to back at
		// recordSize each.
		new Game().write(new DataOutputStream(bytes));
		assertEquals(2 * Game.recordSize(), bytes.size());

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Game read = new Game();
		read.read(in);
		assertTrue(read.isSolved());
		assertEquals(2, read.filledCells);
		assertEquals(4, read.moves);
		assertEquals(1, read.hintsUsed);
		assertEquals(15, read.hintLimit);
		assertEquals(game.getElapsedTime(), read.getElapsedTime());
		assertEquals(game.getScore(), read.getScore());

		read.read(in);
		assertFalse(read.isStarted());

		Game zero = new Game();
		// An all-zero record, as in an unused slot, reads back as neither started nor solved.
		zero.read(new DataInputStream(new ByteArrayInputStream(new byte[Game.recordSize()])));
		assertFalse(zero.isStarted());
		assertFalse(zero.isSolved());
	}

	@Test
	public void clockCountsOnlyWhileStarted() throws Exception {
		Game game = new Game();
		game.start();
		Thread.sleep(30);
		game.stop(true);
		long played = game.getElapsedTime();
		assertTrue(played >= 30);
		Thread.sleep(30);
		assertEquals(played, game.getElapsedTime());
		game.reset();
		assertEquals(-1, game.gameIndex);
		assertEquals(0, game.getElapsedTime());
	}

	@Test
	public void summaryParsesBackAndMalformedTextIsRejected() {
		Game game = playedGame();
		Game parsed = new Game();
		parsed.parse(game.summary());
		assertEquals(11, parsed.gameIndex);
		assertEquals(game.getScore(), parsed.getScore());
		assertEquals(game.getPlayTime(), parsed.getPlayTime());
		assertEquals(15, parsed.hintLimit);
		assertTrue(parsed.isSolved());

		// Rejected in order: empty text, six fields, eight fields, a non-numeric index, and state
		// 9.
		String[] malformed = { "", "11,2,2,4,1,15", "11,2,2,4,1,15,900,7", "x,2,2,4,1,15,900", "11,9,2,4,1,15,900" };
		for (int i = 0; i < malformed.length; i++) {
			try {
				new Game().parse(malformed[i]);
				fail("accepted " + malformed[i]);
			} catch (RuntimeException expected) {
				// rejected
			}
		}
	}
}
