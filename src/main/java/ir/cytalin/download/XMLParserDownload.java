/*
 * Turns XML text from a download service into lists of Download2 entries. Each public parse method
 * builds a DOM with getDomElement, takes the first download-service element and fills one
 * Download2 per entity element through getValue and getElementValue, setting the type to normal.
 * parseDownloadResult also reads every entity's categories and records the total-hits count that
 * returnTotalHit hands out; the other two methods read only entities inside category-entity
 * elements whose title attribute equals a fixed string. An exception that reaches a parse method's
 * catch is reported to FirebaseCrash and makes that method return null.
 */
package ir.cytalin.download;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.StringReader;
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

public class XMLParserDownload {

    /**
     * Written only by parseDownloadResult; null until a call gets past the total-hits step, and a
     * later call failing before that step leaves the previous value in place.
     */
    private String totalHit;
    String logTag = XMLParserDownload.class.getSimpleName();
    Context context;

    public List<Download2> parseDownloadResult(String xml, Context c) {
        context = c;
        List<Download2> download2List=null;
        try{


        download2List=new ArrayList<>();
        // A failed parse gives a null document, so the next call throws and control lands in the
        // catch below.
        Document doc = getDomElement(xml);
        //parsing download result
        NodeList nlDownload = doc.getElementsByTagName("download-service");
        // Reads the first total-hits element at any depth under the first download-service. The
        // parse and re-print normalise the text, e.g. " 042 " trims to "042" and comes back as
        // "42". An empty or non-numeric value throws and the whole result becomes null. With no
        // download-service at all, getValue gets a null element, returns the text null, and
        // parseInt fails the same way.
        totalHit = String.valueOf(Integer.parseInt(getValue(((Element)nlDownload.item(0)), "total-hits").trim()));
        // getElementsByTagName matches descendants at any depth, in document order.
        NodeList nlEntity = ((Element)nlDownload.item(0)).getElementsByTagName("entity");
        for(int i = 0; i < nlEntity.getLength(); i++){
            // each entity gets its own category lists
            List<String> catValueList =new ArrayList<>();
            List<String> catQueryList =new ArrayList<>();
            Download2 download2 = new Download2();
            Element e = (Element)nlEntity.item(i);
            download2.setTitle(getValue(e, "title").trim());
            download2.setImage(getValue(e, "image").trim());
            download2.setLink(getValue(e, "url").trim());
            download2.setSource(getValue(e, "source").trim());
            download2.setDate(getValue(e, "date").trim());
            download2.setVisited(getValue(e, "visit").trim());

            NodeList nlCat = ((Element)nlEntity.item(i)).getElementsByTagName("category");
            for(int j=0; j < nlCat.getLength(); j++) {
                Element el = (Element) nlCat.item(j);
                // getTextContent joins all text beneath the category element and is not trimmed,
                // unlike the fields read through getValue.
                String catValue = el.getTextContent();
                // A category with no query attribute makes getNamedItem return null and throws,
                // failing the whole parse. Values and queries are added in pairs, so index k of
                // both lists describes the same category.
                String catQuery = el.getAttributes().getNamedItem("query").getNodeValue();
                catValueList.add(catValue);
                catQueryList.add(catQuery);

            }
            download2.setCatValueList(catValueList);
            download2.setCatQueryList(catQueryList);
            download2.setType("normal");
            download2List.add(download2);
        }
        }
        catch(Exception e)
        {
            FirebaseCrash.log(logTag + ":parseDownloadResult");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseDownloadResult", e + "");
            FirebaseCrash.report(e);
            // Drops any entries already added, so callers get null rather than a partial list.
            download2List = null;
        }
        return download2List;
    }


