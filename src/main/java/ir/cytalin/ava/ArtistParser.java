/*
 * Reads an XML stream with a pull parser and collects one TopArtist per "artist" element, with its
 * id and name filled from the "artist-image-id" and "artist-name" end tags. The field text holds
 * the text read since the latest start tag, and topArtist is the element being built; each end tag
 * consumes both. Items go into topArtists, which may be a list passed in by the caller. parse
 * returns that same list even after a parse or I/O error, which is reported to FirebaseCrash, so
 * items read before the error stay in it.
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

public class ArtistParser {
	String logTag = "ArtistParser";
	/**
	 * Filled by parse and returned by it; a second parse call appends to the same list instead of
	 * starting over.
	 */
	List<TopArtist>  topArtists;
	private TopArtist topArtist;
	private String text;
	
	public ArtistParser() {
		this.topArtists = new ArrayList<TopArtist>();
	}
	
	/**
	 * Uses the caller's list, so parsed artists are appended to it and the caller sees them
	 * directly.
	 */
	public ArtistParser(List<TopArtist> topArtists) {
		this.topArtists = topArtists;
	}

	public List<TopArtist> getTopArtists(){
		return topArtists;
	}

	public List<TopArtist> parse(InputStream is) {
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			
			// A null encoding lets the pull parser detect the encoding from the stream itself.
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events; it is only read in the start and end tag
				// branches, where it is set.
				String tagname = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// An empty element has no text event, so its end tag reads this "".
						text = "";
						if (tagname.equalsIgnoreCase("artist")) {
							// create a new artist for this element
							topArtist = new TopArtist();
						}
						break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;
					case XmlPullParser.END_TAG:
						if (tagname.equalsIgnoreCase("artist")) {
							// add the finished artist to the list
							topArtists.add(topArtist);

						} else if (tagname.equalsIgnoreCase("artist-image-id")) {
							topArtist.setId(text);

						} else if (tagname.equalsIgnoreCase("artist-name")) {
							topArtist.setName(text);

						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {

			FirebaseCrash.log(logTag+":parse");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parse", ""+e);
			FirebaseCrash.report(e);

		} catch (IOException e) {

			FirebaseCrash.log(logTag+":parse*");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parse*", ""+e);
			FirebaseCrash.report(e);

		}

		return topArtists;
		
	}
	
}
