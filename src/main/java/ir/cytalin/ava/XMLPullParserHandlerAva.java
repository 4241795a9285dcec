/*
 * Reads a search response from a stream with a pull parser and turns every doc element into an
 * Ava2 holding bitrate, size, url, caption, artist, album and visit count. Text is kept in one
 * field and assigned when the matching end tag arrives, so a value lands in whichever Ava2 the
 * last doc start tag created. Parse and I/O errors are reported, and whatever was collected up to
 * that point is returned.
 */
package ir.cytalin.ava;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParserHandlerAva {
    /**
     * parse never clears this list, so repeated calls on one handler append to the same list; a
     * new handler starts empty.
     */
    List<Ava2> results;

    String tag = "XMLPullParserHandlerAva";
    private Ava2 ava;
    private String text;
    /**
     * Reset at each doc start, so only the first url element inside a doc is kept.
     */
    private boolean first;

    public XMLPullParserHandlerAva() {
        results = new ArrayList<>();
    }

    public List<Ava2> parse(InputStream is) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser;

            parser = factory.newPullParser();
            // A null encoding lets the parser detect it from the stream or the XML declaration.
            parser.setInput(is, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text and document-start events, but only the tag
                // branches read it.
                String tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // An empty element has no text event, so its end tag reads this "".
                        text = "";
                        // Tag names are matched ignoring case, so DOC and doc both start a new
                        // entry.
                        if (tagname.equalsIgnoreCase("doc")) {
                            // create a new song instance
                            ava = new Ava2();
                            first = true;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Keeps only the latest text event, which the next end tag takes as its
                        // value.
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // End tags with names not listed here are ignored, and their text stays
                        // pending until the next start tag clears it.
                        if (tagname.equalsIgnoreCase("doc")) {
                            // add song object to list
                            results.add(ava);
                        } else if (tagname.equalsIgnoreCase("bitrate")) {
                            ava.setBitrate(text);
                        } else if (tagname.equalsIgnoreCase("size")) {
                            ava.setSize(text);
                        } else if (tagname.equalsIgnoreCase("url")) {
                            if (first) {
                                // Removes only leading spaces, so "  a.mp3" becomes "a.mp3". Inner
                                // and trailing spaces stay; SongService removes all spaces before
                                // streaming.
                                while (text.startsWith(" "))
                                    text = text.substring(1, text.length());
                                ava.setUrl(text);
                                first = false;
                            }
                        } else if (tagname.equalsIgnoreCase("caption")) {
                            // A caption containing "http" is blanked instead of being shown.
                            if (text.contains("http")) {
                                ava.setCaption("");
                            } else {
                                // Bold markers are removed, so "Sa<b>lam</b>" becomes "Salam". The
                                // patterns contain no regex metacharacters, so replaceAll matches
                                // them literally.
                                if (text.contains("<b>")) {
                                    text = text.replaceAll("<b>", "");
                                    text = text.replaceAll("</b>", "");
                                }
                                ava.setCaption(text);
                            }
                        } else if (tagname.equalsIgnoreCase("artist")) {
                            if (text.contains("<b>")) {
                                text = text.replaceAll("<b>", "");
                                text = text.replaceAll("</b>", "");
                            }
                            ava.setArtist(text);
                        } else if (tagname.equalsIgnoreCase("album")) {
                            if (text.contains("<b>")) {
                                text = text.replaceAll("<b>", "");
                                text = text.replaceAll("</b>", "");
                            }
                            ava.setAlbum(text);
                        } else if (tagname.equalsIgnoreCase("visit-num")) {
                            ava.setvisit(text);
                        }
                        break;
                    default:
                        break;
                }
                // next moves to the following event. Whitespace between tags can arrive as TEXT
                // and become the pending text.
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            FirebaseCrash.log(tag+":parse");
            FirebaseCrash.logcat(Log.ERROR,tag+":parse",""+e);
            FirebaseCrash.report(e);

        } catch (IOException e) {
            FirebaseCrash.log(tag+":parse*" );
            FirebaseCrash.logcat(Log.ERROR,tag+":parse*",""+e);
            FirebaseCrash.report(e);
        }
        // After an error, the docs completed before it stay in the list.
        return results;
    }
}
