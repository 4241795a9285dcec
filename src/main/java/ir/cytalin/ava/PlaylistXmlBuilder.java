/*
 * Serializes one Ava2 song into a UTF-8 XML string: a doc element with visit-num, bitrate, size,
 * url, caption, artist and album children in that order, written by the platform XmlSerializer
 * into a StringWriter.
 */
package ir.cytalin.ava;

import android.util.Log;
import android.util.Xml;

import com.google.firebase.crash.FirebaseCrash;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PlaylistXmlBuilder
{
    public String writeXml(Ava2 songItem)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try
        {
            serializer.setOutput(writer);
            // Declares UTF-8 and standalone="yes"; every tag uses the empty namespace.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "doc");

            serializer.startTag("", "visit-num");
            // text escapes markup characters, so a caption containing & or < still yields
            // well-formed XML.
            serializer.text(songItem.getvisit());
            serializer.endTag("", "visit-num");

            serializer.startTag("", "bitrate");
            serializer.text(songItem.getBitrate());
            serializer.endTag("", "bitrate");

            serializer.startTag("", "size");
            serializer.text(songItem.getSize());
            serializer.endTag("", "size");

            serializer.startTag("", "url");
            serializer.text(songItem.getUrl());
            serializer.endTag("", "url");

            serializer.startTag("", "caption");
            serializer.text(songItem.getCaption());
            serializer.endTag("", "caption");

            serializer.startTag("", "artist");
            serializer.text(songItem.getArtist());
            serializer.endTag("", "artist");

            serializer.startTag("", "album");
            serializer.text(songItem.getAlbum());
            serializer.endTag("", "album");

            serializer.endTag("", "doc");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e)
        {
            FirebaseCrash.log(PlaylistXmlBuilder.class.getSimpleName() + ":writeXml");
            FirebaseCrash.logcat(Log.ERROR, PlaylistXmlBuilder.class.getSimpleName() + ":writeXml", "" + e);
            FirebaseCrash.report(e);
            throw new RuntimeException(e);
        }
    }
}
