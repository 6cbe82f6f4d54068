package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;
import org.microemu.device.impl.ui.CommandManager;

/**
 * The phone of the tests: MicroEmulator headless in this JVM, running the MIDlet
 * with the test's own classes (--appclassloader system), started once per JVM.
 */
public final class Phone {
	private static final String MIDLET = "com.dortebex.mobile.mystrands.MyStrandsMIDlet";
	private static File home;
	private static boolean booted;
	private static int port;

	private Phone() {
	}

	/** Starts the replacement server and the MIDlet, accepts the EULA, answers "no account": the main menu is current. */
	public static synchronized void boot() throws Exception {
		if (booted) {
			home();
			return;
		}
		// MicroEmulator maps the JSR-75 roots (c/, e/) to user.home/.microemulator/filesystem
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		System.setProperty("fileconn.dir.music", "file:///c/");
		// with --appclassloader system the MIDlet reads the JVM's properties, where a phone always has its locale
		System.setProperty("microedition.locale", "en-US");
		port = startServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// the project's JAD, with the port the server got
		String jad = new String(Files.readAllBytes(new File("MyStrands.jad").toPath()), "UTF-8");
		File jadFile = new File(home, "MyStrands.jad");
		Files.write(jadFile.toPath(), jad.replace("127.0.0.1:18080", "127.0.0.1:" + port).getBytes("UTF-8"));
		stubs.PhoneLauncher.grantPermissions();
		Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jadFile.getPath(),
				"--resizableDevice", "240", "320", "--impl", "org.microemu.cldc.file.FileSystem", MIDLET });
		answerStart();
		booted = true;
	}

	/** The port of the replacement server: 18080, or a free one when 18080 is taken (another run on this machine). */
	public static int port() {
		return port;
	}

	private static int startServer() throws Exception {
		try {
			stubs.ReplacementServer.start(18080);
			return 18080;
		} catch (BindException e) {
			ServerSocket s = new ServerSocket(0);
			int free = s.getLocalPort();
			s.close();
			stubs.ReplacementServer.start(free);
			return free;
		}
	}

	/**
	 * Starts the MIDlet again (after it has exited), the way the emulator's launcher does, and answers the start as boot() does.
	 * Returns whether the EULA was shown (and accepted).
	 */
	public static synchronized boolean restart() throws Exception {
		startMidlet();
		return answerStart();
	}

	/** Starts the MIDlet again without answering anything. */
	static void startMidlet() throws Exception {
		// a phone runs each start in a fresh VM: drop what the run before left in the statics tied to its display
		AppController.currentView = null;
		if (AppController.timer != null) {
			AppController.timer.cancel();
		}
		clearBackStack();
		Field f = Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		((Common) f.get(null)).initMIDlet(true);
	}

	/** Accepts the EULA if it is shown and answers "No" to both account questions, until the main menu is current. */
	private static boolean answerStart() throws Exception {
		boolean eula = false;
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (d instanceof MainMenu && AppController.currentView == d) {
				return eula;
			}
			if (d instanceof EulaForm) {
				eula = true;
				press(text("Accept"));
				awaitChange(d);
			} else if (d instanceof ConfirmAlert && (text("Do_you_have_a_Strands_Account").equals(((ConfirmAlert) d).getString())
					|| text("Would_you_like_to_create_an_Account").equals(((ConfirmAlert) d).getString()))) {
				press(text("No"));
				awaitChange(d);
			}
			Thread.sleep(20);
		}
		throw new AssertionError("main menu not reached, on screen: " + describe(current()));
	}

	/**
	 * Localizer.localize(key), waiting while the start reloads the string table (StartupThread's Localizer.init()
	 * empties it, then fills it: meanwhile every key gives "???").
	 */
	public static String text(String key) throws InterruptedException {
		String text = Localizer.localize(key);
		for (int i = 0; i < 250 && "???".equals(text); i++) {
			Thread.sleep(20);
			text = Localizer.localize(key);
		}
		return text;
	}

	/** Waits (up to 10 s) until d is no longer on screen. */
	private static void awaitChange(Displayable d) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (current() == d && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Brings the main menu on screen wherever the test before left the phone, with an empty Back stack (as after boot()). */
	public static void home() {
		clearBackStack();
		AppController.changeView(AppController.mainMenu, false);
		await(MainMenu.class);
	}

	/** The folder the phone's JSR-75 root c/ shows (file:///c/). */
	public static File musicDir() {
		return new File(home, ".microemulator/filesystem/c");
	}

	/** The Displayable on screen. */
	public static Displayable current() {
		return AppController.display == null ? null : AppController.display.getCurrent();
	}

	/** Waits (up to 10 s) until an instance of c is on screen and returns it. */
	public static Object await(Class c) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Displayable d = current();
			if (c.isInstance(d)) {
				return d;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no " + c.getName() + " on screen, but " + describe(current()));
	}

	/** Fires the command labelled commandLabel of the current Displayable through its own CommandListener. */
	public static void press(String commandLabel) {
		Displayable d = current();
		// the commands of the Form's items (MicroEmulator also lists the focused item's ones as the Form's),
		// through their ItemCommandListener
		if (d instanceof Form) {
			Form form = (Form) d;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				Vector itemCommands = (Vector) field(item, "commands");
				for (int j = 0; itemCommands != null && j < itemCommands.size(); j++) {
					Command c = (Command) itemCommands.elementAt(j);
					if (commandLabel.equals(c.getLabel())) {
						((ItemCommandListener) field(item, "commandListener")).commandAction(c, item);
						return;
					}
				}
			}
		}
		Vector commands = (Vector) call(d, "getCommands");
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (commandLabel.equals(c.getLabel())) {
				listener(d).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command '" + commandLabel + "' on " + describe(d));
	}

	/**
	 * Takes the command labelled commandLabel from the emulator's own Menu list, as a user does: the Menu soft key,
	 * then the entry chosen in the list, whose listener hands the command to the screen under it.
	 */
	public static void menu(String commandLabel) throws InterruptedException {
		Displayable d = current();
		boolean offered = false;
		Vector buttons = DeviceFactory.getDevice().getSoftButtons();
		for (int i = 0; i < buttons.size(); i++) {
			offered |= ((SoftButton) buttons.elementAt(i)).getCommand() == CommandManager.CMD_MENU;
		}
		if (!offered) {
			throw new AssertionError("no Menu soft key on " + describe(d));
		}
		CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
		awaitChange(d);
		final List menu = (List) current();
		for (int i = 0; i < menu.size(); i++) {
			if (commandLabel.equals(menu.getString(i))) {
				final int entry = i;
				// on the event thread, as the emulator hands on a key or click: the screen the list shows again
				// (its setCurrent, queued there) then comes after the choice and can't reset it
				AppController.display.callSerially(new Runnable() {
					public void run() {
						menu.setSelectedIndex(entry, true);
						listener(menu).commandAction(List.SELECT_COMMAND, menu);
					}
				});
				return;
			}
		}
		throw new AssertionError("no '" + commandLabel + "' in the Menu of " + describe(d));
	}

	private static Object field(Item item, String name) {
		try {
			Field f = Item.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(item);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Selects row index of the current List and fires its SELECT_COMMAND through its listener. */
	public static void select(int index) {
		Displayable d = current();
		if (!(d instanceof List)) {
			throw new AssertionError("no List on screen, but " + describe(d));
		}
		List list = (List) d;
		list.setSelectedIndex(index, true);
		listener(list).commandAction(List.SELECT_COMMAND, list);
	}

	/** Makes alias the logged-in user the way a saved log-in does: stored settings, then loaded at start. */
	public static void login(String alias, String password) {
		ApplicationData.persist(alias, password, ApplicationData.volume, ApplicationData.pageSize, null,
				ApplicationData.lastSyncTime, ApplicationData.playsVisible, true, ApplicationData.lastFmUser,
				ApplicationData.lastFmPassword, ApplicationData.language, ApplicationData.twitterUser,
				ApplicationData.twitterPassword);
		ApplicationData.loadSettings();
		// the lists of the account before are cleared as a change of account does (ConfirmAlert.saveSettings)
		AppController.friendsScreen.setFriends(null);
		AppController.messageListScreen.showMessages(null);
	}

	private static void clearBackStack() {
		try {
			Field stack = ScreenStack.class.getDeclaredField("stack");
			stack.setAccessible(true);
			((java.util.Stack) stack.get(null)).removeAllElements();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static CommandListener listener(Displayable d) {
		CommandListener l = (CommandListener) call(d, "getCommandListener");
		if (l == null) {
			throw new AssertionError("no listener on " + describe(d));
		}
		return l;
	}

	private static Object call(Displayable d, String name) {
		try {
			Method m = Displayable.class.getDeclaredMethod(name);
			m.setAccessible(true);
			return m.invoke(d);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String describe(Displayable d) {
		return d == null ? "nothing" : d.getClass().getName() + " '" + d.getTitle() + "'";
	}
}
