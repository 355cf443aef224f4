// Text message of the stand-in for the SMS network (see Connection); used by the emulator run and the tests, not part of the MIDlet.
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/** A plain text message: an address, a text and the time it was made or received. */
public class FileTextMessage implements TextMessage {
	private String address;
	private String text;
	private final Date timestamp = new Date();

	public FileTextMessage(String address, String text) {
		this.address = address;
		this.text = text;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
