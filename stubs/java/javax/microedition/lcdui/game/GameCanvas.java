/*
 * Stand-in of the phone's GameCanvas (MIDP 2.0), for MicroEmulator 2.0.4: an off-screen buffer that getGraphics draws on,
 * paint copies to the screen, and the latched key states of getKeyStates, fed through MicroEmulator's key-access hook.
 * It stands in for the host's class because of flushGraphics: on a phone it puts the buffer on the screen at once,
 * whichever thread calls it; MicroEmulator's asks for a repaint and waits for its event thread to paint, so a thread
 * that flushes while holding a lock that a key or command handler on the event thread needs never returns.
 * Here a flush from another thread asks for the repaint and returns; on the event thread it paints at once.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.GameCanvasKeyAccess;
import org.microemu.MIDletBridge;

public abstract class GameCanvas extends Canvas {

	public static final int UP_PRESSED = 1 << Canvas.UP;
	public static final int DOWN_PRESSED = 1 << Canvas.DOWN;
	public static final int LEFT_PRESSED = 1 << Canvas.LEFT;
	public static final int RIGHT_PRESSED = 1 << Canvas.RIGHT;
	public static final int FIRE_PRESSED = 1 << Canvas.FIRE;
	public static final int GAME_A_PRESSED = 1 << Canvas.GAME_A;
	public static final int GAME_B_PRESSED = 1 << Canvas.GAME_B;
	public static final int GAME_C_PRESSED = 1 << Canvas.GAME_C;
	public static final int GAME_D_PRESSED = 1 << Canvas.GAME_D;

	private boolean suppressKeyEvents;
	private int latchedKeyState;
	private int actualKeyState;

	Image offscreenBuffer;

	private class KeyAccess implements GameCanvasKeyAccess {

		public boolean suppressedKeyEvents(GameCanvas canvas) {
			return canvas.suppressKeyEvents;
		}

		public void recordKeyPressed(GameCanvas canvas, int gameCode) {
			int bit = 1 << gameCode;
			latchedKeyState |= bit;
			actualKeyState |= bit;
		}

		public void recordKeyReleased(GameCanvas canvas, int gameCode) {
			actualKeyState &= ~(1 << gameCode);
		}

		public void setActualKeyState(GameCanvas canvas, int keyState) {
			actualKeyState = keyState;
		}

		public void initBuffer() {
			offscreenBuffer = Image.createImage(getWidth(), getHeight());
		}
	}

	protected GameCanvas(boolean suppressKeyEvents) {
		MIDletBridge.registerGameCanvasKeyAccess(this, new KeyAccess());
		this.suppressKeyEvents = suppressKeyEvents;
		offscreenBuffer = Image.createImage(getWidth(), getHeight());
	}

	protected Graphics getGraphics() {
		return offscreenBuffer.getGraphics();
	}

	public void paint(Graphics g) {
		g.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void flushGraphics(int x, int y, int width, int height) {
		repaint(x, y, width, height);
		if (onEventThread()) {
			serviceRepaints();
		}
	}

	public void flushGraphics() {
		repaint();
		if (onEventThread()) {
			serviceRepaints();
		}
	}

	public int getKeyStates() {
		synchronized (this) {
			int state = latchedKeyState;
			latchedKeyState = actualKeyState;
			return state;
		}
	}

	/** MicroEmulator's event thread, the one that paints. */
	private static boolean onEventThread() {
		return "event-thread".equals(Thread.currentThread().getName());
	}
}
