package unnamed;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import stubs.ReplacementServer;

/** Test helper of the social tests: waiting, the main menu's entries, rows, and the server's messages. */
final class Social {
	private static int nextMessageId = 9000;

	private Social() {
	}

	/** Waits (up to 15 s) until c holds. */
	static void until(String what, BooleanSupplier c) {
		long end = System.currentTimeMillis() + 15000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached: " + what + "; on screen: " + Phone.describe(Phone.current()));
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Whether the thread t (a loader of the app) has ended. */
	static boolean done(Thread t) {
		return t == null || !t.isAlive();
	}

	/** Back to the main menu, once no alert (of a job before) is on screen. */
	static void home() {
		until("the app's threads ended", () -> done(AppController.contactLoader) && done(AppController.contactAddThread)
				&& done(AppController.userDeleteThread) && done(AppController.messageSearchThread)
				&& done(AppController.markReadThread) && done(AppController.deleteMessageThread)
				&& done(AppController.messageSendThread) && done(AppController.recsLoader) && done(AppController.historyLoader)
				&& done(AppController.userFetchThread) && done(AppController.artistRecsThread));
		// the confirmations come 0.5-1 s after a job (AppController.scheduleInfo/scheduleWarning) and stay 3 s
		long[] quiet = { System.currentTimeMillis() };
		until("no alert for 1.5 s", () -> {
			if (Phone.current() instanceof Alert) {
				quiet[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - quiet[0] > 1500;
		});
		AppController.changeView(AppController.mainMenu, false);
		until("the main menu", () -> Phone.current() == AppController.mainMenu);
	}

	/** Opens main menu entry 7 and waits until the inbox is loaded and nothing is in progress. */
	static MessageListScreen openMessages() {
		home();
		Phone.select(7);
		MessageListScreen list = (MessageListScreen) Phone.await(MessageListScreen.class);
		int n = ReplacementServer.store().messagesTo("alice").size();
		until(n + " messages listed", () -> list.size() == n && done(AppController.messageSearchThread) && Phone.current() == list);
		return list;
	}

	/** Opens main menu entry 6 and waits until alice's friends are loaded and nothing is in progress. */
	static FriendsScreen openFriends() {
		home();
		Phone.select(6);
		FriendsScreen list = (FriendsScreen) Phone.await(FriendsScreen.class);
		int n = ReplacementServer.store().relationsOf("alice").size();
		until(n + " friends listed", () -> list.size() == n && done(AppController.contactLoader) && Phone.current() == list);
		return list;
	}

	/** Whether the server holds the relation from user id from to user id to. */
	static boolean related(int from, int to) {
		for (ReplacementServer.Relation r : ReplacementServer.store().relations) {
			if (r.from == from && r.to == to) {
				return true;
			}
		}
		return false;
	}

	/** Makes the server hold (or not) the relation from user id from to user id to. */
	static void relate(int from, int to, boolean related) {
		for (ReplacementServer.Relation r : ReplacementServer.store().relations) {
			if (r.from == from && r.to == to) {
				ReplacementServer.store().relations.remove(r);
			}
		}
		if (related) {
			ReplacementServer.Relation r = new ReplacementServer.Relation();
			r.from = from;
			r.to = to;
			r.category = "Influences";
			ReplacementServer.store().relations.add(r);
		}
	}

	/** The row of list whose text is text, or -1. */
	static int indexOf(List list, String text) {
		for (int i = 0; i < list.size(); i++) {
			if (text.equals(list.getString(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Takes the phone off the network (the service URL then names a closed port) or back onto it. */
	static void offline(boolean offline) throws Exception {
		java.lang.reflect.Field f = ApiClient.class.getDeclaredField("baseUrl");
		f.setAccessible(true);
		f.set(ApiClient.getInstance(null, null), "http://127.0.0.1:" + (offline ? 1 : Phone.port()) + "/services");
	}

	/** Puts a message from user id from to user id to on the server, as if sent from another phone. */
	static ReplacementServer.Message message(int from, int to, boolean read, String title, String body) {
		ReplacementServer.Message m = new ReplacementServer.Message();
		m.id = nextMessageId++;
		m.from = from;
		m.to = to;
		m.read = read;
		m.date = System.currentTimeMillis();
		m.title = title;
		m.body = body;
		ReplacementServer.store().messages.add(m);
		return m;
	}

	/** The message with this title in the inbox of alias, or null. */
	static ReplacementServer.Message find(String alias, String title) {
		for (ReplacementServer.Message m : ReplacementServer.store().messagesTo(alias)) {
			if (title.equals(m.title)) {
				return m;
			}
		}
		return null;
	}
}
