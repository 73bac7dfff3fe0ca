/*
 * Filters a character stream in chunks. read hands out text from converted; when that runs dry,
 * fill reads up to 4096 more characters into raw and rewrites them left to right. A tail that
 * cannot yet be decided stays in raw for the next fill: an "&" whose name runs to the chunk end, a
 * partial "<![CDATA[", or a possible "]]>" inside CDATA. At end of input every case is decided, so
 * raw drains fully and read then returns -1.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * A Reader that makes HTML-flavoured feed text parseable as XML. HTML named entities that XML
 * does not define become numeric references ("&amp;nbsp;" becomes "&amp;#160;"), and an "&amp;" that
 * does not start a valid reference becomes "&amp;amp;". The five XML entities and numeric
 * references pass unchanged, as does everything inside CDATA sections.
 */
public class EntityFixingReader extends Reader {
    private static final String TAG = "EntityFixingReader";

    /**
     * The longest name looked for after an "&amp;"; longer runs are treated as a bare "&amp;".
     */
    private static final int MAX_ENTITY_LENGTH = 32;
    private static final String CDATA_START = "<![CDATA[";
    private static final String CDATA_END = "]]>";

    /**
     * Case-sensitive map from HTML entity name to Unicode code point, filled once by the static
     * block below.
     */
    private static final Map<String, Integer> HTML_ENTITIES = new HashMap<String, Integer>(512);