    public List<Download2> parseDownloadNewGames(String xml, Context c) {
        context = c;
        List<Download2> download2List=null;
        try {
            download2List = new ArrayList<>();
            Document doc = getDomElement(xml);
            NodeList nDownload = doc.getElementsByTagName("download-service");
            // Null when there is no download-service element; the next line then throws into the
            // catch.
            Element e = (Element) nDownload.item(0);
            NodeList nCatEntity = e.getElementsByTagName("category-entity");
            for (int index = 0; index < nCatEntity.getLength(); index++) {
                // A category-entity without a title attribute throws here and fails the whole
                // parse.
                String titleId = nCatEntity.item(index).getAttributes().getNamedItem("title").getNodeValue();
                // Exact string match; entities of every matching category-entity are appended in
                // document order, and no category lists are set on them.
                if(titleId.equals("جدیدترین بازی های اندروید")) {
                    Element element = (Element) nCatEntity.item(index);
                    NodeList nlEntity = element.getElementsByTagName("entity");
                    for (int j = 0; j < nlEntity.getLength(); j++) {
                        Download2 download2 = new Download2();
                        Element entity = (Element) nlEntity.item(j);
                        download2.setTitle(getValue(entity, "title").trim());
                        download2.setImage(getValue(entity, "image").trim());
                        download2.setLink(getValue(entity, "url").trim());
                        download2.setSource(getValue(entity, "source").trim());
                        download2.setDate(getValue(entity, "date").trim());
                        download2.setVisited(getValue(entity, "visit").trim());
                        download2.setType("normal");
                        download2List.add(download2);
                    }
                }
            }

        } catch (Exception ex) {
            FirebaseCrash.log(logTag + ":parseDownloadResult");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseDownloadResult", ex + "");
            FirebaseCrash.report(ex);
            download2List = null;
        }
        return download2List;
    }


    public List<Download2> parseDownloadNewApps(String xml, Context c) {
        context = c;
        List<Download2> download2List=null;
        try {
            download2List = new ArrayList<>();
            Document doc = getDomElement(xml);
            NodeList nDownload = doc.getElementsByTagName("download-service");
            Element e = (Element) nDownload.item(0);
            NodeList nCatEntity = e.getElementsByTagName("category-entity");
            for (int index = 0; index < nCatEntity.getLength(); index++) {
                String titleId = nCatEntity.item(index).getAttributes().getNamedItem("title").getNodeValue();
                // Same walk as parseDownloadNewGames, differing only in the title string compared
                // here.
                if(titleId.equals("جدیدترین نرم افزارهای اندروید")) {
                    Element element = (Element) nCatEntity.item(index);
                    NodeList nlEntity = element.getElementsByTagName("entity");
                    for (int j = 0; j < nlEntity.getLength(); j++) {
                        Download2 download2 = new Download2();
                        Element entity = (Element) nlEntity.item(j);
                        download2.setTitle(getValue(entity, "title").trim());
                        download2.setImage(getValue(entity, "image").trim());
                        download2.setLink(getValue(entity, "url").trim());
                        download2.setSource(getValue(entity, "source").trim());
                        download2.setDate(getValue(entity, "date").trim());
                        download2.setVisited(getValue(entity, "visit").trim());
                        download2.setType("normal");
                        download2List.add(download2);
                    }
                }
            }
        } catch (Exception ex) {
            FirebaseCrash.log(logTag + ":parseDownloadResult");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseDownloadResult", ex + "");
            FirebaseCrash.report(ex);
            download2List = null;
        }
        return download2List;
    }

    public String returnTotalHit() {
        return totalHit;
    }


    /**
     * Returns null after reporting if the builder cannot be created or the XML is malformed or
     * carries a DOCTYPE.
     */
    private Document getDomElement(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the platform parser supports it
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // A character stream is parsed as given, so an encoding named in the XML declaration
            // does not change decoding. A null xml makes the StringReader constructor throw, and
            // the method returns null.
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        }
        catch(Exception e){
            FirebaseCrash.log(logTag + ":getDomElement");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":getDomElement", e + "");
            FirebaseCrash.report(e);
        }
        return doc;
    }

    /**
     * Returns the value of the first direct text or CDATA child, or an empty string for a null
     * node or one with neither. Only that first piece counts: for <t>a<!--c-->b</t> the result is
     * "a", and a leading whitespace text node wins over a CDATA section after it.
     */
    private final String getElementValue( Node elem ) {
        Node child;
        if( elem != null){
            if (elem.hasChildNodes()){
                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
                    if( child.getNodeType() == Node.TEXT_NODE  || child.getNodeType() == Node.CDATA_SECTION_NODE){
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Finds the first element named str anywhere beneath item and returns its text through
     * getElementValue, so a missing tag yields an empty string. If item is null the lookup throws,
     * the error is reported, and the literal text null comes back, which callers trim and store
     * like any other value.
     */
    private String getValue(Element item, String str) {
        String val="";
        try
        {
            NodeList n = item.getElementsByTagName(str);

            val = this.getElementValue(n.item(0));
        }
        catch(Exception e)
        {
            FirebaseCrash.log(logTag + ":getValue");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":getValue", e + "");
            FirebaseCrash.report(e);
            val = "null";
        }
        return val;
    }
}
