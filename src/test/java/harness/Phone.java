package harness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;
import org.microemu.cldc.sms.Connection;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The game on the 240x320 phone of stubs/device in MicroEmulator's headless runner, started in
 * this JVM. The game's classes live in the emulator's MIDlet class loader (fresh statics each
 * start), so they are reached by reflection only: fields and methods by name, statics of
 * {@code unnamed.*} through {@link #stat}. Each key is pressed, released and followed by one
 * paint on the phone's event thread, as the phone's own repaint would do.
 */
public final class Phone implements AutoCloseable {
	public static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4,
			SELECT = -5, STAR = 42, POUND = 35;
	/** Stands in for the user's home: file record stores go under it. */
	public static final File HOME;
	public static final File PUZZLES = new File("src/main/resources/sudoku/Data/SudokuGames.properties");
	private static MIDlet previous;

	static {
		try {
			HOME = Files.createTempDirectory("sudoku-home").toFile();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("java.awt.headless", "true");
		System.setProperty("user.home", HOME.getPath());
		Locale.setDefault(Locale.ENGLISH);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(HOME, "")));
	}

	public final MIDlet midlet;
	public final DisplayAccess display;
	public final Object canvas;
	private final MIDletContext context;
	/** Whether the splash was up while the menu was loading. */
	public boolean sawSplash;

	/**
	 * Starts the game with a fresh SMS folder and waits for the main menu. With fileRms the record
	 * stores are files under HOME (kept between starts), otherwise in memory.
	 */
	public static Phone start(boolean fileRms) throws Exception {
		System.setProperty(Connection.DIR_PROPERTY, Files.createTempDirectory(HOME.toPath(), "sms").toString());
		List<String> args = new ArrayList<>(Arrays.asList("--quiet", "--device", "device/phone240x320.xml",
				"--propertiesjad", new File("Sudoku.jad").getAbsolutePath(), "sudoku.SudokuMIDlet"));
		if (fileRms) {
			args.addAll(0, Arrays.asList("--rms", "file"));
		}
		new Thread(() -> Headless.main(args.toArray(new String[0])), "headless").start();
		MIDlet m = waitFor(() -> {
			MIDlet c = MIDletBridge.getCurrentMIDlet();
			return c != previous && c != null && c.getClass().getName().equals("sudoku.SudokuMIDlet")
					&& MIDletBridge.getMIDletAccess(c).getDisplayAccess() != null
					&& MIDletBridge.getMIDletAccess(c).getDisplayAccess().getCurrent() != null ? c : null;
		});
		previous = m;
		Phone p = new Phone(m);
		Canvas c = (Canvas) p.canvas;
		assertEquals("phone size (device descriptor not found?)", "240x320", c.getWidth() + "x" + c.getHeight());
		waitFor(() -> {
			p.sawSplash |= (Boolean) p.get("m_splashVisible");
			return (Boolean) p.get("m_menuShown") && p.menu().size() == 7 ? true : null;
		});
		p.paint(3);
		return p;
	}

	private Phone(MIDlet m) {
		midlet = m;
		context = MIDletBridge.getMIDletContext(m);
		display = MIDletBridge.getMIDletAccess(m).getDisplayAccess();
		canvas = display.getCurrent();
	}

	/**
	 * Ends the game as the emulator does (destroyApp(true)), stops its timers and waits until its
	 * SMS listener has ended, so it cannot take the next test's messages.
	 */
	public void close() throws InterruptedException {
		try {
			MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		} catch (Throwable alreadyGone) {
			// the game may have ended itself
		}
		MIDletBridge.destroyMIDletContext(context); // the emulator interrupts stray threads after 5 s
		waitFor(() -> Thread.getAllStackTraces().values().stream()
				.anyMatch(stack -> Arrays.toString(stack).contains("SmsReceiver.run")) ? null : true);
	}

	/** Presses and releases each key, then paints once. */
	public Phone key(int... codes) {
		for (int code : codes) {
			display.keyPressed(code);
			display.keyReleased(code);
			paint();
		}
		return this;
	}

	/** Types digits (0-9) as number keys. */
	public Phone type(String digits) {
		for (char d : digits.toCharArray()) {
			key(d);
		}
		return this;
	}

	/** Presses RIGHT until the centred menu item reads label, then SELECT. */
	public Phone choose(String label) {
		for (int i = 0; i <= menu().size(); i++) {
			paint(3);
			if (label.equals(get(get(get("navigator"), "currentItem"), "text"))) {
				return key(SELECT);
			}
			key(RIGHT);
		}
		throw new AssertionError("no menu item " + label + " in " + menu());
	}

	/** Paints times times, as the phone's repaint timer would (menus slide over three paints). */
	public Phone paint(int times) {
		for (int i = 0; i < times; i++) {
			paint();
		}
		return this;
	}

	/** Paints once on the event thread into an offscreen 240x320 image; returns the text drawn. */
	public String paint() {
		StringBuilder text = new StringBuilder();
		J2SEMutableImage image = new J2SEMutableImage(240, 320);
		Graphics2D g2 = (Graphics2D) image.getImage().getGraphics();
		g2.setClip(0, 0, 240, 320);
		Graphics g = new J2SEDisplayGraphics(g2, image) {
			public void drawString(String s, int x, int y, int anchor) {
				text.append(s).append('\n');
				super.drawString(s, x, y, anchor);
			}

			public void drawChars(char[] s, int offset, int length, int x, int y, int anchor) {
				text.append(s, offset, length).append('\n');
				super.drawChars(s, offset, length, x, y, anchor);
			}
		};
		onUi(() -> display.paint(g));
		return text.toString();
	}

	/** Runs r on the phone's event thread, after the keys and paints queued before it. */
	public void onUi(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		display.getDisplay().callSerially(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failure[0] = t;
			} finally {
				done.countDown();
			}
		});
		try {
			assertTrue("the phone did not answer", done.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	public int state() {
		return (Integer) get("m_state");
	}

	/** Labels of the menu carousel's items. */
	public List<String> menu() {
		List<String> labels = new ArrayList<>();
		for (Object item : (Iterable<?>) get(get("navigator"), "items")) {
			labels.add((String) get(item, "text"));
		}
		return labels;
	}

	/** Title and text of the popup, or null when none is up. */
	public String popup() {
		Object box = stat("BaseCanvas", "popup");
		return box == null ? null : get(box, "message") + "\n" + get(box, "text");
	}

	public String translate(String key) {
		return (String) call(cls("Messages"), "translate", key);
	}

	public Object get(String field) {
		return get(canvas, field);
	}

	/** A static field of the game's class name (package unnamed unless qualified). */
	public Object stat(String className, String field) {
		return get(cls(className), field);
	}

	public Class<?> cls(String name) {
		try {
			return midlet.getClass().getClassLoader().loadClass(name.contains(".") ? name : "unnamed." + name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The game's current Game (SudokuData.currentGame). */
	public Object game() {
		return stat("SudokuData", "currentGame");
	}

	/** Board 0 cell at column x, row y with the clue bit masked off. */
	public int cell(int x, int y) {
		return (Byte) call(cls("SudokuData"), "getCell", x, y, 0) & 0x7f;
	}

	/** A field of target (a Class for statics), searched up the class hierarchy. */
	public static Object get(Object target, String name) {
		try {
			Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
			return field(c, name).get(target instanceof Class ? null : target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls the method name (by name and argument count) on target, a Class for statics. */
	public static Object call(Object target, String name, Object... args) {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					// a method handle, as Method.invoke would soon define an accessor class in the
					// emulator's MIDlet class loader, which cannot load it
					m.setAccessible(true);
					List<Object> all = new ArrayList<>(Arrays.asList(args));
					if (!Modifier.isStatic(m.getModifiers())) {
						all.add(0, target);
					}
					try {
						return MethodHandles.lookup().unreflect(m).invokeWithArguments(all);
					} catch (Throwable e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Polls until check gives non-null (10 s at most). */
	public static <T> T waitFor(Supplier<T> check) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			T value = check.get();
			if (value != null) {
				return value;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Game number's puzzle from the game's data file: [0] the 81 clues (0 = empty), [1] the
	 * solution.
	 */
	public static String[] puzzle(int number) throws IOException {
		String all = new String(Files.readAllBytes(PUZZLES.toPath()), "US-ASCII");
		String record = all.substring(5 + 165 * (number - 1), 5 + 165 * number);
		return new String[] { record.substring(0, 81), record.substring(82, 163) };
	}

	/**
	 * Closes any overlay, goes to the top-left cell, then walks the board row by row and types the
	 * solution into every cell still empty.
	 */
	public Phone solve(int number) throws IOException {
		String solution = puzzle(number)[1];
		key(POUND);
		for (int i = 0; i < 8; i++) {
			key(UP, LEFT);
		}
		for (int y = 0; y < 9; y++) {
			for (int i = 0; i < 9; i++) {
				int x = y % 2 == 0 ? i : 8 - i;
				if (cell(x, y) == 0) {
					key(solution.charAt(y * 9 + x));
				}
				if (i < 8) {
					key(y % 2 == 0 ? RIGHT : LEFT);
				}
			}
			if (y < 8) {
				key(DOWN);
			}
		}
		return this;
	}

	/** Drops a text message from number into the phone's SMS inbox. */
	public static void sms(String number, String text) throws IOException {
		File part = new File(Connection.inboxDir(), System.nanoTime() + ".part");
		Files.write(part.toPath(), (number + "\n" + text + "\n").getBytes("UTF-8"));
		assertTrue(part.renameTo(new File(part.getPath().replace(".part", ".txt"))));
	}

	/** Deletes the file record stores, so the next file start begins without saved data. */
	public static void wipeStores() {
		delete(new File(HOME, ".microemulator"), "suite-");
	}

	/** Deletes the files and folders under dir whose path contains part. */
	private static void delete(File dir, String part) {
		try (Stream<Path> files = Files.walk(dir.toPath())) {
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(f -> f.getPath().contains(part))
					.forEach(File::delete);
		} catch (IOException | UncheckedIOException none) {
			// nothing there
		}
	}
}
