// Text message of the stand-in for the SMS network, which works over a local folder (see Connection); used by the emulator run and the tests, not part of the MIDlet.
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

/** A plain text message: an address, a text and, once sent or received, a time. */
public class FileTextMessage implements TextMessage {
	private String address;
	private String text;
	private Date timestamp;

	public FileTextMessage(String address, String text, Date timestamp) {
		this.address = address;
		this.text = text;
		this.timestamp = timestamp;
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

	void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
