/*
 * Turns an XML video-search response into a list of Video2 objects. getDomElement parses the
 * string into a DOM, and getValue with getElementValue pulls the text of the first element with a
 * given tag. parser reads the total hit count once, then builds one Video2 per video element
 * inside the first videos element. Any failure is reported to Firebase Crash and parser returns
 * null, so callers must check for null as well as for an empty list.
 */
package ir.cytalin.video;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Parser {
	Context context;
    String tag = "Parser";
	
	  /**
	   * Returns null when parsing fails, which makes parser's first use of the document throw, so
	   * parser returns null too.
	   */
	  private Document getDomElement(String xml){
			 Document doc = null;
		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        try {
		            // refuse DOCTYPE declarations so external entities are never resolved
		            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		        } catch (ParserConfigurationException ignored) {
		            // the platform parser does not support this feature
		        }
		        try {

		            DocumentBuilder db = dbf.newDocumentBuilder();

		            InputSource is = new InputSource();
		                is.setCharacterStream(new StringReader(xml));
		                doc = db.parse(is);

		            } catch (Exception e){
                    FirebaseCrash.log(tag + ":getDomElement");
                    FirebaseCrash.logcat(Log.ERROR, tag+":getDomElement", "" + e);
                    FirebaseCrash.report(e);
                    return null;
                }
		            // return DOM
		        return doc;
		}
	   /**
	     * Getting node value
	     * @param elem element
	     */
	    private final String getElementValue( Node elem ) {
	        Node child;
	        // Returns the value of the first text or CDATA child, so <id>42</id> gives "42"; a
	        // null node, or one with no such child, gives the empty string.
	        if( elem != null){
	            if (elem.hasChildNodes()){
	                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
	                    if( child.getNodeType() == Node.TEXT_NODE  || child.getNodeType() == Node.CDATA_SECTION_NODE ){
	                        return child.getNodeValue();
	                    }
	                }
	            }
	        }
	        return "";
	}

	        /**
	         * Getting node value
	         * @param element element
	         * @param key xml field name
	         */
	private String getValue(Element element , String key){
	    try{
	        // Searches all descendants, not only direct children, and takes the first match in
	        // document order. With no match, item(0) is null, so the result is "" and no exception
	        // is thrown.
	        NodeList nodes = element.getElementsByTagName( key );
	        return getElementValue( nodes.item(0) );
	    }
        catch (Exception e){
            FirebaseCrash.log(tag + ":getValue");
            FirebaseCrash.logcat(Log.ERROR, tag+":getValue", "" + e);
            FirebaseCrash.report(e);
            // Returns the four-letter string "null", not a null reference.
            return "null";

        }

	}

	/**
	 * Every video in the result carries the same total hit count, read once from the root element.
	 */
	public  List<Video2> parser(String xml, Context context){
		this.context = context ;

        List<Video2> videos = null;

        try {
            Document doc = getDomElement(xml);
            Element root = (Element) doc.getElementsByTagName("video-search-result").item(0);
            String resultTotal = getValue(root, "total-hits");
            // A missing total-hits element gives "", and parseInt("") throws, so the whole call
            // returns null.
            int total_result = Integer.parseInt(resultTotal.trim());
            NodeList allChannelChilds = doc.getElementsByTagName("videos");
            videos = new ArrayList<Video2>();
            Element channel = (Element) allChannelChilds.item(0);
            NodeList allItems = channel.getElementsByTagName("video");


            for (int j = 0; j < allItems.getLength(); j++) {
                Element e = (Element) allItems.item(j);
                String result_title = getValue(e, "video-title").trim();
                // id and url are URL-encoded here, so the id can go into a query string as
                // CustomListAdapter places it; page url is neither trimmed nor encoded.
                String result_id = URLEncoder.encode(getValue(e, "id").trim(),"UTF-8");
                String result_url = URLEncoder.encode(getValue(e, "url").trim(),"UTF-8");
                String page_url = getValue(e, "page-url");
                String result_duration = getValue(e, "duration").trim();
                Log.e("result_duration", result_duration);

                // Arguments are title, id, url, page url, duration and hits in that order; the id
                // fills the field that is later read back with getResult_img.
                Video2 video2 = new Video2(result_title,result_id,result_url,page_url,result_duration,total_result);
                Log.e("result-hits", Integer.toString(total_result));

                videos.add(video2);
            }

        } catch (Exception e) {
            FirebaseCrash.log(tag + ":parser");
            FirebaseCrash.logcat(Log.ERROR, tag+":parser", "" + e);
            FirebaseCrash.report(e);
            return null;
        }
        return videos;
    }
}
