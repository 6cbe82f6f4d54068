/*
 * Stand-in of the phone's media player factory (MMAPI, JSR-135) for MicroEmulator.
 * MicroEmulator 2.0.4's Manager.createPlayer(String locator) returns null, and this machine has no audio device.
 * This class, compiled into the app's classes, comes first on the classpath and takes the host's place:
 * createPlayer(String) opens the locator (a file:/// URL, through the JSR-75 file connection) as a stubs.FilePlayer,
 * which takes the file's real duration and plays it silently in real time. The stream form and playTone keep the
 * host's behaviour (MicroEmulator's own sampled/MIDI players and PC tone).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

import stubs.FilePlayer;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		if (protocol == null || "file".equals(protocol)) {
			return new String[] { "audio/mpeg", "audio/mp4" };
		}
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		if (contentType == null || "audio/mpeg".equals(contentType) || "audio/mp4".equals(contentType)) {
			return new String[] { "file" };
		}
		return new String[0];
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		if (!locator.startsWith("file:")) {
			throw new MediaException("unsupported locator: " + locator);
		}
		Player player = new FilePlayer(locator);
		MIDletBridge.addMediaPlayer(player);
		return player;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
