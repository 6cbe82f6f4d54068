package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** XmlParser, the driver of every response handler, and the handlers of the users and plays it feeds. */
public class XmlParserTest {

	private static void parse(ElementHandler h, String xml) throws Exception {
		new XmlParser(h, new StringReader(xml)).parse();
	}

	@Test
	public void callsTheHandlerOncePerTagAndTextRun() throws Exception {
		final StringBuffer events = new StringBuffer();
		parse(new ElementHandler() {
			public void reset() {
			}

			public void startElement(String name, Hashtable atts) {
				events.append("<").append(name).append(atts.isEmpty() ? "" : " " + atts.get("Id") + "," + atts.get("Name")).append(">");
			}

			public void characters(String s) {
				events.append("[").append(s).append("]");
			}

			public void endElement(String name) {
				events.append("</").append(name).append(">");
			}
		}, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE l [<!ENTITY e \"x\">]>\n<!-- a <comment> -->\n"
				+ "<ns:List>\n  <Item Id=\"1\" Name='a &amp; b'/>\n  <Text>x &lt;y&gt; &#65;&#x42; &quot;q&quot;&apos;</Text>\n</ns:List>\n");
		assertEquals("<List><Item 1,a & b></Item><Text>[x <y> AB \"q\"']</Text></List>", events.toString());
	}

	@Test
	public void userAndPlayHandlersReadTheServerFormats() throws Exception {
		UserXmlHandler users = new UserXmlHandler();
		parse(users, "<SimpleUserList><SimpleUser UserId=\"102\"><Alias>bob</Alias><ThumbnailPhoto>http://h/u.png</ThumbnailPhoto>"
				+ "<City>Madrid</City><Country>ES</Country><Gender>0</Gender></SimpleUser></SimpleUserList>");
		User bob = (User) users.users.elementAt(0);
		assertEquals(102, bob.id);
		assertEquals("bob", bob.name);
		assertEquals("http://h/u.png", bob.photoUrl);
		assertEquals("Male", bob.gender);

		UserXmlHandler none = new UserXmlHandler();
		parse(none, "<SimpleUserList></SimpleUserList>");
		assertEquals(0, none.users.size());

		PlayEventParser plays = new PlayEventParser();
		parse(plays, "<PlayEventList><PlayEvent><SimpleUser UserId=\"103\"><Alias>carol</Alias></SimpleUser>"
				+ "<SimpleTrack TrackId=\"401\"/><Affinity>50</Affinity><EndTime>1229200000000</EndTime></PlayEvent></PlayEventList>");
		User carol = (User) plays.playEvents.elementAt(0);
		assertEquals(103, carol.id);
		assertEquals("carol", carol.name);
		assertEquals(1229200000000L, carol.lastPlayed);

		// PlayHistoryParser parses each text chunk as a number: the text must come in one piece
		PlayHistoryParser history = new PlayHistoryParser();
		parse(history, "<PlayEventList>\n <PlayEvent>\n  <SimpleTrack ArtistId=\"201\" AlbumId=\"301\" TrackId=\"402\"/>\n"
				+ "  <CurrentServerTime>1229300000000</CurrentServerTime>\n  <EndTime>1229100300000</EndTime>\n </PlayEvent>\n</PlayEventList>");
		Vector v = history.plays;
		StoredTrack played = (StoredTrack) v.elementAt(0);
		assertEquals(402, played.trackId);
		assertEquals(1229300000000L, played.serverTime);
		assertEquals(1229100300000L, played.endTime);
	}

	@Test
	public void anEmptyCommentEndsAtItsDashes() throws Exception {
		UserXmlHandler users = new UserXmlHandler();
		parse(users, "<SimpleUserList><!----><SimpleUser UserId=\"102\"><Alias>bob</Alias></SimpleUser></SimpleUserList>");
		assertEquals(1, users.users.size());
	}

	@Test
	public void ipHandlerKeepsOnlyTheIpText() throws Exception {
		IpFieldParser ip = new IpFieldParser();
		parse(ip, "<RequestInfo><Country>NO</Country><IP>10.0.0.7</IP></RequestInfo>");
		assertEquals("10.0.0.7", ip.ipAddress);
		ip.reset();
		parse(ip, "<RequestInfo><IP>10.0.0.8</IP></RequestInfo>");
		assertEquals("10.0.0.8", ip.ipAddress);
	}
}
