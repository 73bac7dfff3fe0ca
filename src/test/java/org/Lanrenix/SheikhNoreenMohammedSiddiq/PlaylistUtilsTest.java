package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * The rules the parsers and the podcast screens rest on: feed dates, counters and entity fixing.
 */
public class PlaylistUtilsTest {

    @Test
    public void convertedFeedDatesParseBack() {
        String[][] dates = {
                {"Tue, 03 Jun 2008 11:05:30 GMT", "1212491130000"},
                {"3 Jun 2008 13:05:30 +0200", "1212491130000"},
                {"Tue, 03 Jun 2008 07:05:30 EDT", "1212491130000"},
                {"2008-06-03T11:05:30Z", "1212491130000"},
                {"2008-06-03T12:05:30.000+01:00", "1212491130000"},
        };
        for (String[] date : dates) {
            String converted = DateHelper.getConvertedDate(date[0]);
            assertEquals(date[0], Long.parseLong(date[1]), DateHelper.parseDate(converted).getTime());
        }
        assertEquals("", DateHelper.getConvertedDate("sometime last week"));
        assertEquals("", DateHelper.getConvertedDate(""));
        assertNull(DateHelper.parseDate("sometime last week"));
    }

    @Test
    public void countersAndPercentages() {
        assertEquals("0:05", MathUtils.formatCounterString(5));
        assertEquals("2:03", MathUtils.formatCounterString(123));
        assertEquals("1:02:03", MathUtils.formatCounterString(3723));
        assertEquals("0:59", MathUtils.formatCounterStringFromMillisecs(59999));
        assertEquals("1:00:00", MathUtils.formatCounterStringFromMillisecs(3600000));
        assertEquals("50%", MathUtils.getPercentString(90, 180));
        assertEquals("0%", MathUtils.getPercentString(90, 0));
    }

    @Test
    public void entityFixingLeavesCdataAndSurvivesSplitReads() throws IOException {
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
        Reader trickle = new BufferedReader(new StringReader(longXml.toString()), 1) {
            @Override
            public int read(char[] cbuf, int off, int len) throws IOException {
                return super.read(cbuf, off, Math.min(len, 2));
            }
        };
        assertEquals(longFixed.toString(), readAll(new EntityFixingReader(trickle), 3));
    }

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
