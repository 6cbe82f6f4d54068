package stubs;

import org.microemu.app.util.MIDletSystemProperties;

/**
 * Stand-in for the phone's permission prompt: MicroEmulator 2.0.4 answers -1 ("ask")
 * to every MIDlet.checkPermission, where a phone asks the user once and then grants.
 * This launcher grants the connections the MIDlet uses, then starts MicroEmulator
 * (org.microemu.app.Main) with the given arguments. Used by the README's start command and by the tests.
 */
public final class PhoneLauncher {
	private static final String[] PERMISSIONS = {
		"javax.microedition.io.Connector.http",
		"javax.microedition.io.Connector.https",
		"javax.microedition.io.Connector.file.read",
		"javax.microedition.io.Connector.file.write",
		"javax.microedition.io.Connector.sms",
		"javax.wireless.messaging.sms.send",
	};

	public static void grantPermissions() {
		for (int i = 0; i < PERMISSIONS.length; i++) {
			MIDletSystemProperties.setPermission(PERMISSIONS[i], 1);
		}
	}

	public static void main(String[] args) {
		grantPermissions();
		org.microemu.app.Main.main(args);
	}
}
