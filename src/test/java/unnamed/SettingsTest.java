package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

/** Settings (myStrands, Last.fm, Twitter), language, sharing by SMS and the image cache, driven through the screens. */
public class SettingsTest {

	/** Each test starts on the main menu, wherever the one before left the phone. */
	@Before
	public void home() throws Exception {
		Phone.boot();
		Phone.home();
	}

	/** The other tests of the run find no Last.fm or Twitter account set, as at the start. */
	@After
	public void forgetLastFmAndTwitter() {
		ApplicationData.persist(ApplicationData.login, ApplicationData.password, ApplicationData.volume,
				ApplicationData.pageSize, null, ApplicationData.lastSyncTime, ApplicationData.playsVisible, true, "", "",
				ApplicationData.language, "", "");
		ApplicationData.storeTwitterFrequency(1);
	}

	@Test
	public void everySettingsFormSavesAndKeepsItsValuesAfterRestart() throws Exception {
		openSettings();
		itemCommand("changeLastFmCommand");
		LastFmSettingsForm lastFm = (LastFmSettingsForm) Phone.await(LastFmSettingsForm.class);
		lastFm.usernameField.setString("alice");
		lastFm.passwordField.setString("alice-lastfm");
		Phone.press(L("Save"));
		storePassword();

		itemCommand("changeTwitterCommand");
		TwitterSettingsForm twitter = (TwitterSettingsForm) Phone.await(TwitterSettingsForm.class);
		twitter.usernameField.setString("alice");
		twitter.passwordField.setString("alice-twitter");
		twitter.scrobbleGroup.setSelectedIndex(0, true);
		Phone.press(L("Save"));
		storePassword();

		itemCommand("changeMyStrandsCommand");
		MyStrandsSettingsForm myStrands = (MyStrandsSettingsForm) Phone.await(MyStrandsSettingsForm.class);
		myStrands.aliasField.setString("alice");
		myStrands.passwordField.setString("alice-pw");
		Phone.press(L("Save"));
		storePassword();

		// exit and start again; the memory of the settings goes as a new VM would lose it
		((MyStrandsMIDlet) AppController.midlet).exitMIDlet();
		ApplicationData.login = ApplicationData.password = "";
		ApplicationData.lastFmUser = ApplicationData.lastFmPassword = "";
		ApplicationData.twitterUser = ApplicationData.twitterPassword = "";
		ApplicationData.twitterFrequency = 1;
		Phone.restart();
		declineNewMessages();
		assertEquals("alice", ApplicationData.login);
		assertEquals("alice-pw", ApplicationData.password);
		assertEquals("alice", ApplicationData.lastFmUser);
		assertEquals("alice-lastfm", ApplicationData.lastFmPassword);
		assertEquals("alice", ApplicationData.twitterUser);
		assertEquals("alice-twitter", ApplicationData.twitterPassword);
		assertEquals(0, ApplicationData.twitterFrequency);
		openSettings();
		assertEquals("alice", field("lastFmField").getString());
		assertEquals("alice", field("twitterField").getString());
		itemCommand("backCommand");
	}

	@Test
	public void leavingAChangedFormAsksToSaveAndAWrongPasswordIsRefused() throws Exception {
		String name = ApplicationData.lastFmUser, token = ApplicationData.twitterUser;
		openSettings();
		itemCommand("changeLastFmCommand");
		LastFmSettingsForm lastFm = (LastFmSettingsForm) Phone.await(LastFmSettingsForm.class);
		lastFm.usernameField.setString("alice");
		lastFm.passwordField.setString("not-her-password");
		Phone.press(L("Back"));
		assertEquals(L("Would_you_like_to_save_settings?"), ((ConfirmAlert) Phone.await(ConfirmAlert.class)).getString());
		Phone.press(L("Yes"));
		awaitAlert(L("Invalid_LastFM_User_Information"));
		Phone.await(LastFmSettingsForm.class);
		assertEquals(name, ApplicationData.lastFmUser);
		Phone.press(L("Back"));
		Phone.await(SettingsForm.class);

		itemCommand("changeTwitterCommand");
		TwitterSettingsForm twitter = (TwitterSettingsForm) Phone.await(TwitterSettingsForm.class);
		twitter.usernameField.setString("carol");
		twitter.passwordField.setString("carol-twitter");
		Phone.press(L("Back"));
		Phone.await(ConfirmAlert.class);
		Phone.press(L("No"));
		Phone.await(SettingsForm.class);
		assertEquals(token, ApplicationData.twitterUser);
		itemCommand("backCommand");
	}

