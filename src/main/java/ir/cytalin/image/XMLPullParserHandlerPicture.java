/*
 * Turns an image search XML response into Image2 objects. parse copies the whole stream into a
 * string, replaces "<br>" and the exact UTF-8 XML declaration with spaces, then walks the
 * pull-parser events. A "result" start tag begins a new Image2, each field end tag stores the
 * latest text on it, and the "result" end tag appends it to the list given to the constructor. Two
 * tags are stored elsewhere: "param" goes to Constants.Param, and "corrected" goes to suggestion,
 * read back through returnSuggest. Pull-parser and IO errors are reported to Firebase Crash, and
 * the list is returned with whatever was added before the failure.
 */
package ir.cytalin.image;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParserHandlerPicture {
    public String suggestion;
    String tag = "XMLPullParserHandlerPicture";
    /**
     * The caller's list: parse appends to it rather than replacing it, so parsing twice with one
     * handler accumulates results.
     */
    List<Image2> searchList;
    private Image2 image;
    /**
     * Text of the most recent TEXT event, reset at every start tag.
     */
    private String text;

    public XMLPullParserHandlerPicture(List<Image2> searchList) {
        this.searchList = searchList;
    }

    public List<Image2> getSearchList() {
        return searchList;
    }

    public List<Image2> parse(InputStream is) {

        try {

            XmlPullParser parser;
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();

            StringWriter writer = new StringWriter();
            IOUtils.copy(is, writer);
            String theString = writer.toString();
            Log.e("XML:", theString);

            // An unclosed "<br>" is not well-formed XML; replacing it with a space keeps the text
            // around it readable to the parser.
            if (theString.contains("<br>"))
                theString = theString.replace("<br>", " ");

            String xmlRecords =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            // Only this exact declaration string is matched; one written with other quoting or
            // another encoding stays in place.
            if (theString.contains(xmlRecords))
                theString = theString.replace(xmlRecords, " ");

            InputStream stream = new ByteArrayInputStream(theString.getBytes("UTF-8"));
            // A null encoding lets the parser detect it itself; the bytes were written as UTF-8
            // just above.
            parser.setInput(stream, null);

            int event;
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text and document-start events, and only the START_TAG
                // and END_TAG branches use it.
                String name = parser.getName();

                switch (event) {

                    case XmlPullParser.START_TAG:
                        text = "";
                        if (name.equalsIgnoreCase("result")) {
                            image = new Image2();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        // Only the latest text is kept, so each field tag takes the text just
                        // before its end. Each start tag clears it, so an empty element gives "".
                        text = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:

                        if (name.equalsIgnoreCase("result")) {
                            searchList.add(image);
                        } else if (name.equalsIgnoreCase("image-id")) {
                            image.setId(text);
                        } else if (name.equalsIgnoreCase("image-url")) {
                            image.setImageUrl(text);
                        } else if (name.equalsIgnoreCase("page-url")) {
                            image.setPage_url(text);
                        } else if (name.equalsIgnoreCase("image-core")) {
                            image.setImage_core(text);
                        } else if (name.equalsIgnoreCase("image-alt")) {
                            image.setImage_alt(text);
                        } else if (name.equalsIgnoreCase("image-height")) {
                            image.setImage_height(text);
                        } else if (name.equalsIgnoreCase("image-width")) {
                            image.setImage_width(text);
                        } else if (name.equalsIgnoreCase("param")) {
                            // Constants.Param is static and shared, so each parse that meets a
                            // "param" tag overwrites the previous value.
                            Constants.Param = text;
                        } else if (name.equalsIgnoreCase("corrected")) {
                            // Stays null when the response has no "corrected" tag, and
                            // returnSuggest then returns null.
                            suggestion = text;
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }

        } catch (XmlPullParserException e) {
            FirebaseCrash.log(tag + ":parse");
            FirebaseCrash.logcat(Log.ERROR, tag + ":parse", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(tag + ":parse*");
            FirebaseCrash.logcat(Log.ERROR, tag + ":parse*", "" + e);
            FirebaseCrash.report(e);
        }

        // Returns the same list object the constructor received, not a copy.
        return searchList;
    }

    public String returnSuggest() {
        return suggestion;
    }
}
