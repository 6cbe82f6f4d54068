package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dortebex.mobile.mystrands.MyStrandsMIDlet;

import stubs.ReplacementServer;

/**
 * The account jobs from the first-start question (StartupThread -> ConfirmAlert 14/15), against the replacement server:
 * log in (MyStrandsSettingsForm -> LoginValidator -> user/validate; a wrong password refused; stored, and validated again
 * at the next start) and register (RegisterForm -> RegistrationThread -> user/register; a taken alias refused with the
 * server's message).
 */
public class AccountTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
	}

	@AfterClass
	public static void logOutToTheMainMenu() {
		Phone.login("", "");
		AppController.changeView(AppController.mainMenu, false);
		Phone.await(MainMenu.class);
	}

	@Test
	public void logInFromTheAccountQuestion() throws Exception {
		startLoggedOut();
		answer(Localizer.localize("Do_you_have_a_Strands_Account"), "Yes");
		MyStrandsSettingsForm form = (MyStrandsSettingsForm) Phone.await(MyStrandsSettingsForm.class);

		form.aliasField.setString("alice");
		form.passwordField.setString("not-alice-pw");
		Phone.press(Localizer.localize("Save"));
		awaitAlert(Localizer.localize("Invalid_User_Information"));
		assertEquals("", ApplicationData.login);

		form = (MyStrandsSettingsForm) Phone.await(MyStrandsSettingsForm.class);
		form.passwordField.setString("alice-pw");
		Phone.press(Localizer.localize("Save"));
		answer(Localizer.localize("Would_you_like_to_store_password_in_device_memory?"), "Yes");
		Phone.await(SettingsForm.class);
		assertEquals("alice", ApplicationData.login);
		assertEquals("alice-pw", ApplicationData.password);

		// a new start reads the stored log-in and validates it again with the server
		int validations = count("/services/user/validate");
		restart();
		Phone.await(MainMenu.class);
		assertEquals("alice", ApplicationData.login);
		assertEquals("alice-pw", ApplicationData.password);
		assertEquals(validations + 1, count("/services/user/validate"));
		assertEquals(101, ApplicationData.getLibrary().id);
	}

	@Test
	public void registerFromTheAccountQuestion() throws Exception {
		startLoggedOut();
		answer(Localizer.localize("Do_you_have_a_Strands_Account"), "No");
		answer(Localizer.localize("Would_you_like_to_create_an_Account"), "Yes");
		RegisterForm form = (RegisterForm) Phone.await(RegisterForm.class);

		fill(form, "bob", "dave@example.org", "dave-pw");
		Phone.press(Localizer.localize("Register"));
		awaitAlert("The alias bob is already taken.");
		assertNull(ReplacementServer.store().user("dave@example.org"));

		form = (RegisterForm) Phone.await(RegisterForm.class);
		fill(form, "dave", "dave@example.org", "dave-pw");
		Phone.press(Localizer.localize("Register"));
		awaitAlert(Localizer.localize("User_registered_correctly"));
		ReplacementServer.Account dave = ReplacementServer.store().user("dave");
		assertNotNull(dave);
		assertEquals("dave@example.org", dave.email);
		assertEquals("dave-pw", dave.password);
		assertEquals("1990-3-7", dave.birthdate);
		assertEquals("dave", ApplicationData.login);
		assertEquals("dave-pw", ApplicationData.password);
	}

	@Test
	public void logInWithoutStoringThePassword() throws Exception {
		startLoggedOut();
		answer(Localizer.localize("Do_you_have_a_Strands_Account"), "Yes");
		MyStrandsSettingsForm form = (MyStrandsSettingsForm) Phone.await(MyStrandsSettingsForm.class);
		form.aliasField.setString("alice");
		form.passwordField.setString("alice-pw");
		Phone.press(Localizer.localize("Save"));
		answer(Localizer.localize("Would_you_like_to_store_password_in_device_memory?"), "No");
		Phone.await(SettingsForm.class);
		// the session keeps the password, only the device memory does not
		assertEquals("alice-pw", ApplicationData.password);
		assertEquals(101, ApplicationData.getLibrary().id);
	}

	private static void fill(RegisterForm form, String alias, String email, String password) throws Exception {
		form.screenNameField.setString(alias);
		form.emailField.setString(email);
		form.passwordField.setString(password);
		Calendar c = Calendar.getInstance();
		c.set(1990, Calendar.MARCH, 7, 12, 0, 0);
		form.birthDateField.setDate(c.getTime());
		Field f = RegisterForm.class.getDeclaredField("agreementGroup");
		f.setAccessible(true);
		((ChoiceGroup) f.get(form)).setSelectedIndex(0, true);
	}

	/** Nobody logged in, then a new start of the MIDlet: the account question comes. */
	private static void startLoggedOut() throws Exception {
		Phone.login("", "");
		restart();
	}

	/** Exits the MIDlet and starts it again; what it held in memory is gone, as on a phone. */
	private static void restart() throws Exception {
		((MyStrandsMIDlet) AppController.midlet).exitMIDlet();
		AppController.currentView = null;
		ApplicationData.login = "";
		ApplicationData.password = "";
		Field library = ApplicationData.class.getDeclaredField("library");
		library.setAccessible(true);
		library.set(null, null);
		Phone.startMidlet();
	}

	/** Waits for the ConfirmAlert asking question and presses the command labelled answer. */
	private static void answer(String question, String answer) throws Exception {
		awaitAlert(question);
		Phone.press(Localizer.localize(answer));
	}

	private static Alert awaitAlert(String text) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Displayable d = Phone.current();
			if (d instanceof Alert && text.equals(((Alert) d).getString())) {
				return (Alert) d;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no alert '" + text + "', but " + Phone.describe(Phone.current()));
	}

	private static int count(String path) {
		int n = 0;
		for (String line : ReplacementServer.store().log) {
			if (line.endsWith(path)) {
				n++;
			}
		}
		return n;
	}
}
