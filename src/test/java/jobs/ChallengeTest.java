/*
 * Plays a challenge from SMS to reply in one test, and in another checks that malformed challenges
 * are dropped. Phone.sms drops a message into the emulator's inbox, and polling paints let the
 * game's event thread show the challenge popup. Keys then accept, play and solve the challenged
 * game. The reply is read back from the emulator's outbox and must equal
 * SudokuData.describeCurrentGame.
 */
package jobs;

import static harness.Phone.POUND;
import static harness.Phone.RIGHT;
import static harness.Phone.SOFT_LEFT;
import static harness.Phone.SOFT_RIGHT;
import static harness.Phone.STAR;
import static harness.Phone.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import harness.Phone;

/** Job 12: a challenge arrives by SMS on port 5001, is played and answered by SMS. */
public class ChallengeTest {
	private static final String NUMBER = "+15550001";

	@Test
	public void challengeIsPlayedWithTheChallengersAllowanceAndTheResultSentBack() throws Exception {
		try (Phone p = Phone.start(false)) {
			// game 7 (index 6), solved in ten minutes with an allowance of one hint, by a challenger
			// whose surname alone is wider than the popup
			String challenger = "Ann Bartholomew-Montgomery-Fitzwilliam";
			// After the bar, the fields follow Game.parse's order: index 6, state 2 (solved), 51
			// filled cells, 60 moves, 0 hints used, hint limit 1, and 600000 ms.
			Phone.sms(NUMBER, challenger + "|6,2,51,60,0,1,600000");
			// Each poll paints first, so the event thread gets a turn to act on the message before
			// the popup field is read.
			String challenge = Phone.waitFor(() -> {
				p.paint();
				return p.popup();
			});
			assertTrue(challenge, challenge.startsWith(p.translate("keyChallengeTitle")));
			assertTrue(challenge, challenge.contains(challenger + " " + p.translate("keyChallengeText")));
			String shown = p.paint();
			assertTrue(shown, shown.contains("Bartholomew-Montgomery-Fitzwilliam") && shown.contains(p.translate("keyYes")));
			// Accepting loads the challenged game with the challenger's hint limit instead of the
			// Easy allowance.
			p.key(SOFT_LEFT);
			assertEquals(15, p.state());
			assertEquals(6, get(p.game(), "gameIndex"));
			assertEquals((byte) 1, get(p.game(), "hintLimit"));
			assertTrue(p.paint().contains(p.translate("keyRemaining")));

			String[] puzzle = Phone.puzzle(7);
			// Walks right from the top-left cell as many times as the index of the first empty
			// clue.
			for (int i = 0; i < puzzle[0].indexOf('0'); i++) {
				p.key(RIGHT);
			}
			// Asks for a hint, closes the overlay, and asks again; the limit of 1 keeps hintsUsed
			// at 1 and sets the limit flag.
			p.key(STAR, POUND, STAR);
			assertEquals(1, get(p.game(), "hintsUsed"));
			assertTrue((Boolean) p.get("m_hintLimitReached"));

			p.solve(7);
			assertTrue(p.popup(), p.popup().contains(p.translate("keyYouWin")));
			// Past the win popup, the game offers to answer the challenger; SOFT_LEFT below sends
			// the answer.
			p.key(SOFT_RIGHT);
			assertTrue(p.popup(), p.popup().contains(p.translate("keyChallengeText3")));
			p.key(SOFT_LEFT);
			String sent = Phone.waitFor(() -> {
				p.paint();
				String box = p.popup();
				return box != null && box.startsWith(p.translate("keySuccessSendTitle")) ? box : null;
			});
			File[] out = Connection.outboxDir().listFiles();
			assertEquals(sent, 1, out.length);
			List<String> reply = Files.readAllLines(out[0].toPath());
			// The outbox file's first line is the destination, sent back to the sender on the
			// challenge port 5001; the second is the body, led by the default user name.
			assertEquals("sms://" + NUMBER + ":5001", reply.get(0));
			assertTrue(reply.get(1), reply.get(1).startsWith("User|6,2,"));
			assertEquals(Phone.call(p.cls("SudokuData"), "describeCurrentGame"), reply.get(1));
		}
	}

	@Test
	public void textWithoutBarOrWithAGameOutOfRangeIsIgnored() throws Exception {
		try (Phone p = Phone.start(false)) {
			// The first message has no bar. The second names index 500, past the last index 499 of
			// the 500 games.
			Phone.sms(NUMBER, "Bob 6,2,51,60,0,1,600000");
			Phone.sms(NUMBER, "Bob|500,2,51,60,0,1,600000");
			// An empty inbox means both messages were taken. The sleep then gives the game time to
			// act on them before the checks that nothing was shown or kept.
			Phone.waitFor(() -> Connection.inboxDir().list().length == 0 ? true : null);
			Thread.sleep(300);
			p.paint(3);
			assertNull(p.popup());
			assertNull(p.get("m_pendingText"));
			assertEquals(0, p.state());
		}
	}
}
