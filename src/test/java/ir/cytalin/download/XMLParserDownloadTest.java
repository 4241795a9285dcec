/*
 * Feeds XMLParserDownload small download-service documents and checks which missing fields become
 * empty strings and which make parseDownloadResult return null.
 */
package ir.cytalin.download;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Missing fields in a download search answer: the ones the list can do without and the ones it can't. */
@RunWith(RobolectricTestRunner.class)
public class XMLParserDownloadTest {

    /**
     * One entity with a title, url, date and a category that carries a query attribute, but with
     * no source or image.
     */
    private static final String ENTITY = "<entity><title>Chess</title><url>http://a.example/1</url>"
            + "<date>1499860800000</date><category query=\"q\">Board</category></entity>";

    @Test
    public void missingFields() {
        XMLParserDownload parser = new XMLParserDownload();
        List<Download2> rows = parser.parseDownloadResult(
                "<download-service><total-hits> 11 </total-hits>" + ENTITY + "</download-service>", null);
        // The total-hits text comes back trimmed of its surrounding spaces.
        assertEquals("11", parser.returnTotalHit());
        assertEquals("Chess", rows.get(0).getTitle());
        // The missing source and image come back as empty strings, not null.
        assertEquals("", rows.get(0).getSource());
        assertEquals("", rows.get(0).getImage());
        assertEquals(Arrays.asList("Board"), rows.get(0).getCatValueList());

        // A missing total-hits, a category without its query attribute, or empty input each make
        // the whole result null.
        assertNull(parser.parseDownloadResult("<download-service>" + ENTITY + "</download-service>", null));
        assertNull(parser.parseDownloadResult("<download-service><total-hits>1</total-hits>"
                + ENTITY.replace(" query=\"q\"", "") + "</download-service>", null));
        assertNull(parser.parseDownloadResult("", null));
    }
}
