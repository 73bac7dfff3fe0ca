/*
 * Checks two helpers used by the feed parsers and the podcast screens. DateHelper turns RSS and
 * Atom dates into one form that it can parse back to the same instant. EntityFixingReader rewrites
 * XML so that a strict parser accepts it, even when its input arrives in tiny pieces.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * The rules the parsers and the podcast screens rest on: feed dates and entity fixing.
 */
public class PlaylistUtilsTest {

    @Test
    public void convertedFeedDatesParseBack() {
        // RSS (RFC 822) and Atom (ISO 8601) dates of the same moment.
        for (String date : new String[]{"Tue, 03 Jun 2008 07:05:30 EDT", "2008-06-03T12:05:30.000+01:00"}) {
            // Both strings are the same instant: 07:05:30 EDT (UTC−4) and 12:05:30 +01:00 are each
            // 11:05:30 UTC, so both convert and parse back to 1212491130000.
            String converted = DateHelper.getConvertedDate(date);
            assertEquals(date, 1212491130000L, DateHelper.parseDate(converted).getTime());
        }
        // An unparseable date converts to "" and parses to null, not to an exception.
        assertEquals("", DateHelper.getConvertedDate("sometime last week"));
        assertNull(DateHelper.parseDate("sometime last week"));
    }

    @Test
    public void entityFixingLeavesCdataAndSurvivesSplitReads() throws IOException {
        // HTML names become numeric references, &nbsp; to &#160; and &eacute; to &#233;. The XML
        // entities and numeric references stay as they are. A bare "&", including one in an
        // attribute, and an unknown name such as &bogus; are escaped as &amp;. The CDATA section
        // is left unchanged.
        String xml = "<a t=\"x&y\">&nbsp;&eacute;&amp;&#160;&#x41;&lt;&bogus; &<![CDATA[Q&A &nbsp;]]></a>";
        String fixed = "<a t=\"x&amp;y\">&#160;&#233;&amp;&#160;&#x41;&lt;&amp;bogus; &amp;<![CDATA[Q&A &nbsp;]]></a>";
        assertEquals(fixed, readAll(new EntityFixingReader(new StringReader(xml)), 4096));

        // The same text, repeated, handed over two characters at a time, read three at a time:
        // references and CDATA markers are cut at every position.
        StringBuilder longXml = new StringBuilder();
        StringBuilder longFixed = new StringBuilder();
        for (int i = 0; i < 50; i++) {
            longXml.append(xml);
            longFixed.append(fixed);
        }
        // Buffer size 1, and reads capped at two characters, so no call returns more than two.
        Reader trickle = new BufferedReader(new StringReader(longXml.toString()), 1) {
            @Override
            public int read(char[] cbuf, int off, int len) throws IOException {
                return super.read(cbuf, off, Math.min(len, 2));
            }
        };
        // Reading three at a time on top of two-character input cuts every reference and CDATA
        // marker at each possible point.
        assertEquals(longFixed.toString(), readAll(new EntityFixingReader(trickle), 3));
    }

    /**
     * Reads until -1 in chunks of the given size, then closes the reader.
     */
    private static String readAll(Reader reader, int chunk) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[chunk];
        int n;
        while ((n = reader.read(buffer, 0, chunk)) != -1) {
            text.append(buffer, 0, n);
        }
        reader.close();
        return text.toString();
    }
}