	@Test
	public void settingsBackReturnsToFriendsOrMessagesWhenOpenedThere() throws Exception {
		Class[] screens = { FriendsScreen.class, MessageListScreen.class };
		for (int i = 0; i < screens.length; i++) {
			Phone.await(MainMenu.class);
			Phone.select(6 + i);
			awaitQuiet(screens[i]);
			Phone.press(L("Settings"));
			Phone.await(SettingsForm.class);
			itemCommand("backCommand");
			awaitQuiet(screens[i]);
			Phone.press(L("Back"));
		}
		Phone.await(MainMenu.class);
	}

	@Test
	public void suomiAndEspanolTurnTheMenusAndStayAfterRestart() throws Exception {
		String[][] cases = { { "Suomi", "Oma musiikki", "Kieli" }, { "Espa\u00f1ol", "Mi m\u00fasica", "Idioma" } };
		for (int i = 0; i < cases.length; i++) {
			chooseLanguage(cases[i][0]);
			SettingsForm settings = (SettingsForm) Phone.await(SettingsForm.class);
			assertEquals(cases[i][2], settings.languageField.getLabel());
			assertEquals(cases[i][0], settings.languageField.getString());
			assertEquals(cases[i][1], AppController.mainMenu.getString(1));
			java.util.Properties english = new java.util.Properties();
			english.load(SettingsTest.class.getResourceAsStream("/com/dortebex/mobile/mystrands/localization/messages.properties"));
			for (java.util.Iterator k = english.keySet().iterator(); k.hasNext();) {
				String key = (String) k.next();
				assertTrue(cases[i][0] + " lacks " + key, !"???".equals(L(key)));
			}
			itemCommand("backCommand");

			((MyStrandsMIDlet) AppController.midlet).exitMIDlet();
			ApplicationData.language = "";
			Localizer.setLanguage("US English");
			Phone.restart();
			assertEquals(cases[i][0], ApplicationData.language);
			assertEquals(cases[i][1], AppController.mainMenu.getString(1));
			assertEquals(L("Tracks"), AppController.trackListScreen.getTitle());
			declineNewMessages();
		}
		chooseLanguage("US English");
		itemCommand("backCommand");
		assertEquals("My Music", AppController.mainMenu.getString(1));
	}

	@Test
	public void smsShareSendsTheLinkAndUserNameAndRefusesBadNumbers() throws Exception {
		Phone.login("alice", "alice-pw");
		System.setProperty("sms.outbox", new File(Phone.musicDir().getParentFile(), "sms-outbox").getPath());
		int sent = org.microemu.cldc.sms.Connection.outbox.size();
		String[] bad = { "", "12ab34" };
		for (int i = 0; i < bad.length; i++) {
			openShare().phoneField.setString(bad[i]);
			Phone.press(L("Share"));
			awaitAlert(L("Invalid_Phone_Number"));
			Phone.await(ShareForm.class);
			Phone.press(L("Back"));
		}
		assertEquals(sent, org.microemu.cldc.sms.Connection.outbox.size());

		openShare().phoneField.setString("+34600111222");
		Phone.press(L("Share"));
		awaitAlert(L("Application_Shared_Successfully"));
		assertEquals(sent + 1, org.microemu.cldc.sms.Connection.outbox.size());
		String[] sms = (String[]) org.microemu.cldc.sms.Connection.outbox.lastElement();
		assertEquals("sms://+34600111222", sms[0]);
		assertTrue(sms[1], sms[1].indexOf("http://m.share.example/download") > 0);
		assertTrue(sms[1], sms[1].indexOf("'alice'") > 0);
		Phone.await(MainMenu.class);
		declineNewMessages();
	}

