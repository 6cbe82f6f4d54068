/*
 * Stand-in of the phone's SMS service (JSR-120 "sms://" connections) for MicroEmulator.
 * MicroEmulator's Connector opens "sms://..." as the class org.microemu.cldc.sms.Connection; the one in microemu-jsr-120
 * is an empty shell (open and newMessage return null). This class, compiled into the app's classes, comes first on the
 * classpath and takes its place: each text message sent is kept (address and text) in Connection.outbox, and written as a
 * file sms-N.txt (N counting the files already there; "To: address", a blank line, the text, UTF-8) in the folder named by the system property sms.outbox
 * (default target/sms-outbox). Nothing is delivered anywhere and no messages come in.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	/** Every message sent in this JVM, oldest first: String[] {address, text}. */
	public static final Vector outbox = new Vector();

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection c = new Connection();
		c.address = name;
		return c;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text m = new Text();
		m.setAddress(address);
		return m;
	}

	public int numberOfSegments(Message msg) {
		String text = ((TextMessage) msg).getPayloadText();
		return text == null ? 1 : Math.max(1, (text.length() + 159) / 160);
	}

	public Message receive() throws IOException {
		throw new IOException("no incoming messages on this phone");
	}

	public void send(Message msg) throws IOException {
		if (msg == null || msg.getAddress() == null) {
			throw new IllegalArgumentException("no message or no address");
		}
		String text = ((TextMessage) msg).getPayloadText();
		synchronized (outbox) {
			outbox.addElement(new String[] {msg.getAddress(), text});
			File dir = new File(System.getProperty("sms.outbox", "target/sms-outbox"));
			dir.mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, "sms-" + (dir.list().length + 1) + ".txt"));
			try {
				out.write(("To: " + msg.getAddress() + "\n\n" + text).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
	}

	public void setMessageListener(MessageListener l) {
	}

	public void close() {
	}

	static final class Text implements TextMessage {
		private String address;
		private String text;
		private Date timestamp = new Date();

		public String getAddress() { return address; }
		public void setAddress(String a) { address = a; }
		public Date getTimestamp() { return timestamp; }
		public String getPayloadText() { return text; }
		public void setPayloadText(String t) { text = t; }
	}
}
