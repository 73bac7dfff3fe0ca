package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML of feed descriptions into plain text.
 */
public final class HtmlUtils {
    private static final Pattern HIDDEN_ELEMENTS = Pattern.compile(
            "<(script|style|head)\\b[^>]*>.*?</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern COMMENTS = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
    /** Tags that end a line: br, and the end or start of block elements. */
    private static final Pattern LINE_BREAKS = Pattern.compile(
            "<(br|/?p|/?div|/?li|/?h[1-6]|/?tr|/?blockquote|/?ul|/?ol)\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAGS = Pattern.compile("</?[A-Za-z!][^>]*>");
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*);");

    private HtmlUtils() {
    }

    /**
     * Strips tags, scripts and comments, turns line-breaking tags into line breaks, decodes
     * entities and tidies white space: "&lt;p&gt;Caf&amp;eacute; &amp;amp; more&lt;/p&gt;" gives
     * "Café &amp; more".
     *
     * @return the plain text; "" for null.
     */
    public static String getPlainTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        String text = HIDDEN_ELEMENTS.matcher(html).replaceAll("");
        text = COMMENTS.matcher(text).replaceAll("");
        text = LINE_BREAKS.matcher(text).replaceAll("\n");
        text = TAGS.matcher(text).replaceAll("");
        text = decodeEntities(text);
        return tidyWhiteSpace(text);
    }

    private static String decodeEntities(String text) {
        Matcher matcher = ENTITY.matcher(text);
        StringBuffer decoded = new StringBuffer(text.length());
        while (matcher.find()) {
            String name = matcher.group(1);
            int code = -1;
            if (name.charAt(0) == '#') {
                try {
                    boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
                    code = hex ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                } catch (NumberFormatException e) {
                    code = -1;
                }
            } else if ("amp".equals(name)) {
                code = '&';
            } else if ("lt".equals(name)) {
                code = '<';
            } else if ("gt".equals(name)) {
                code = '>';
            } else if ("quot".equals(name)) {
                code = '"';
            } else if ("apos".equals(name)) {
                code = '\'';
            } else {
                code = EntityFixingReader.getHtmlEntityCode(name);
            }
            String replacement = matcher.group();
            if (code > 0 && Character.isValidCodePoint(code)) {
                replacement = new String(Character.toChars(code));
            }
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(decoded);
        return decoded.toString();
    }

    /**
     * Turns non-breaking spaces into spaces, collapses runs of spaces, trims each line and
     * keeps at most one empty line between paragraphs.
     */
    private static String tidyWhiteSpace(String text) {
        String[] lines = text.replace('\u00A0', ' ').replace("\r\n", "\n").replace('\r', '\n').split("\n");
        StringBuilder result = new StringBuilder(text.length());
        int emptyLines = 0;
        for (String line : lines) {
            String tidy = line.replaceAll("[ \\t\\f]+", " ").trim();
            if (tidy.length() == 0) {
                emptyLines++;
                continue;
            }
            if (result.length() > 0) {
                result.append(emptyLines > 0 ? "\n\n" : "\n");
            }
            result.append(tidy);
            emptyLines = 0;
        }
        return result.toString();
    }
}
