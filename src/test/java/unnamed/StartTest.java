package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

/**
 * The start of the program, the main menu, Help, About, Back and Exit.
 */
public class StartTest {
	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
	}

	private static String s(String key) {
		return Localizer.localize(key);
	}

	private static void atMainMenu() {
		Phone.await(MainMenu.class);
		assertSame(AppController.mainMenu, Phone.current());
	}

	@Test
	public void helpAndAboutOpenFromTheMainMenuAndBackReturns() {
		atMainMenu();
		Phone.press(s("Help"));
		HelpScreen help = (HelpScreen) Phone.await(HelpScreen.class);
		assertEquals(s("Help_Text"), help.helpText.getText());
		Phone.press(s("Back"));
		atMainMenu();

		Phone.press(s("About"));
		AboutForm about = (AboutForm) Phone.await(AboutForm.class);
		assertEquals("3.3", about.versionItem.getText());
		assertNotNull(about.logoImage.getImage());
		Phone.press(s("Back"));
		atMainMenu();
	}

	@Test
	public void myMusicOpensItsListsAndBackReturnsToTheScreenBefore() {
		atMainMenu();
		Phone.select(1);
		MainMenuScreen myMusic = (MainMenuScreen) Phone.await(MainMenuScreen.class);
		assertEquals(5, myMusic.size());
		Phone.select(0);
		Phone.await(ArtistList.class);
		Phone.press(s("Back"));
		assertSame(myMusic, Phone.await(MainMenuScreen.class));
		Phone.select(1);
		Phone.await(AlbumList.class);
		Phone.press(s("Back"));
		assertSame(myMusic, Phone.await(MainMenuScreen.class));
		Phone.press(s("Back"));
		atMainMenu();
	}

	@Test
	public void everyBackTargetIsTheScreenOfThatType() {
		// each screen's own ViewSpec must lead back to that very screen
		Navigable[] screens = { AppController.albumList, AppController.artistList, AppController.playlistListScreen,
				AppController.trackListScreen, AppController.mainMenuScreen, AppController.discoveryScreen,
				AppController.listeningUsersScreen, AppController.genreList, AppController.historyScreen,
				AppController.friendsScreen, AppController.messageListScreen, AppController.artistRecsScreen,
				AppController.playlistTracksScreen, AppController.settingsForm };
		for (int i = 0; i < screens.length; i++) {
			assertSame(screens[i].getClass().getName(), screens[i], ViewSpec.toDisplayable(screens[i].getViewSpec()));
		}
	}

	@Test
	public void exitConfirmedSavesTheSettingsAndASecondStartSkipsTheEula() throws Exception {
		atMainMenu();
		ApplicationData.login = "";
		ApplicationData.password = "";
		ApplicationData.lastSyncTime = 4242L;
		Phone.press(s("Exit"));
		ConfirmAlert confirm = (ConfirmAlert) Phone.await(ConfirmAlert.class);
		assertEquals(s("Exit_Social_Player?"), confirm.getString());
		Phone.press(s("Yes"));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MyStrandsMIDlet);

		RecordStore prefs = RecordStore.openRecordStore("prefs", false);
		assertEquals(11, prefs.getNumRecords());
		assertEquals("4242", new String(prefs.getRecord(6)));
		prefs.closeRecordStore();

		assertFalse("EULA shown again", Phone.restart());
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MyStrandsMIDlet);
	}

	@Test
	public void exitNotConfirmedStays() {
		atMainMenu();
		Phone.press(s("Exit"));
		Phone.await(ConfirmAlert.class);
		Phone.press(s("No"));
		atMainMenu();
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof MyStrandsMIDlet);
	}

	@Test
	public void aDeclinedEulaExitsAndIsAskedAgainAtTheNextStart() throws Exception {
		atMainMenu();
		Phone.press(s("Exit"));
		Phone.await(ConfirmAlert.class);
		Phone.press(s("Yes"));
		RecordStore.deleteRecordStore("EULA");

		Phone.startMidlet();
		EulaForm eula = (EulaForm) Phone.await(EulaForm.class);
		assertEquals(s("EULA_text"), eula.textItem.getText());
		Phone.press(s("Cancel"));
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MyStrandsMIDlet);
		assertFalse(ApplicationData.isEulaAccepted());

		assertTrue("EULA not asked", Phone.restart());
		assertTrue(ApplicationData.isEulaAccepted());
	}

	@Test
	public void withoutAnAccountTheStartAsksForOneAndYesOpensTheMyStrandsSettings() throws Exception {
		atMainMenu();
		Phone.press(s("Exit"));
		Phone.await(ConfirmAlert.class);
		Phone.press(s("Yes"));
		Phone.startMidlet();
		ConfirmAlert question = (ConfirmAlert) Phone.await(ConfirmAlert.class);
		assertEquals(s("Do_you_have_a_Strands_Account"), question.getString());
		Phone.press(s("Yes"));
		Phone.await(MyStrandsSettingsForm.class);
		Phone.press(s("Back"));
		// Back leads to the settings (mode 0), whose Back leads home
		Phone.await(SettingsForm.class);
		Phone.press(s("Back"));
		atMainMenu();
	}

	@Test
	public void aMessageWaitsUntilTheAlertBeforeIsAnsweredThenTimesOut() throws Exception {
		atMainMenu();
		Phone.press(s("Exit"));
		Phone.await(ConfirmAlert.class);
		Thread error = new Thread() {
			public void run() {
				AppController.showError("Disk full");
			}
		};
		error.start();
		Thread.sleep(700);
		assertTrue(Phone.current() instanceof ConfirmAlert);
		Phone.press(s("No"));
		WaitingAlert alert = (WaitingAlert) Phone.await(WaitingAlert.class);
		assertEquals("Disk full", alert.getString());
		assertSame(AppController.mainMenu, AppController.currentView);
		atMainMenu(); // after its timeout
	}

	@Test
	public void aSavedLogInStartsIntoTheMainMenuAndLogsInToLastFm() throws Exception {
		atMainMenu();
		Phone.login("alice", "alice-pw");
		ApplicationData.lastFmUser = "alice"; // the Last.fm account
		ApplicationData.lastFmPassword = "alice-lastfm";
		AppController.lastFmSession = null;
		try {
			Phone.press(s("Exit"));
			Phone.await(ConfirmAlert.class);
			Phone.press(s("Yes"));
			Phone.startMidlet();
			long end = System.currentTimeMillis() + 10000;
			while (!(AppController.currentView instanceof MainMenu) && System.currentTimeMillis() < end) {
				assertFalse(Phone.current() instanceof EulaForm);
				assertFalse(Phone.current() instanceof ConfirmAlert);
				Thread.sleep(20);
			}
			assertSame(AppController.mainMenu, AppController.currentView);
			while (AppController.lastFmSession == null && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertNotNull("no Last.fm session", AppController.lastFmSession);
			assertEquals("alice", ApplicationData.getLibrary().name);
			Thread.sleep(1500); // the message poller's first look, 1 s after the start
			if (Phone.current() instanceof IncomingMessageAlert) {
				Phone.press(s("No"));
			}
			atMainMenu();
		} finally {
			// back to nobody logged in, as after Phone.boot()
			ApplicationData.login = "";
			ApplicationData.password = "";
			ApplicationData.lastFmUser = "";
			ApplicationData.lastFmPassword = "";
			Phone.await(MainMenu.class);
			Phone.press(s("Exit"));
			Phone.await(ConfirmAlert.class);
			Phone.press(s("Yes"));
			Phone.restart();
		}
	}

	@Test
	public void theBundleFallsBackToMessagesPropertiesAndKeepsTheStoreNames() {
		try {
			Localizer.setLanguage("US English"); // en-US: no messages_en_US nor messages_en, so messages.properties
			assertEquals("Yes", s("Yes"));
			assertEquals("From:", s("From:"));
			assertEquals("???", s("No_such_key"));
			Localizer.setLanguage("Klingon"); // no such language: messages.properties
			assertEquals("Who's Listening", s("Who's_Listening"));
			String[] languages = Localizer.getSupportedLanguages();
			for (int i = 0; i < languages.length; i++) {
				Localizer.setLanguage(languages[i]);
				// record-store names, the same in every bundle
				assertEquals(languages[i], "prefs", s("prefs"));
				assertEquals(languages[i], "EULA", s("EULA"));
				assertTrue(languages[i], s("Share_Application_Text").indexOf("%DOWNLOAD_URL%") > 0);
				assertTrue(languages[i], s("Share_Application_Text").indexOf("%USERNAME%") > 0);
			}
		} finally {
			Localizer.setLanguage("US English");
		}
	}
}
