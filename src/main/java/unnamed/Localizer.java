/*
 * Loads translated UI strings from properties resources and looks them up by key. init builds a
 * table from display names to locale codes, matches the device's microedition.locale against those
 * codes (falling back to en-US), and loads that bundle into the shared messages table. localize
 * reads from that table, first loading from the system locale if no bundle has been loaded. A
 * small properties reader handles comments, continuation lines and backslash escapes, and message
 * patterns may hold {n} placeholders.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Localizer {
    /**
     * Display name to locale code; null until init runs, and the language lookups need it set.
     */
    private static Hashtable languages = null;
    /**
     * Key-to-text table of the loaded bundle, replaced as a whole each time a bundle resource is
     * found.
     */
    private static Hashtable messages;

    public static void init() {
        Localizer.languages = new Hashtable(2);
        Localizer.languages.put("US English", "en-US");
        Localizer.languages.put("Suomi", "fi-FI");
        Localizer.languages.put("Espa\u00f1ol", "es-ES");
        Localizer.initLocalization();
    }

    /**
     * Needs an exact code match, so a locale such as en-GB finds nothing and gives null. The
     * position of the matching code in elements() picks the name from getSupportedLanguages, which
     * lists keys() in order, so the pairing relies on both enumerations walking the table in the
     * same order.
     */
    private static String getLanguageForCountry(String aCountryCode) {
        Logger.log("getLanguageFromCountryCode START, aCountryCode = " + aCountryCode);
        int i = 0;
        Enumeration t = Localizer.languages.elements();
        while (t.hasMoreElements()) {
            String s = (String)t.nextElement();
            if (s.compareTo(aCountryCode) != 0) {
                ++i;
                continue;
            }
            String language = Localizer.getSupportedLanguages()[i];
            Logger.log("getLanguageFromCountryCode, i " + language);
            return language;
        }
        return null;
    }

    /**
     * Takes a display name such as Suomi; an unknown name gives a null code, and loadBundle then
     * falls back to the base resource.
     */
    public static void setLanguage(String language) {
        Localizer.loadBundle((String)Localizer.languages.get(language));
    }

    /**
     * The array follows the hashtable's enumeration order, not the order the languages were put
     * in.
     */
    public static String[] getSupportedLanguages() {
        Vector keys = new Vector(2);
        Logger.log("getSupportedLanguages after create vector");
        Enumeration t = Localizer.languages.keys();
        while (t.hasMoreElements()) {
            keys.addElement(t.nextElement());
        }
        keys.trimToSize();
        String[] ret = new String[keys.size()];
        for (int i = 0; i < keys.size(); ++i) {
            ret[i] = (String)keys.elementAt(i);
            Logger.log("getSupportedLanguages " + ret[i]);
        }
        return ret;
    }

    private static boolean initFromSystemLocale() {
        return Localizer.loadBundle(System.getProperty("microedition.locale"));
    }

    /**
     * Returns false when the device locale had no exact match and en-US was used instead. In both
     * cases the chosen display name is stored in ApplicationData.language before the bundle loads.
     */
    private static boolean initLocalization() {
        Logger.log(" - initLocalizationSupport() START ");
        Logger.log(" localization native localization support = " + System.getProperty("microedition.locale"));
        boolean result = true;
        String aLocal = System.getProperty("microedition.locale");
        Logger.log(" - initLocalizationSupport() sLocale = " + aLocal);
        String sLanguage = Localizer.getLanguageForCountry(aLocal);
        Logger.log(" - initLocalizationSupport() sLanguage = " + sLanguage);
        if (sLanguage == null) {
            sLanguage = Localizer.getLanguageForCountry("en-US");
            sLanguage.trim();
            result = false;
        }
        ApplicationData.language = sLanguage;
        Localizer.setLanguage(sLanguage);
        return result;
    }

    /**
     * Tries the most specific resource first. For fi-FI the code becomes fi_FI, and the names
     * tried are the base name with _fi_FI, then with _fi, each before .properties, then the base
     * file alone. Errors are logged and give false, and the stream is closed in every path.
     */
    private static boolean loadBundle(String aLocal) {
        InputStream in = null;
        Class clazz = Localizer.class;
        try {
            // A code of one character or none skips the suffixed names, since substring(0, 2)
            // below needs two characters.
            if (aLocal != null && aLocal.length() > 1) {
                // Splits the base path at its last dot into the name and the .properties suffix.
                int splitPos = "/com/dortebex/mobile/mystrands/localization/messages.properties".lastIndexOf('.');
                String bundleName = "/com/dortebex/mobile/mystrands/localization/messages.properties".substring(0, splitPos);
                String suffix = "/com/dortebex/mobile/mystrands/localization/messages.properties".substring(splitPos);
                aLocal = aLocal.replace('-', '_');
                in = clazz.getResourceAsStream(bundleName + "_" + aLocal + suffix);
                if (in == null) {
                    in = clazz.getResourceAsStream(bundleName + "_" + aLocal.substring(0, 2) + suffix);
                }
            }
            if (in == null) {
                in = clazz.getResourceAsStream("/com/dortebex/mobile/mystrands/localization/messages.properties");
            }
            if (in == null) {
                Logger.log("Error when initializing localization support, reason: No messages found");
                return false;
            }
            // The table is replaced only once a stream is open, so a missing resource keeps the
            // old strings; a parse error partway through leaves only the keys read so far.
            Localizer.messages = new Hashtable();
            Localizer.loadProperties(in);
            return true;
        }
        catch (Exception e) {
            Logger.log("Error when initializing localization support, reason: " + e.getMessage());
            return false;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                }
            }
        }
    }

    public static final String localize(String key) {
        return Localizer.formatMessage(key, null);
    }

    /**
     * Copies the pattern and replaces each top-level brace pair with formatArgument's result;
     * depth is tracked so only the outermost pair counts. For a{0}b, the brace at 1 flushes a, the
     * closing brace at 3 appends the argument text and moves lastOpenedBracket to 4, and the tail
     * b is appended last. localize passes null args, so every placeholder becomes ???.
     */
    private static String formatMessage(String key, Object[] args) {
        StringBuffer buffer;
        int level = 0;
        int i = 0;
        int begin = -1;
        int end = -1;
        // A missing bundle or missing key yields the text ??? rather than null.
        if (Localizer.messages == null && !Localizer.initFromSystemLocale()) {
            return "???";
        }
        buffer = new StringBuffer();
        String pattern;
        if ((pattern = (String)Localizer.messages.get(key)) == null) {
            return "???";
        }
        int size = pattern.length();
        int lastOpenedBracket = 0;
        while (i < size) {
            if (pattern.charAt(i) == '{' && ++level == 1) {
                begin = i;
                buffer.append(pattern.substring(lastOpenedBracket, i));
                lastOpenedBracket = i;
            }
            if (pattern.charAt(i) == '}') {
                if (level == 1) {
                    end = i;
                    buffer.append(Localizer.formatArgument(pattern.substring(begin + 1, end), args));
                    begin = -1;
                    lastOpenedBracket = i + 1;
                }
                --level;
            }
            ++i;
        }
        // An unclosed brace turns the rest of the pattern into an argument name.
        if (level > 0) {
            buffer.append(Localizer.formatArgument(pattern.substring(begin + 1), args));
        } else {
            buffer.append(pattern.substring(lastOpenedBracket));
        }
        return buffer.toString();
    }

    /**
     * Parses properties syntax into messages. Blank lines and lines starting with # or ! are
     * skipped, and continued lines are joined. The key runs to the first unescaped =, : or
     * whitespace, and the value starts after whitespace, at most one = or :, and more whitespace.
     * A key with no separator gets an empty value. Bytes are decoded with the platform default
     * encoding, with backslash-u escapes handled by unescape.
     */
    private static synchronized void loadProperties(InputStream in) throws IOException {
        InputStreamReader reader = new InputStreamReader(in);
        String line;
        while ((line = Localizer.readLine(reader)) != null) {
            String newLine;
            if (line.length() <= 0) continue;
            int len = line.length();
            int keyStart = 0;
            while (keyStart < len && " \t\r\n\f".indexOf(line.charAt(keyStart)) != -1) {
                ++keyStart;
            }
            if (keyStart == len) continue;
            char firstChar = line.charAt(keyStart);
            if (firstChar == '#' || firstChar == '!') continue;
            // Drops the trailing backslash and the next line's leading whitespace before joining;
            // at end of stream an empty string is joined.
            while (Localizer.isLineContinued(line)) {
                if ((newLine = Localizer.readLine(reader)) == null) {
                    newLine = "";
                }
                String nextLine = line.substring(0, len - 1);
                int startIndex = 0;
                while (startIndex < newLine.length() && " \t\r\n\f".indexOf(newLine.charAt(startIndex)) != -1) {
                    ++startIndex;
                }
                newLine = newLine.substring(startIndex, newLine.length());
                nextLine = nextLine + newLine;
                len = (line = new String(nextLine)).length();
            }
            int separatorIndex = keyStart;
            while (separatorIndex < len) {
                char c = line.charAt(separatorIndex);
                // A backslash also consumes the following character, so an escaped = or space
                // stays inside the key.
                if (c == '\\') {
                    ++separatorIndex;
                } else if ("=: \t\r\n\f".indexOf(c) != -1) break;
                ++separatorIndex;
            }
            int valueIndex = separatorIndex;
            while (valueIndex < len && " \t\r\n\f".indexOf(line.charAt(valueIndex)) != -1) {
                ++valueIndex;
            }
            if (valueIndex < len && "=:".indexOf(line.charAt(valueIndex)) != -1) {
                ++valueIndex;
            }
            while (valueIndex < len && " \t\r\n\f".indexOf(line.charAt(valueIndex)) != -1) {
                ++valueIndex;
            }
            String key = line.substring(keyStart, separatorIndex);
            String value = separatorIndex < len ? line.substring(valueIndex, len) : "";
            String key2 = Localizer.unescape(key);
            newLine = Localizer.unescape(value);
            Localizer.messages.put(key2, newLine);
        }
    }

    /**
     * Both carriage return and line feed end a line, so a CR LF pair yields an extra empty line,
     * which loadProperties skips. Null comes only at end of stream with nothing buffered, so a
     * final line without a terminator is still returned.
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        StringBuffer s = new StringBuffer("");
        int read;
        while ((read = reader.read()) != -1) {
            if ((char)read == '\r' || (char)read == '\n') {
                return s.toString();
            }
            s.append((char)read);
        }
        if (s.length() > 0) {
            return s.toString();
        }
        return null;
    }

    /**
     * An odd count of trailing backslashes means the last one escapes the line break; two trailing
     * backslashes form one literal backslash and do not continue the line.
     */
    private static boolean isLineContinued(String line) {
        int backslashNumber = 0;
        int index = line.length() - 1;
        while (index >= 0 && line.charAt(index--) == '\\') {
            ++backslashNumber;
        }
        if (backslashNumber % 2 == 1) {
            return true;
        }
        return false;
    }

    /**
     * A backslash-u escape takes exactly four hex digits, so backslash-u 00e9 gives char 0xE9. The
     * escapes t, r, n and f become control characters, and any other escaped character stands for
     * itself, as an escaped = does. A non-hex digit makes the whole result ???. Input ending
     * inside an escape throws StringIndexOutOfBoundsException, which loadBundle's handler catches.
     */
    private static String unescape(String str) {
        int length = str.length();
        StringBuffer buffer = new StringBuffer(length);
        int index = 0;
        while (index < length) {
            char c = str.charAt(index++);
            if (c == '\\') {
                c = str.charAt(index++);
                if (c == 'u') {
                    int uni = 0;
                    for (int j = 0; j < 4; ++j) {
                        switch (c = str.charAt(index++)) {
                            case '0': 
                            case '1': 
                            case '2': 
                            case '3': 
                            case '4': 
                            case '5': 
                            case '6': 
                            case '7': 
                            case '8': 
                            case '9': {
                                uni = (uni << 4) + c - '0';
                                break;
                            }
                            case 'A': 
                            case 'B': 
                            case 'C': 
                            case 'D': 
                            case 'E': 
                            case 'F': {
                                uni = (uni << 4) + 10 + c - 'A';
                                break;
                            }
                            case 'a': 
                            case 'b': 
                            case 'c': 
                            case 'd': 
                            case 'e': 
                            case 'f': {
                                uni = (uni << 4) + 10 + c - 'a';
                                break;
                            }
                            default:
                                return "???";
                        }
                    }
                    buffer.append((char)uni);
                    continue;
                }
                if (c == 't') {
                    c = '\t';
                } else if (c == 'r') {
                    c = '\r';
                } else if (c == 'n') {
                    c = '\n';
                } else if (c == 'f') {
                    c = '\f';
                }
                buffer.append(c);
                continue;
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * The text between braces must parse as an index into args with a non-null entry; anything
     * else, including null args, gives ???.
     */
    private static String formatArgument(String arg, Object[] args) {
        try {
            int position = Integer.parseInt(arg);
            if (args == null || position < 0 || position >= args.length || args[position] == null) {
                return "???";
            }
            return args[position].toString();
        }
        catch (NumberFormatException e) {
            return "???";
        }
    }
}
