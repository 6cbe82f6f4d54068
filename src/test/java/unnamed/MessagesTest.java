package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ReplacementServer;

/**
 * The message jobs (list, refresh, read, write, reply, delete, the new-message alert), run from the main menu
 * against the replacement server, where bob has written to alice.
 */
public class MessagesTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot();
	}

	@Before
	public void alice() {
		Social.home();
		Phone.login("alice", "alice-pw");
	}

	@Test
	public void listShowsTheInboxAndRefreshGetsNewOnes() {
		MessageListScreen list = Social.openMessages();
		assertTrue(Social.indexOf(list, "bob: New album") >= 0);
		assertTrue(Social.indexOf(list, "bob: Hello") >= 0);
		assertEquals(ReplacementServer.store().messagesTo("alice").size(), list.size());

		Social.message(103, 101, false, "Concert", "See you there?");
		Phone.press(Localizer.localize("Refresh"));
		Social.until("the new message is listed", () -> Social.indexOf(list, "carol: Concert") >= 0);
	}

	@Test
	public void readingAMessageShowsItAndMarksItRead() {
		ReplacementServer.Message m = Social.message(102, 101, false, "Unread news", "Some <b>news</b> for you");
		MessageListScreen list = Social.openMessages();
		Phone.select(Social.indexOf(list, "bob: Unread news"));

		MessageForm form = (MessageForm) Phone.await(MessageForm.class);
		assertEquals("bob", form.fromItem.getText());
		assertEquals("Unread news", form.subjectItem.getText());
		assertEquals("Some news for you", form.bodyItem.getText());
		Social.until("the server has it read", () -> m.read);
		Social.until("the list has it read", () -> form.message.read);
	}

	@Test
	public void writeSendsTheMessageToTheOtherUsersList() {
		Social.openMessages();
		Phone.press(Localizer.localize("Write"));
		ComposeScreen compose = (ComposeScreen) Phone.await(ComposeScreen.class);
		assertEquals("", compose.toField.getString());
		compose.toField.setString("bob");
		compose.subjectField.setString("From the phone");
		compose.bodyField.setString("Written on the phone");
		Phone.press(Localizer.localize("Send"));

		Social.until("bob has the message", () -> Social.find("bob", "From the phone") != null);
		ReplacementServer.Message sent = Social.find("bob", "From the phone");
		assertEquals(101, sent.from);
		assertEquals("Written on the phone", sent.body);
		Phone.await(MessageListScreen.class);
	}

	@Test
	public void writeToAnUnknownUserIsRefusedAndSendsNothing() {
		int before = ReplacementServer.store().messages.size();
		Social.openMessages();
		Phone.press(Localizer.localize("Write"));
		ComposeScreen compose = (ComposeScreen) Phone.await(ComposeScreen.class);
		compose.toField.setString("nobody-here");
		compose.subjectField.setString("Lost");
		Phone.press(Localizer.localize("Send"));

		Alert error = (Alert) Phone.await(WaitingAlert.class);
		assertEquals(Localizer.localize("Invalid_Alias/Email._Please_re-enter"), error.getString());
		assertEquals(before, ReplacementServer.store().messages.size());
		assertEquals("", compose.toField.getString());
	}

	@Test
	public void replyGoesToTheSenderAndBackToTheList() {
		Social.message(102, 101, true, "Question", "Do you like jazz?");
		MessageListScreen list = Social.openMessages();
		Phone.select(Social.indexOf(list, "bob: Question"));
		Phone.await(MessageForm.class);
		Phone.press(Localizer.localize("Reply"));

		ComposeScreen compose = (ComposeScreen) Phone.await(ComposeScreen.class);
		assertEquals("bob", compose.toField.getString());
		compose.subjectField.setString("Re: Question");
		compose.bodyField.setString("Yes, a lot");
		Phone.press(Localizer.localize("Send"));

		Social.until("bob has the reply", () -> Social.find("bob", "Re: Question") != null);
		Social.until("back on the list", () -> Phone.current() == list);
	}

	@Test
	public void deleteRemovesTheMessageAfterConfirming() {
		ReplacementServer.Message m = Social.message(102, 101, true, "Old stuff", "Delete me");
		MessageListScreen list = Social.openMessages();
		list.setSelectedIndex(Social.indexOf(list, "bob: Old stuff"), true);
		Phone.press(Localizer.localize("Delete_Message"));
		Phone.await(ConfirmAlert.class);
		Phone.press(Localizer.localize("Yes"));

		Social.until("the server lost it", () -> !ReplacementServer.store().messages.contains(m));
		Social.until("the row is gone", () -> Social.indexOf(list, "bob: Old stuff") < 0);
	}

	@Test
	public void newMessagesAtStartRaiseTheAlertThatOpensTheList() {
		Social.message(102, 101, false, "Fresh", "Just arrived");
		// as StartupThread schedules it for a logged-in user
		AppController.timer = new Timer();
		AppController.messageChecker = new NewMessageChecker();
		AppController.timer.schedule(AppController.messageChecker, 1000L);

		Alert alert = (Alert) Phone.await(IncomingMessageAlert.class);
		assertEquals(Localizer.localize("Incoming_Message_One") + " " + unread() + " " + Localizer.localize("Incoming_Message_Three"),
				alert.getString());
		Phone.press(Localizer.localize("Yes"));
		MessageListScreen list = (MessageListScreen) Phone.await(MessageListScreen.class);
		assertTrue(Social.indexOf(list, "bob: Fresh") >= 0);
		assertEquals(ReplacementServer.store().messagesTo("alice").size(), list.size());
	}

	@Test
	public void deleteWhileOfflineAfterReadingIsReportedAndKeepsTheMessage() throws Exception {
		ReplacementServer.Message m = Social.message(102, 101, false, "Keep me", "Still here");
		MessageListScreen list = Social.openMessages();
		Phone.select(Social.indexOf(list, "bob: Keep me"));
		Phone.await(MessageForm.class);
		Social.until("read on the server", () -> m.read && Social.done(AppController.markReadThread));
		Social.offline(true);
		try {
			Phone.press(Localizer.localize("Delete"));
			Phone.await(ConfirmAlert.class);
			Phone.press(Localizer.localize("Yes"));
			Alert error = (Alert) Phone.await(WaitingAlert.class);
			assertEquals(Localizer.localize("Message_don't_deleted_correctly"), error.getString());
		} finally {
			Social.offline(false);
		}
		assertTrue(ReplacementServer.store().messages.contains(m));
		assertTrue(Social.indexOf(list, "bob: Keep me") >= 0);
	}

	private static int unread() {
		int n = 0;
		for (ReplacementServer.Message m : ReplacementServer.store().messagesTo("alice")) {
			if (!m.read) {
				n++;
			}
		}
		return n;
	}
}
