package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The encodings the network calls rest on: MD5 (Last.fm handshake), urlEncode (every call), Base64 (Twitter's Basic auth). */
public class EncodingTest {

	@Test
	public void md5HexIsTheLowercaseHexDigest() {
		// RFC 1321 test suite, including the 64+ byte case that needs a second block of padding
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5Hex(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.md5Hex("abc"));
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", Utils.md5Hex("message digest"));
		assertEquals("57edf4a22be3c955ac49da2e2107b67a", Utils.md5Hex(
				"12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
		// the handshake token md5(md5(password) + timestamp)
		assertEquals("3618c8338ee4180a396458e37a028612", Utils.md5Hex("alice-lastfm"));
		assertEquals("38b3968d7215895d063026ec1652910c", Utils.md5Hex(Utils.md5Hex("alice-lastfm") + "1200000000"));
	}

	@Test
	public void urlEncodeKeepsItsOwnSetAndEscapesTheRestAsLatin1() {
		assertEquals(",-./0123456789;ABCXYZabcxyz_?=", Utils.urlEncode(",-./0123456789;ABCXYZabcxyz_?="));
		assertEquals("The+Paper+Boats%7cHarbour+Songs%7cLighthouse", Utils.urlEncode("The Paper Boats|Harbour Songs|Lighthouse"));
		assertEquals("a%26b%3ac%5b0%5d%40%22%0a%e9", Utils.urlEncode("a&b:c[0]@\"\n\u00e9"));
		assertEquals("", Utils.urlEncode(""));
		assertNull(Utils.urlEncode(null));
	}

	@Test
	public void base64EncodesWithPadding() {
		assertEquals("YWxpY2U6YWxpY2UtdHdpdHRlcg==", Base64.encode("alice:alice-twitter".getBytes()));
		assertEquals("YQ==", Base64.encode("a".getBytes()));
		assertEquals("YWI=", Base64.encode("ab".getBytes()));
		assertEquals("YWJj", Base64.encode("abc".getBytes()));
		assertEquals("", Base64.encode(new byte[0]));
	}

	@Test
	public void charactersBeyondOneByte() throws Exception {
		// the MD5 takes all the string's bytes, however many a character needs
		String password = "p\u00e4ssw\u00f6rd-\u20ac";
		StringBuffer md5 = new StringBuffer();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(password.getBytes())) {
			md5.append(String.format("%02x", b & 0xff));
		}
		assertEquals(md5.toString(), Utils.md5Hex(password));
		// a character beyond Latin-1 goes as '?', a valid escape
		assertEquals("caf%e9+%3f+1", Utils.urlEncode("caf\u00e9 \u20ac 1"));
	}
}
