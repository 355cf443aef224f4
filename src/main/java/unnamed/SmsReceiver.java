/*
 * Waits for SMS messages on a port on its own thread and passes each text message to the game
 * canvas. run must be started on a Thread, and close ends it by closing the shared connection.
 * Messages that are not text are dropped.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsReceiver implements Runnable {
	private SudokuCanvas messageHandler;
	private int port;
	public MessageConnection connection;
	private boolean listening;

	public SmsReceiver(SudokuCanvas handler, int port) {
		this.messageHandler = handler;
		this.port = port;
	}

	public final void close() {
		try {
			if (null != connection) {
				connection.close();
				connection = null;
			}
			listening = false;
		} catch (Exception e) {
			// Nothing to do
		}
		System.gc();
	}

	public final void run() {
		String url = new StringBuffer().append("sms://:").append(
				String.valueOf(port)).toString();
		try {
			connection = (MessageConnection) Connector.open(url);
		} catch (Exception e) {
			// Nothing to do
		}
		listening = true;
		while (true == listening) {
			try {
				if (null == connection) {
					listening = false;
				}
				// receive blocks until a message arrives; close closing the connection makes it
				// throw, which ends the loop.
				Message message = connection.receive();
				if (message instanceof TextMessage) {
					messageHandler.setIncomingMessage((TextMessage) message);
				}
			} catch (Exception e) {
				listening = false;
			}
		}
		System.gc();
	}
}
