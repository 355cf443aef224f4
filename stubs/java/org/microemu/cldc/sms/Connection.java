// Stand-in for the SMS network, working over a local folder; used by the emulator run and the tests, not part of the MIDlet.
package org.microemu.cldc.sms;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * The emulator opens "sms://..." URLs by loading the class named org.microemu.cldc.sms.Connection
 * (the protocol name between org.microemu.cldc. and .Connection), creating it with its no-argument
 * constructor and calling {@link #openConnection(String, int, boolean)} on it (the
 * ConnectionImplementation interface, which it checks before the older ClosedConnection). This class
 * has that name; put its compiled class ahead of the WMA jar on the classpath so it is found first.
 *
 * <p>The "network" is a folder: the system property {@code sms.dir}, by default
 * {@code ${java.io.tmpdir}/sudoku-sms}. It has two subfolders, created when needed:
 * <ul>
 * <li>{@code inbox/}: messages arriving on the phone. A message is a file whose name ends in
 * {@code .txt}, UTF-8: the first line is the sender's number (for example {@code +15550001}; a
 * leading {@code sms://} and a trailing {@code :port} are accepted and dropped), everything after
 * the first line break is the text (one final line break, if any, is not part of it). Write the
 * file under another name first and rename it to *.txt, so it is never read half written. Files
 * are taken oldest first (then by name) and deleted once taken. Every server connection, whatever
 * its port, takes from this one inbox.</li>
 * <li>{@code outbox/}: messages the phone sent, one file each, named
 * {@code <millis>-<counter>.txt}, UTF-8: the first line is the address the message was sent to
 * (the full URL, e.g. {@code sms://+15550001:5001}), then the text.</li>
 * </ul>
 *
 * <p>{@code sms://:PORT} (no number) opens a server connection: {@link #receive()} waits, looking
 * at the inbox every 200 ms, until a message is there. {@code sms://+NUMBER[:PORT]} opens a client
 * connection, which makes text messages addressed to that URL and sends them. Binary messages and
 * message listeners are not supported.
 */
public class Connection implements MessageConnection,
		org.microemu.microedition.io.ConnectionImplementation {

	/** The system property naming the folder. */
	public static final String DIR_PROPERTY = "sms.dir";

	private static final String PREFIX = "sms://";
	private static final long POLL_MILLIS = 200;
	private static final String ENCODING = "UTF-8";

	private static final Object NAME_LOCK = new Object();
	private static long lastStamp;
	private static int counter;

	/** The URL this connection was opened with; null for the instance the emulator uses to open. */
	private final String url;
	/** The number part of the URL, or null for a server connection. */
	private final String host;
	private final Object lock = new Object();
	private boolean closed;

	/** Used by the emulator, which then calls {@link #openConnection(String, int, boolean)}. */
	public Connection() {
		this.url = null;
		this.host = null;
	}

	private Connection(String url, String host) {
		this.url = url;
		this.host = host;
	}

	/**
	 * Opens the connection for an sms:// URL (the emulator's by-name lookup calls this). The mode
	 * and the timeouts flag change nothing here.
	 */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		if (name == null || !name.startsWith(PREFIX)) {
			throw new IllegalArgumentException("not an sms URL: " + name);
		}
		String rest = name.substring(PREFIX.length());
		int colon = rest.indexOf(':');
		String number = colon < 0 ? rest : rest.substring(0, colon);
		String port = colon < 0 ? "" : rest.substring(colon + 1);
		for (int i = 0; i < port.length(); i++) {
			if (!Character.isDigit(port.charAt(i))) {
				throw new IllegalArgumentException("bad port in " + name);
			}
		}
		if (number.length() == 0) {
			if (port.length() == 0) {
				throw new IllegalArgumentException("a server connection needs a port: " + name);
			}
			ensureDirs();
			return new Connection(name, null);
		}
		ensureDirs();
		return new Connection(name, number);
	}

	/** The folder the stand-in works over. */
	public static File baseDir() {
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir == null || dir.length() == 0) {
			dir = new File(System.getProperty("java.io.tmpdir"), "sudoku-sms").getPath();
		}
		return new File(dir);
	}

	public static File inboxDir() {
		return new File(baseDir(), "inbox");
	}

	public static File outboxDir() {
		return new File(baseDir(), "outbox");
	}

	private static void ensureDirs() throws IOException {
		File in = inboxDir();
		File out = outboxDir();
		if (!(in.isDirectory() || in.mkdirs()) || !(out.isDirectory() || out.mkdirs())) {
			throw new IOException("cannot create " + in + " and " + out);
		}
	}

	public Message newMessage(String type) {
		return newMessage(type, host == null ? null : url);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages are supported: " + type);
		}
		return new FileTextMessage(address, null, null);
	}

	/** GSM 7-bit texts take 160 characters in one part, 153 a part when split; others 70 and 67. */
	public int numberOfSegments(Message msg) {
		if (!(msg instanceof TextMessage)) {
			return 0;
		}
		String text = ((TextMessage) msg).getPayloadText();
		int length = text == null ? 0 : text.length();
		boolean plain = true;
		for (int i = 0; i < length && plain; i++) {
			plain = text.charAt(i) < 128;
		}
		int single = plain ? 160 : 70;
		int part = plain ? 153 : 67;
		int parts = length <= single ? 1 : (length + part - 1) / part;
		return parts <= 3 ? parts : 0;
	}

	public Message receive() throws IOException, InterruptedIOException {
		checkOpen();
		if (host != null) {
			throw new IOException("receive on a client connection: " + url);
		}
		while (true) {
			synchronized (lock) {
				if (closed) {
					throw new InterruptedIOException("connection closed");
				}
			}
			Message message = takeOne();
			if (message != null) {
				return message;
			}
			synchronized (lock) {
				if (closed) {
					throw new InterruptedIOException("connection closed");
				}
				try {
					lock.wait(POLL_MILLIS);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("interrupted");
				}
			}
		}
	}

	/** Takes the oldest *.txt file of the inbox, or returns null if there is none. */
	private static Message takeOne() throws IOException {
		File[] files = inboxDir().listFiles();
		if (files == null) {
			return null;
		}
		File oldest = null;
		for (int i = 0; i < files.length; i++) {
			File f = files[i];
			if (!f.isFile() || !f.getName().endsWith(".txt")) {
				continue;
			}
			if (oldest == null || f.lastModified() < oldest.lastModified()
					|| (f.lastModified() == oldest.lastModified()
							&& f.getName().compareTo(oldest.getName()) < 0)) {
				oldest = f;
			}
		}
		if (oldest == null) {
			return null;
		}
		// Claim the file by renaming it, so two readers never take the same message.
		long when = oldest.lastModified();
		File taken = new File(oldest.getPath() + ".taken");
		if (!oldest.renameTo(taken)) {
			return null;
		}
		String content = readAll(taken);
		taken.delete();
		int eol = content.indexOf('\n');
		String first = eol < 0 ? content : content.substring(0, eol);
		String text = eol < 0 ? "" : content.substring(eol + 1);
		if (text.endsWith("\r\n")) {
			text = text.substring(0, text.length() - 2);
		} else if (text.endsWith("\n")) {
			text = text.substring(0, text.length() - 1);
		}
		String number = first.trim();
		if (number.startsWith(PREFIX)) {
			number = number.substring(PREFIX.length());
		}
		int colon = number.indexOf(':');
		if (colon >= 0) {
			number = number.substring(0, colon);
		}
		return new FileTextMessage(PREFIX + number, text, new Date(when));
	}

	private static String readAll(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			return new String(bytes.toByteArray(), ENCODING);
		} finally {
			in.close();
		}
	}

	public void send(Message msg) throws IOException, InterruptedIOException {
		checkOpen();
		if (msg == null) {
			throw new NullPointerException("message");
		}
		if (!(msg instanceof TextMessage)) {
			throw new IllegalArgumentException("only text messages are supported");
		}
		String address = msg.getAddress();
		if (address == null) {
			address = host == null ? null : url;
		}
		if (address == null || !address.startsWith(PREFIX) || address.length() == PREFIX.length()
				|| address.charAt(PREFIX.length()) == ':') {
			throw new IllegalArgumentException("no number to send to: " + address);
		}
		String text = ((TextMessage) msg).getPayloadText();
		if (text == null) {
			text = "";
		}
		ensureDirs();
		String name = uniqueName();
		File tmp = new File(outboxDir(), name + ".part");
		File done = new File(outboxDir(), name + ".txt");
		OutputStream out = new FileOutputStream(tmp);
		try {
			out.write((address + "\n" + text + "\n").getBytes(ENCODING));
		} finally {
			out.close();
		}
		if (!tmp.renameTo(done)) {
			tmp.delete();
			throw new IOException("cannot write " + done);
		}
		if (msg instanceof FileTextMessage) {
			((FileTextMessage) msg).setTimestamp(new Date());
		}
	}

	private static String uniqueName() {
		synchronized (NAME_LOCK) {
			long now = System.currentTimeMillis();
			if (now != lastStamp) {
				lastStamp = now;
				counter = 0;
			}
			counter++;
			return now + "-" + counter;
		}
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		checkOpen();
		if (listener != null) {
			throw new IOException("message listeners are not supported by this stand-in");
		}
	}

	public void close() throws IOException {
		synchronized (lock) {
			closed = true;
			lock.notifyAll();
		}
	}

	private void checkOpen() throws IOException {
		if (url == null) {
			throw new IOException("not opened");
		}
		synchronized (lock) {
			if (closed) {
				throw new IOException("connection closed");
			}
		}
	}
}
