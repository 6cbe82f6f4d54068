/*
 * Stand-in of the phone's media player (an MMAPI Player for a file:/// locator), made by the stand-in
 * javax.microedition.media.Manager.createPlayer(String). This machine has no audio device, so the player makes no
 * sound; everything else is real: it opens the locator through the JSR-75 file connection (Connector.open as a
 * FileConnection), takes the file's real duration (MP3: every MPEG audio frame header, bitrate and sample rate;
 * M4A/MP4: the mvhd atom's time scale and duration), plays in real time on a timer thread, sends the PlayerListener
 * events (STARTED, STOPPED, END_OF_MEDIA, VOLUME_CHANGED, CLOSED) in order on one event thread, honours
 * setMediaTime/getMediaTime and the loop count, and has a VolumeControl (level 0-100, mute).
 * FilePlayer.latest() is the last player created, for a run or a test to look at.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

public final class FilePlayer implements Player, VolumeControl {

	private static FilePlayer latest;

	private final String locator;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private String contentType;
	private long duration = TIME_UNKNOWN;
	/** media time (microseconds) at the last start, stop or seek */
	private long position;
	/** System.currentTimeMillis() when the player last started */
	private long startedAt;
	private int loopCount = 1;
	private int loopsLeft = 1;
	private Thread clock;
	private int level = 100;
	private boolean muted;

	public FilePlayer(String locator) {
		this.locator = locator;
		latest = this;
	}

	/** The last player created. */
	public static FilePlayer latest() {
		return latest;
	}

	public String getLocator() {
		return locator;
	}

	// ---- life cycle ----

	public synchronized void realize() throws MediaException {
		checkNotClosed();
		if (state != UNREALIZED) {
			return;
		}
		byte[] data;
		try {
			data = readFile(locator);
		} catch (IOException e) {
			throw new MediaException("cannot read " + locator + ": " + e.getMessage());
		}
		long micros = mp4Duration(data);
		if (micros >= 0) {
			contentType = "audio/mp4";
		} else {
			micros = mp3Duration(data);
			contentType = "audio/mpeg";
		}
		if (micros < 0) {
			throw new MediaException("not an MP3 or MP4 audio file: " + locator);
		}
		duration = micros;
		state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED) {
			realize();
		}
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		checkNotClosed();
		if (state == STARTED) {
			return;
		}
		prefetch();
		if (position >= duration) {
			position = 0;
		}
		startedAt = System.currentTimeMillis();
		state = STARTED;
		clock = new Thread(new Runnable() {
			public void run() {
				tick();
			}
		}, "FilePlayer clock");
		clock.setDaemon(true);
		clock.start();
		post(PlayerListener.STARTED, new Long(position));
	}

	public synchronized void stop() throws MediaException {
		checkNotClosed();
		if (state != STARTED) {
			return;
		}
		position = currentTime();
		state = PREFETCHED;
		clock = null;
		notifyAll();
		post(PlayerListener.STOPPED, new Long(position));
	}

	public synchronized void deallocate() {
		checkNotClosed();
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public void close() {
		synchronized (this) {
			if (state == CLOSED) {
				return;
			}
			state = CLOSED;
			clock = null;
			notifyAll();
			post(PlayerListener.CLOSED, null);
		}
		MIDletBridge.removeMediaPlayer(this);
	}

	// ---- time ----

	public synchronized long setMediaTime(long now) throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		if (now < 0) {
			now = 0;
		}
		if (now > duration) {
			now = duration;
		}
		position = now;
		startedAt = System.currentTimeMillis();
		notifyAll();
		return position;
	}

	public synchronized long getMediaTime() {
		checkNotClosed();
		if (state == UNREALIZED) {
			return TIME_UNKNOWN;
		}
		return currentTime();
	}

	public synchronized long getDuration() {
		checkNotClosed();
		return duration;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized String getContentType() {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
		return contentType;
	}

	public synchronized void setLoopCount(int count) {
		checkNotClosed();
		if (state == STARTED) {
			throw new IllegalStateException("started");
		}
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
		loopCount = count;
		loopsLeft = count;
	}

	private long currentTime() {
		if (state != STARTED) {
			return position;
		}
		long t = position + (System.currentTimeMillis() - startedAt) * 1000L;
		return t > duration ? duration : t;
	}

	/** The clock: sleeps until the end of the media, then ends (or loops) unless stopped, moved or closed first. */
	private void tick() {
		synchronized (this) {
			while (clock == Thread.currentThread() && state == STARTED) {
				long left = duration - currentTime();
				if (left > 0) {
					try {
						wait(left / 1000 + 1);
					} catch (InterruptedException e) {
						return;
					}
					continue;
				}
				post(PlayerListener.END_OF_MEDIA, new Long(duration));
				if (loopCount == -1 || --loopsLeft > 0) {
					position = 0;
					startedAt = System.currentTimeMillis();
					post(PlayerListener.STARTED, new Long(0));
				} else {
					loopsLeft = loopCount;
					position = duration;
					state = PREFETCHED;
					clock = null;
				}
			}
		}
	}

	// ---- listeners and controls ----

	public void addPlayerListener(PlayerListener listener) {
		checkNotClosed();
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		checkNotClosed();
		listeners.removeElement(listener);
	}

	public synchronized Control[] getControls() {
		checkRealized();
		return new Control[] { this };
	}

	public synchronized Control getControl(String type) {
		checkRealized();
		if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type)) {
			return this;
		}
		return null;
	}

	public synchronized void setMute(boolean mute) {
		if (muted != mute) {
			muted = mute;
			post(PlayerListener.VOLUME_CHANGED, this);
		}
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	public synchronized int setLevel(int newLevel) {
		if (newLevel < 0) {
			newLevel = 0;
		}
		if (newLevel > 100) {
			newLevel = 100;
		}
		if (newLevel != level) {
			level = newLevel;
			post(PlayerListener.VOLUME_CHANGED, this);
		}
		return level;
	}

	public synchronized int getLevel() {
		return level;
	}

	private void checkNotClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private void checkRealized() {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("unrealized");
		}
	}

	// ---- events: one thread delivers the events of all players, in the order they happened ----

	private static final Vector queue = new Vector();
	private static Thread dispatcher;

	private void post(String event, Object data) {
		synchronized (queue) {
			for (int i = 0; i < listeners.size(); i++) {
				queue.addElement(new Object[] { this, listeners.elementAt(i), event, data });
			}
			if (dispatcher == null) {
				dispatcher = new Thread(new Runnable() {
					public void run() {
						dispatch();
					}
				}, "FilePlayer events");
				dispatcher.setDaemon(true);
				dispatcher.start();
			}
			queue.notifyAll();
		}
	}

	private static void dispatch() {
		while (true) {
			Object[] e;
			synchronized (queue) {
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException ex) {
						return;
					}
				}
				e = (Object[]) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			try {
				((PlayerListener) e[1]).playerUpdate((Player) e[0], (String) e[2], e[3]);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// ---- the file and its duration ----

	private static byte[] readFile(String url) throws IOException {
		FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
		try {
			if (!fc.exists()) {
				throw new IOException("no such file");
			}
			long size = fc.fileSize();
			byte[] data = new byte[(int) size];
			InputStream in = fc.openInputStream();
			try {
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						break;
					}
					off += n;
				}
				if (off < data.length) {
					byte[] shorter = new byte[off];
					System.arraycopy(data, 0, shorter, 0, off);
					data = shorter;
				}
			} finally {
				in.close();
			}
			return data;
		} finally {
			fc.close();
		}
	}

	private static final int[][] BITRATES = {
			{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 }, // MPEG-1 layer I
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 }, // MPEG-1 layer II
			{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 }, // MPEG-1 layer III
			{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 }, // MPEG-2/2.5 layer I
			{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } }; // MPEG-2/2.5 layers II, III
	private static final int[] SAMPLE_RATES = { 44100, 48000, 32000 };

	/** Sums the samples of every MPEG audio frame after the ID3v2 tag; -1 when there is no frame. */
	static long mp3Duration(byte[] d) {
		int pos = 0;
		if (d.length >= 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
			pos = 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
			if ((d[5] & 0x10) != 0) {
				pos += 10;
			}
		}
		long samples = 0;
		int sampleRate = 0;
		int frames = 0;
		while (pos + 4 <= d.length) {
			int b1 = d[pos] & 0xff, b2 = d[pos + 1] & 0xff, b3 = d[pos + 2] & 0xff;
			int version = (b2 >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
			int layer = (b2 >> 1) & 3; // 3 I, 2 II, 1 III
			int rateIndex = b3 >> 4;
			int srIndex = (b3 >> 2) & 3;
			if (b1 != 0xff || (b2 & 0xe0) != 0xe0 || version == 1 || layer == 0 || rateIndex == 0 || rateIndex == 15
					|| srIndex == 3) {
				pos++;
				continue;
			}
			boolean v1 = version == 3;
			int table = v1 ? 3 - layer : (layer == 3 ? 3 : 4);
			int bitrate = BITRATES[table][rateIndex] * 1000;
			int rate = SAMPLE_RATES[srIndex] >> (v1 ? 0 : (version == 2 ? 1 : 2));
			int padding = (b3 >> 1) & 1;
			int length;
			int frameSamples;
			if (layer == 3) {
				length = (12 * bitrate / rate + padding) * 4;
				frameSamples = 384;
			} else {
				boolean half = layer == 1 && !v1;
				length = (half ? 72 : 144) * bitrate / rate + padding;
				frameSamples = half ? 576 : 1152;
			}
			samples += frameSamples;
			sampleRate = rate;
			frames++;
			pos += length;
		}
		if (frames == 0) {
			return -1;
		}
		return samples * 1000000L / sampleRate;
	}

	/** The movie duration of an MP4/M4A file (moov/mvhd); -1 when it is not one. */
	static long mp4Duration(byte[] d) {
		if (d.length < 8 || !type(d, 4, "ftyp")) {
			return -1;
		}
		int moov = findAtom(d, 0, d.length, "moov");
		if (moov < 0) {
			return -1;
		}
		int mvhd = findAtom(d, moov + 8, moov + (int) atomSize(d, moov), "mvhd");
		if (mvhd < 0) {
			return -1;
		}
		int p = mvhd + 8;
		int version = d[p] & 0xff;
		long scale;
		long length;
		if (version == 1) {
			scale = uint(d, p + 20, 4);
			length = uint(d, p + 24, 8);
		} else {
			scale = uint(d, p + 12, 4);
			length = uint(d, p + 16, 4);
		}
		if (scale <= 0) {
			return -1;
		}
		return length * 1000000L / scale;
	}

	private static int findAtom(byte[] d, int from, int to, String name) {
		int p = from;
		while (p + 8 <= to) {
			long size = atomSize(d, p);
			if (type(d, p + 4, name)) {
				return p;
			}
			if (size < 8) {
				return -1;
			}
			p += size;
		}
		return -1;
	}

	private static long atomSize(byte[] d, int p) {
		long size = uint(d, p, 4);
		if (size == 1 && p + 16 <= d.length) {
			size = uint(d, p + 8, 8);
		} else if (size == 0) {
			size = d.length - p;
		}
		return size;
	}

	private static boolean type(byte[] d, int p, String name) {
		for (int i = 0; i < 4; i++) {
			if (p + i >= d.length || d[p + i] != name.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static long uint(byte[] d, int p, int n) {
		long v = 0;
		for (int i = 0; i < n && p + i < d.length; i++) {
			v = (v << 8) | (d[p + i] & 0xff);
		}
		return v;
	}
}