    static {
        // HTML 4: the Latin-1 entities, code points 160 to 255 in order.
        String latin1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr"
                + " deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest"
                + " Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml"
                + " ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig"
                + " agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml"
                + " eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";
        // Names are listed in code-point order, so each one takes the next number: nbsp 160, iexcl
        // 161, and so on.
        int code = 160;
        for (String name : latin1.split(" ")) {
            HTML_ENTITIES.put(name, code++);
        }
        // Greek letters; 930 has no capital (final sigma exists only in lower case).
        String greek = "Alpha Beta Gamma Delta Epsilon Zeta Eta Theta Iota Kappa Lambda Mu Nu Xi Omicron Pi Rho"
                + " - Sigma Tau Upsilon Phi Chi Psi Omega";
        // Capitals start at 913 and each lower-case letter sits 32 higher, e.g. Alpha 913 and
        // alpha 945; the "-" placeholder still advances the code, so Sigma lands on 931.
        code = 913;
        for (String name : greek.split(" ")) {
            if (!"-".equals(name)) {
                HTML_ENTITIES.put(name, code);
                HTML_ENTITIES.put(name.toLowerCase(), code + 32);
            }
            code++;
        }
        // Added on its own because it has no capital and its code 962 sits just below sigma's 963.
        HTML_ENTITIES.put("sigmaf", 962);
        // The special and symbol entities, as name/code pairs.
        String others = "OElig 338 oelig 339 Scaron 352 scaron 353 Yuml 376 fnof 402 circ 710 tilde 732"
                + " thetasym 977 upsih 978 piv 982 ensp 8194 emsp 8195 thinsp 8201 zwnj 8204 zwj 8205 lrm 8206"
                + " rlm 8207 ndash 8211 mdash 8212 lsquo 8216 rsquo 8217 sbquo 8218 ldquo 8220 rdquo 8221"
                + " bdquo 8222 dagger 8224 Dagger 8225 bull 8226 hellip 8230 permil 8240 prime 8242 Prime 8243"
                + " lsaquo 8249 rsaquo 8250 oline 8254 frasl 8260 euro 8364 image 8465 weierp 8472 real 8476"
                + " trade 8482 alefsym 8501 larr 8592 uarr 8593 rarr 8594 darr 8595 harr 8596 crarr 8629"
                + " lArr 8656 uArr 8657 rArr 8658 dArr 8659 hArr 8660 forall 8704 part 8706 exist 8707"
                + " empty 8709 nabla 8711 isin 8712 notin 8713 ni 8715 prod 8719 sum 8721 minus 8722"
                + " lowast 8727 radic 8730 prop 8733 infin 8734 ang 8736 and 8743 or 8744 cap 8745 cup 8746"
                + " int 8747 there4 8756 sim 8764 cong 8773 asymp 8776 ne 8800 equiv 8801 le 8804 ge 8805"
                + " sub 8834 sup 8835 nsub 8836 sube 8838 supe 8839 oplus 8853 otimes 8855 perp 8869"
                + " sdot 8901 lceil 8968 rceil 8969 lfloor 8970 rfloor 8971 lang 9001 rang 9002 loz 9674"
                + " spades 9824 clubs 9827 hearts 9829 diams 9830";
        String[] pairs = others.split(" ");
        // Reads the list two tokens at a time, name then number.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            HTML_ENTITIES.put(pairs[i], Integer.valueOf(pairs[i + 1]));
        }
    }

    private final Reader in;
    private final char[] readBuffer = new char[4096];
    /**
     * Raw text read but not yet converted; it holds an unfinished reference or CDATA marker
     * at the end of what has been read so far.
     */
    private final StringBuilder raw = new StringBuilder();
    /**
     * Converted text not yet handed out.
     */
    private final StringBuilder converted = new StringBuilder();
    /**
     * Index of the next character of converted to hand out.
     */
    private int convertedPos = 0;
    /**
     * True from a "<![CDATA[" to its "]]>", possibly across several fills; no entity is rewritten
     * while it is set.
     */
    private boolean inCdata = false;
    private boolean eof = false;

    public EntityFixingReader(Reader in) {
        super(in);
        // super(in) makes the wrapped reader the lock object, so read and close synchronize on the
        // same lock as in.
        this.in = in;
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        synchronized (lock) {
            // A zero-length request returns 0 at once, as Reader requires, instead of waiting for
            // input.
            if (len == 0) {
                return 0;
            }
            // fill can produce nothing when a chunk ends in an undecided tail, so it repeats until
            // text appears or both the input and raw are used up.
            while (convertedPos >= converted.length()) {
                converted.setLength(0);
                convertedPos = 0;
                if (eof && raw.length() == 0) {
                    return -1;
                }
                fill();
            }
            // Only text that is already converted is returned, which may be fewer than len
            // characters.
            int count = Math.min(len, converted.length() - convertedPos);
            converted.getChars(convertedPos, convertedPos + count, cbuf, off);
            convertedPos += count;
            return count;
        }
    }

    /**
     * Reads one chunk and converts as much of the raw text as can be decided.
     */
    private void fill() throws IOException {
        // After end of input nothing more is read; the pass below then finishes whatever raw still
        // holds.
        if (!eof) {
            int n = in.read(readBuffer, 0, readBuffer.length);
            if (n < 0) {
                eof = true;
            } else {
                raw.append(readBuffer, 0, n);
            }
        }
        int i = 0;
        int length = raw.length();
        while (i < length) {
            if (inCdata) {
                int end = raw.indexOf(CDATA_END, i);
                if (end < 0) {
                    // Keep the last two characters in case they begin "]]>".
                    int keep = eof ? length : Math.max(i, length - (CDATA_END.length() - 1));
                    converted.append(raw, i, keep);
                    i = keep;
                    break;
                }
                end += CDATA_END.length();
                converted.append(raw, i, end);
                i = end;
                inCdata = false;
                continue;
            }
            char c = raw.charAt(i);
            if (c == '<') {
                int available = length - i;
                // If the remaining text is shorter than "<![CDATA[" but matches its start, as with
                // a chunk ending in "<![CD", wait for more input; at end of input it is written as
                // plain text.
                if (available < CDATA_START.length() && !eof
                        && CDATA_START.startsWith(raw.substring(i))) {
                    break;
                }
                // A full marker switches to CDATA mode and is copied unchanged.
                if (length - i >= CDATA_START.length()
                        && CDATA_START.contentEquals(raw.subSequence(i, i + CDATA_START.length()))) {
                    inCdata = true;
                    converted.append(CDATA_START);
                    i += CDATA_START.length();
                    continue;
                }
                converted.append(c);
                i++;
            } else if (c == '&') {
                int j = i + 1;
                // Collects letters, digits and '#' after the "&"; j stops at the first other
                // character, or once it is 33 past the "&".
                while (j < length && j - i <= MAX_ENTITY_LENGTH && isNameChar(raw.charAt(j))) {
                    j++;
                }
                if (j >= length && !eof && j - i <= MAX_ENTITY_LENGTH) {
                    // The reference may continue in the next chunk.
                    break;
                }
                // A ";" must follow a non-empty name. "&nbsp;" gives the name "nbsp" and writes
                // "&#160;". In "AT&T " the scan stops at the space, so only the "&" is escaped.
                if (j < length && raw.charAt(j) == ';' && j > i + 1) {
                    String name = raw.substring(i + 1, j);
                    String replacement = replacementFor(name);
                    if (replacement != null) {
                        converted.append(replacement);
                        i = j + 1;
                        continue;
                    }
                }
                // A bare "&", or an unknown name, which then shows as written.
                converted.append("&amp;");
                // Only the "&" is consumed, so the characters after it go through the loop again
                // as ordinary text.
                i++;
            } else {
                converted.append(c);
                i++;
            }
        }
        // At the end of input everything is decided, so only a chunk's unfinished tail stays.
        raw.delete(0, i);
    }

    /**
     * @return the text to write for "&amp;name;", or null if it is not a known reference.
     */
    private static String replacementFor(String name) {
        // A numeric reference passes only if every character after "#" or "#x" is a digit of that
        // base. "#x41" passes, while "#x" alone has length 2, is read as decimal and fails on the
        // 'x'.
        if (name.charAt(0) == '#') {
            boolean hex = name.length() > 2 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
            int start = hex ? 2 : 1;
            if (start >= name.length()) {
                return null;
            }
            for (int k = start; k < name.length(); k++) {
                if (Character.digit(name.charAt(k), hex ? 16 : 10) < 0) {
                    return null;
                }
            }
            return "&" + name + ";";
        }
        if ("amp".equals(name) || "lt".equals(name) || "gt".equals(name)
                || "quot".equals(name) || "apos".equals(name)) {
            return "&" + name + ";";
        }
        Integer code = HTML_ENTITIES.get(name);
        // HTML names become decimal references, e.g. "mdash" gives "&#8212;"; an unknown name
        // gives null.
        return code != null ? "&#" + code + ";" : null;
    }

    /**
     * @return the code point of the HTML named entity, or -1 if the name is not known.
     */
    static int getHtmlEntityCode(String name) {
        Integer code = HTML_ENTITIES.get(name);
        return code != null ? code : -1;
    }

    private static boolean isNameChar(char c) {
        // The '#' lets a numeric reference such as "&#160;" be collected as one name; it is
        // accepted at any position.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '#';
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            // Closing also closes the wrapped reader.
            in.close();
        }
    }
}
