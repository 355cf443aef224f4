package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One saved game: its clock and counters. Each game has a fixed-size slot in the saved game data;
 * an all-zero slot is a game that was never started.
 */
public final class Game {
	private static final byte STATE_NONE = 0;
	private static final byte STATE_STARTED = 1;
	private static final byte STATE_SOLVED = 2;

	/**
	 * Bytes of a slot: state 1, time 8, filled cells 2, moves 4, hints used 1, hint limit 1, and
	 * the rest kept zero.
	 */
	private static final int RECORD_SIZE = 35;
	private static final int UNUSED_BYTES = RECORD_SIZE - 17;

	/**
	 * Points for every filled cell; a hint costs the same.
	 */
	private static final int POINTS = 10;

	public int gameIndex = -1;
	public int filledCells = 0;
	public int moves = 0;
	public int hintsUsed = 0;
	public byte hintLimit = 0;

	private byte state = STATE_NONE;
	private long elapsed = 0;
	/**
	 * When the clock was started, or 0 while it is stopped.
	 */
	private long startedAt = 0;

	public static int recordSize() {
		return RECORD_SIZE;
	}

	public void read(DataInputStream dis) throws IOException {
		startedAt = 0;
		state = dis.readByte();
		elapsed = dis.readLong();
		filledCells = dis.readShort();
		moves = dis.readInt();
		hintsUsed = dis.readByte();
		hintLimit = dis.readByte();
		dis.skipBytes(UNUSED_BYTES);
	}

	public void write(DataOutputStream dos) throws IOException {
		dos.writeByte(state);
		dos.writeLong(getElapsedTime());
		dos.writeShort(filledCells);
		dos.writeInt(moves);
		dos.writeByte(hintsUsed);
		dos.writeByte(hintLimit);
		dos.write(new byte[UNUSED_BYTES]);
	}

	public void copyFrom(Game other) {
		gameIndex = other.gameIndex;
		filledCells = other.filledCells;
		moves = other.moves;
		hintsUsed = other.hintsUsed;
		hintLimit = other.hintLimit;
		state = other.state;
		elapsed = other.elapsed;
		startedAt = other.startedAt;
	}

	public void reset() {
		copyFrom(new Game());
	}

	/**
	 * Starts the clock. A solved game keeps its time.
	 */
	public void start() {
		if (STATE_NONE == state) {
			state = STATE_STARTED;
		}
		if (STATE_STARTED == state && 0 == startedAt) {
			startedAt = System.currentTimeMillis();
		}
	}

	/**
	 * Stops the clock; with countTime the time since start is added to the time played.
	 */
	public void stop(boolean countTime) {
		if (0 != startedAt && countTime) {
			elapsed += System.currentTimeMillis() - startedAt;
		}
		startedAt = 0;
	}

	public boolean isStarted() {
		return STATE_NONE != state;
	}

	public boolean isSolved() {
		return STATE_SOLVED == state;
	}

	public boolean isFinished() {
		return isSolved();
	}

	public void markSolved() {
		stop(true);
		state = STATE_SOLVED;
	}

	public void cellFilled() {
		filledCells++;
		moves++;
	}

	public void cellCleared() {
		filledCells--;
		moves++;
	}

	public void useHint() {
		hintsUsed++;
	}

	/**
	 * Time played in milliseconds, the running span included.
	 */
	public long getElapsedTime() {
		return elapsed + (0 == startedAt ? 0 : System.currentTimeMillis() - startedAt);
	}

	public long getPlayTime() {
		return getElapsedTime();
	}

	public long getSolveTime() {
		return getElapsedTime();
	}

	public int getScore() {
		return POINTS * filledCells - POINTS * hintsUsed;
	}

	/**
	 * The game as sent in a challenge: index, state, filled cells, moves, hints used, hint limit
	 * and time, separated by commas.
	 */
	public String summary() {
		return new StringBuffer().append(gameIndex).append(',').append(state).append(',')
				.append(filledCells).append(',').append(moves).append(',').append(hintsUsed)
				.append(',').append(hintLimit).append(',').append(getElapsedTime()).toString();
	}

	/**
	 * Reads what summary writes; throws a RuntimeException on anything else.
	 */
	public void parse(String text) {
		String[] parts = new String[7];
		int from = 0;
		for (int i = 0; i < parts.length; i++) {
			int to = (i == parts.length - 1) ? text.length() : text.indexOf(',', from);
			if (to < 0) {
				throw new IllegalArgumentException(text);
			}
			parts[i] = text.substring(from, to);
			from = to + 1;
		}
		gameIndex = Integer.parseInt(parts[0]);
		state = Byte.parseByte(parts[1]);
		filledCells = Integer.parseInt(parts[2]);
		moves = Integer.parseInt(parts[3]);
		hintsUsed = Integer.parseInt(parts[4]);
		hintLimit = Byte.parseByte(parts[5]);
		elapsed = Long.parseLong(parts[6]);
		startedAt = 0;
		if (state < STATE_NONE || state > STATE_SOLVED) {
			throw new IllegalArgumentException(text);
		}
	}
}
