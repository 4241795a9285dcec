/*
 * Parses an XML stream into Ava2 items, one per "doc" element, setting bitrate, size, id, url,
 * caption, artist, album and visit from the end tags of those names, each taking the text read
 * since the latest start tag. Only a document's first url is kept, leading spaces are cut from it,
 * bold markers are removed from caption, artist and album, and a caption containing "http" is
 * blanked. Items go into a new list or one passed in by the caller, which parse returns even after
 * a parse or I/O error that it reports to FirebaseCrash.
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

public class CategoriesParser {
	String logTag = "CategoriesParser";
	private Ava2 ava;
	List<Ava2>  avas;
	private String text;
	/**
	 * True from a doc's start tag until its first url is stored.
	 */
	private boolean first;
	public CategoriesParser() {
		this.avas = new ArrayList<Ava2>();
	}
	public CategoriesParser(List<Ava2> avas) {
		this.avas = avas;
	}

	public List<Ava2> getAvaList(){
		return avas;
	}
	public List<Ava2> parse(InputStream is) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					// An empty element has no text event, so its end tag reads this "".
					text = "";
					if (tagname.equalsIgnoreCase("doc")) {
						// create a new item for this document
						ava = new Ava2();
						first = true;
					}
					break;

				case XmlPullParser.TEXT:
					// Every end tag below takes the text read since its start tag as its value.
					text = parser.getText();
					break;

				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("doc")) {
						// add the finished item to the list
						avas.add(ava);

					} else if (tagname.equalsIgnoreCase("bitrate")) {
						ava.setBitrate(text);

                    } else if (tagname.equalsIgnoreCase("size")) {
						ava.setSize(text);

                    } else if (tagname.equalsIgnoreCase("id")){
                        ava.setId(text);

					}else if (tagname.equalsIgnoreCase("url")) {
						// only the first url of a document is kept
						if (first) {
							// Drops leading spaces one at a time; "  a.mp3" becomes "a.mp3", and
							// trailing spaces stay.
							while (text.startsWith(" "))
							{
								text = text.substring(1, text.length());
							}
							ava.setUrl(text);
							first = false;
						}
					} else if (tagname.equalsIgnoreCase("caption")) {
						// The blank caption makes the adapter show its fallback text for this row
						// instead.
						if (text.contains("http")){
							ava.setCaption("");
						} else {
							// replaceAll reads these as patterns, but "<b>" and "</b>" hold no
							// special characters, so they match literally.
							if (text.contains("<b>")){
								text = text.replaceAll("<b>", "");
								text = text.replaceAll("</b>", "");
							}
							ava.setCaption(text);
						}

					} else if (tagname.equalsIgnoreCase("artist")){
						if (text.contains("<b>")){
							text = text.replaceAll("<b>", "");
							text = text.replaceAll("</b>", "");
						}
						ava.setArtist(text);
					} else if (tagname.equalsIgnoreCase("album")) {
						if (text.contains("<b>")){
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
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			FirebaseCrash.log(logTag+":parse");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parse", ""+e);
			FirebaseCrash.report(e);
		} catch (IOException e) {
			FirebaseCrash.log(logTag+":parse");
			FirebaseCrash.logcat(Log.ERROR, logTag+":parse", ""+e);
			FirebaseCrash.report(e);
		}

		return avas;
		
	}
	
}
