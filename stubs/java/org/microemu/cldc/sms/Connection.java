// Stand-in for the SMS network, working over a local folder; used by the emulator run and the tests, not part of the MIDlet.
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/**
 * MicroEmulator opens "sms://..." URLs by loading the class of this name and calling
 * openConnection on it; put it ahead of microemu-jsr-120 on the classpath.
 *
 * <p>The network is the folder named by the system property sms.dir (by default
 * ${java.io.tmpdir}/sudoku-sms). inbox/ holds arriving messages: files named *.txt (write them under
 * another name, then rename), UTF-8, the sender's number on the first line (+15550001), the text
 * after it; they are taken in name order and deleted. outbox/ gets one file a sent message: the
 * address (sms://+15550001:5001) on the first line, then the text.
 *
 * <p>sms://:PORT is a server connection: receive waits for a message in the inbox, and close ends
 * that wait. sms://+NUMBER:PORT is a client connection that makes and sends text messages.
 */
public class Connection implements MessageConnection,
		org.microemu.microedition.io.ConnectionImplementation {

	public static final String DIR_PROPERTY = "sms.dir";

	private static final String PREFIX = "sms://";

	private static int sent = 0;

	/** The URL opened, or null for the instance the emulator creates to open one. */
	private String url;
	private boolean server;
	private boolean closed;

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
			throws IOException {
		Connection connection = new Connection();
		connection.url = name;
		connection.server = name.startsWith(PREFIX + ":");
		inboxDir().mkdirs();
		outboxDir().mkdirs();
		return connection;
	}

	public static File inboxDir() {
		return new File(baseDir(), "inbox");
	}

	public static File outboxDir() {
		return new File(baseDir(), "outbox");
	}

	private static File baseDir() {
		String dir = System.getProperty(DIR_PROPERTY);
		return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "sudoku-sms");
	}

	public Message newMessage(String type) {
		return newMessage(type, server ? null : url);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		return new FileTextMessage(address, null);
	}

	public int numberOfSegments(Message msg) {
		throw new UnsupportedOperationException("numberOfSegments");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("no message listeners");
	}

	public Message receive() throws IOException {
		while (true) {
			synchronized (this) {
				if (closed) {
					throw new InterruptedIOException("connection closed");
				}
			}
			String[] names = inboxDir().list();
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				File file = new File(inboxDir(), names[i]);
				if (names[i].endsWith(".txt")) {
					String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
					file.delete();
					int eol = content.indexOf('\n') < 0 ? content.length() : content.indexOf('\n');
					String text = content.substring(Math.min(eol + 1, content.length()));
					if (text.endsWith("\n")) {
						text = text.substring(0, text.length() - 1);
					}
					return new FileTextMessage(PREFIX + content.substring(0, eol).trim(), text);
				}
			}
			synchronized (this) {
				try {
					wait(200);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("interrupted");
				}
			}
		}
	}

	public void send(Message msg) throws IOException {
		if (closed || server) {
			throw new IOException("cannot send on " + url);
		}
		File file;
		synchronized (Connection.class) {
			file = new File(outboxDir(), System.currentTimeMillis() + "-" + (++sent) + ".txt");
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write((msg.getAddress() + "\n" + ((TextMessage) msg).getPayloadText() + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}
}