	@Test
	public void clearingTheCacheEmptiesTheCacheFolder() throws Exception {
		File cache = new File(Phone.musicDir(), "SPJ2MEFiles");
		cache.mkdirs();
		new FileOutputStream(new File(cache, "cover1.png")).close();
		new FileOutputStream(new File(cache, "u42.png")).close();
		openSettings();
		itemCommand("clearTempFilesCommand");
		awaitAlert(L("Temp_files_deleted"));
		assertTrue(cache.isDirectory());
		assertEquals(0, cache.list().length);
		Phone.await(SettingsForm.class);
		itemCommand("backCommand");
	}

	private static String L(String key) {
		return Localizer.localize(key);
	}

	private static void openSettings() {
		Phone.await(MainMenu.class);
		Phone.press(L("Settings"));
		Phone.await(SettingsForm.class);
	}

	private static ShareForm openShare() {
		Phone.await(MainMenu.class);
		Phone.select(0);
		return (ShareForm) Phone.await(ShareForm.class);
	}

	private static void chooseLanguage(String language) throws Exception {
		openSettings();
		itemCommand("changeLanguageCommand");
		LanguageList list = (LanguageList) Phone.await(LanguageList.class);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(language)) {
				Phone.select(i);
				Phone.await(SettingsForm.class);
				return;
			}
		}
		throw new AssertionError("no " + language + " in the list");
	}

	/** Fires an item command of the settings form on screen through its own ItemCommandListener. */
	private static void itemCommand(String name) throws Exception {
		SettingsForm s = (SettingsForm) Phone.await(SettingsForm.class);
		Field f = SettingsForm.class.getDeclaredField(name);
		f.setAccessible(true);
		s.commandAction((Command) f.get(s), s.get(0));
	}

	private static javax.microedition.lcdui.TextField field(String name) throws Exception {
		Field f = SettingsForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return (javax.microedition.lcdui.TextField) f.get(Phone.await(SettingsForm.class));
	}

	/** Waits until the screen c is on screen and the friends or messages it loads (if someone is logged in) have come. */
	private static void awaitQuiet(Class c) throws Exception {
		Phone.await(c);
		Thread t = c == FriendsScreen.class ? (Thread) AppController.contactLoader : AppController.messageSearchThread;
		if (t != null) {
			t.join(15000);
		}
		declineNewMessages();
		Phone.await(c);
	}

	/** Answers Yes to "store password?" after a valid log-in; the settings form comes back once "Settings updated" has shown. */
	private static void storePassword() {
		ConfirmAlert a = (ConfirmAlert) Phone.await(ConfirmAlert.class);
		assertEquals(L("Would_you_like_to_store_password_in_device_memory?"), a.getString());
		Phone.press(L("Yes"));
		awaitAlert(L("Settings_Updated"));
		Phone.await(SettingsForm.class);
	}

	/** Waits (up to 15 s) until an alert with this text is on screen. */
	private static void awaitAlert(String text) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Displayable d = Phone.current();
			if (d instanceof Alert && text.equals(((Alert) d).getString())) {
				return;
			}
			if (d instanceof IncomingMessageAlert) {
				Phone.press(L("No"));
			}
			sleep(20);
		}
		throw new AssertionError("no alert '" + text + "', on screen: " + Phone.describe(Phone.current()));
	}

	/** Once alice is logged in the start asks whether to read her unread messages: say No, if it comes within 3 s. */
	private static void declineNewMessages() {
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			if (Phone.current() instanceof IncomingMessageAlert) {
				Phone.press(L("No"));
				return;
			}
			sleep(20);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
