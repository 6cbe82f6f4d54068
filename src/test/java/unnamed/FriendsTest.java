package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The friends jobs (list with photos, add by alias or e-mail, delete, profile, message a friend),
 * run from the main menu against the replacement server, where alice and bob are friends and carol is not.
 */
public class FriendsTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
	}

	@Before
	public void alice() {
		Social.home();
		Social.relate(101, 102, true);
		Social.relate(101, 103, false);
		Phone.login("alice", "alice-pw");
	}

	@After
	public void seed() {
		Social.relate(101, 102, true);
		Social.relate(101, 103, false);
	}

	@Test
	public void friendsAreListedWithTheirPhotos() {
		FriendsScreen list = Social.openFriends();
		int row = Social.indexOf(list, "bob");
		assertTrue(row >= 0);
		Social.until("bob's photo in his row", () -> list.getImage(row) != Icons.getCommunity());
		assertTrue(new File(Phone.musicDir(), "SPJ2MEFiles/user-102.png").isFile());
	}

	@Test
	public void addFriendByEmailRelatesAndRelists() {
		FriendsScreen list = Social.openFriends();
		Phone.press(Localizer.localize("Add_Friend"));
		AddContactScreen add = (AddContactScreen) Phone.await(AddContactScreen.class);
		add.aliasField.setString("carol@example.org");
		Phone.press(Localizer.localize("Add"));

		Social.until("alice -> carol on the server", () -> Social.related(101, 103));
		Social.until("carol in the friends list", () -> Social.indexOf(list, "carol") >= 0 && Phone.current() == list);
	}

	@Test
	public void addFriendRefusesAFriendAlreadyAddedAndAnUnknownUser() {
		int relations = stubs.ReplacementServer.store().relations.size();
		Social.openFriends();
		Phone.press(Localizer.localize("Add_Friend"));
		AddContactScreen add = (AddContactScreen) Phone.await(AddContactScreen.class);
		add.aliasField.setString("bob");
		Phone.press(Localizer.localize("Add"));
		Alert warning = (Alert) Phone.await(WaitingAlert.class);
		assertEquals(Localizer.localize("The_user_is_already_an_influence"), warning.getString());

		Social.until("back on the form", () -> Phone.current() == add);
		add.aliasField.setString("nobody-here");
		Phone.press(Localizer.localize("Add"));
		Alert error = (Alert) Phone.await(WaitingAlert.class);
		assertEquals(Localizer.localize("Invalid_Alias/Email._Please_re-enter"), error.getString());
		assertEquals("", add.aliasField.getString());
		assertEquals(relations, stubs.ReplacementServer.store().relations.size());
	}

	@Test
	public void deleteFriendAfterConfirming() {
		Social.relate(101, 103, true);
		FriendsScreen list = Social.openFriends();
		list.setSelectedIndex(Social.indexOf(list, "carol"), true);
		Phone.press(Localizer.localize("Delete_Friend"));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));

		Social.until("relation gone on the server", () -> !Social.related(101, 103));
		Social.until("carol gone from the list", () -> Social.indexOf(list, "carol") < 0 && list.size() == 1);
		assertTrue(Social.related(101, 102));
	}

	@Test
	public void viewShowsTheFriendsProfile() {
		FriendsScreen list = Social.openFriends();
		list.setSelectedIndex(Social.indexOf(list, "bob"), true);
		Phone.press(Localizer.localize("View"));

		UserProfileForm profile = (UserProfileForm) Phone.await(UserProfileForm.class);
		assertEquals("bob", profile.getTitle());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < profile.size(); i++) {
			Item item = profile.get(i);
			if (item instanceof StringItem) {
				text.append(item.getLabel()).append('=').append(((StringItem) item).getText()).append(';');
			}
		}
		assertEquals("Screen name=bob;Location=Madrid, ES;Gender=Male;Birth date=1982-7-2;", text.toString());
		Phone.press(Localizer.localize("Back"));
		Social.until("back on the friends", () -> Phone.current() == list);
	}

	@Test
	public void messageAFriendReachesTheirInbox() {
		FriendsScreen list = Social.openFriends();
		list.setSelectedIndex(Social.indexOf(list, "bob"), true);
		Phone.press(Localizer.localize("Send_Message_To_User"));

		ComposeScreen compose = (ComposeScreen) Phone.await(ComposeScreen.class);
		assertEquals("bob", compose.toField.getString());
		compose.subjectField.setString("Hi friend");
		compose.bodyField.setString("From your friends list");
		Phone.press(Localizer.localize("Send"));
		Social.until("bob has it", () -> Social.find("bob", "Hi friend") != null);
	}

	@Test
	public void aCameraSizePhotoShowsInTheListAndTheProfile() throws Exception {
		// cached as the program caches the server's photo
		File file = new File(Phone.musicDir(), "SPJ2MEFiles/user-102.png");
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", file);
		try {
			FriendsScreen list = Social.openFriends();
			int row = Social.indexOf(list, "bob");
			Social.until("bob's photo in his row", () -> list.getImage(row) != Icons.getCommunity());
			list.setSelectedIndex(row, true);
			Phone.press(Localizer.localize("View"));
			UserProfileForm profile = (UserProfileForm) Phone.await(UserProfileForm.class);
			assertEquals(100, ((ImageItem) profile.get(0)).getImage().getWidth());
		} finally {
			file.delete();
		}
	}
}
