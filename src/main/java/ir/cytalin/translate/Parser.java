/*
 * Turns an XML translation reply into a phrase object. parser stores the context, builds a DOM
 * through getDomElement, and reads the mode child of the first translate element. That mode picks
 * one of two layouts: a word layout, built by getValues from nested element and item nodes, or a
 * sentence layout, built from every item node in the document. getValue and getElementValue read
 * the first text of a named descendant. Failures are reported to FirebaseCrash and parser then
 * returns null; context must be set by parser before getValues runs, since the heading text comes
 * from resources.
 */
package ir.cytalin.translate;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.R;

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

public class Parser {
    Context context;
    String tag = "Parser";

    /**
     * Returns null when building or parsing fails; the exception is logged and reported rather
     * than thrown, so callers receive a null document.
     */
    private Document getDomElement(String xml) {
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Refuse DOCTYPE declarations where the platform parser supports it
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            StringReader stringReader = new StringReader(xml);
            if (stringReader != null) {
                is.setCharacterStream(stringReader);
                doc = db.parse(is);
            }
        } catch (Exception e) {
            FirebaseCrash.log(tag+":getDomElement");
            FirebaseCrash.logcat(Log.ERROR, tag + ":getDomElement", e + "");
            FirebaseCrash.report(e);
        }
        return doc;
    }

    /**
     * Returns the value of the first text or CDATA child, skipping element children, so
     * <mean><b>x</b>y</mean> yields "y"; a null node, a node without children, or one with only
     * element children yields "".
     */
    private final String getElementValue(Node elem) {
        Node child;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                for (child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                        return child.getNodeValue();
                    }
                }

            }
        }
        return "";
    }


    /**
     * Reads the first descendant named str at any depth, not only a direct child; a missing tag
     * gives "" through getElementValue, while an exception such as one from a null item leaves the
     * literal string "null".
     */
    private String getValue(Element item, String str) {
        String r="null";
        try {
            NodeList n = item.getElementsByTagName(str);
            r = getElementValue(n.item(0));
        } catch (Exception ee) {
            FirebaseCrash.log(tag+":getValue");
            FirebaseCrash.logcat(Log.ERROR, tag+":getValue", ee + "");
            FirebaseCrash.report(ee);
        }
        return r;
    }
    /**
     * Inside this method the parameter tag, not the field of the same name, selects the entries
     * that hold mean and reverseMean.
     */
    private List<element> getValues(Element e, String str,String tag) {
        NodeList nl2 = e.getElementsByTagName(str);
        List<element> elements = new ArrayList<element>();

            for (int l=0;l<nl2.getLength();l++){
                List<String>Means=new ArrayList<String>();
                List<String>reverseMeans=new ArrayList<String>();
                // These two lists stay empty here; only sentence mode fills words and word
                // meanings.
                ArrayList<String>words=new ArrayList<String>();
                ArrayList<String>wordMeans=new ArrayList<String>();
                Element E = (Element) nl2.item(l);
                String tagg=getValue(E,"tag");
                String Synonyms=getValue(E,"synonyms");
                String Antonyms=getValue(E,"antonyms");
                String Example=getValue(E,"example");
                //Means
                NodeList nl1=E.getElementsByTagName(tag);
                for (int j=0; j<nl1.getLength();j++){
                    Log.e("l=",Integer.toString(j));
                    Element e1=(Element)nl1.item(j);
                    // An entry with neither mean nor reverseMean becomes a bold heading with an
                    // empty reverse entry, which keeps Means and reverseMeans index-aligned.
                    if(getValue(e1, "mean").equals("")&&(getValue(e1, "reverseMean").equals("")))
                    {
                        Means.add("<b>>"+context.getResources().getString(R.string.anothermeans)+":</b>");
                        reverseMeans.add("");
                    }else {
                        Means.add(getValue(e1, "mean"));
                        reverseMeans.add(getValue(e1, "reverseMean"));
                    }
                }
                element elem=new element(tagg,Means,reverseMeans,words,wordMeans,Synonyms,Antonyms,Example);
                elements.add(elem);

            }

        return elements;
    }
    /**
     * Context is stored first because getValues reads a string resource through it. Returns null
     * when the mode is neither word nor sentence or when any step throws.
     */
    public phrase parser(String xmlResult,Context c) {
        context=c;
        try {
        Document wordele = getDomElement(xmlResult);
        NodeList words_mean = wordele.getElementsByTagName("translate");
        phrase phraseMean;
        ArrayList<String>Means=new ArrayList<String>();
        ArrayList<String>futureMeans=new ArrayList<String>();
        List<String>words=new ArrayList<String>();
        List<String>wordMeans=new ArrayList<String>();

        // With no translate element, item(0) is null, getValue catches the resulting exception and
        // returns "null", so mode matches neither branch and the method returns null.
        Element fisrt_element = (Element) words_mean.item(0);
        String mode = getValue(fisrt_element,"mode");
        Log.e("mode", getValue(fisrt_element,"mode"));
            if (mode.equals("word")) {
            String firstMean = getValue(fisrt_element,"firstMean");
                Log.e("firstMean",firstMean);
                String phonetic = getValue(fisrt_element,"phonetic");
                Log.e("phonetic",phonetic);
                String uuid = getValue(fisrt_element,"uuid");
            String synonyms = getValue(fisrt_element,"synonyms");
                Log.e("synonyms",synonyms);
                String sound = getValue(fisrt_element,"sound");
                Log.e("sound",sound);
            String mean="";
            // Word mode gathers element nodes, each with its item entries; mean stays empty and
            // the sentence-level argument after mode gets "".
            List<element> elements = getValues(fisrt_element, "element","item");
                phraseMean = new phrase(firstMean, phonetic,
                        synonyms,elements,sound,mean,uuid,mode,"",
                        words,wordMeans);
                Log.e("PH",phraseMean.getMode());
                return phraseMean;
            } else if (mode.equals("sentence")) {

                List<element> items=new ArrayList<element>();
            String mean = getValue(fisrt_element,"mean");
                Log.e("mean",mean);
                String uuid = getValue(fisrt_element,"uuid");
                // Item nodes are gathered from the whole document, not only from the first
                // translate element.
                NodeList itemNodes = wordele.getElementsByTagName("item");
                    for (int i=0;i<itemNodes.getLength();i++){
                        Element fisrt_element2 = (Element) itemNodes.item(i);
                        words.add(getValue(fisrt_element2,"word"));
                        wordMeans.add(getValue(fisrt_element2,"wordMean"));
                        Log.e("Parser_Mean",getValue(fisrt_element2,"mean"));
                        // Every element built here receives the same four list objects, so after
                        // the loop each one sees all words and word meanings; Means and
                        // futureMeans stay empty.
                        element elem=new element("",Means,futureMeans,words,wordMeans,"","","");
                        items.add(elem);
                    }
                // Word-only fields are blank in sentence mode, and the sentence translation goes
                // in the argument after mode rather than the one before uuid.
                String phonetic = "";
                String firstMean = "";
                String synonyms = "";
                String sound = "";
                phraseMean = new phrase(firstMean, phonetic,
                        synonyms, items, sound,"",uuid,mode,mean,
                        words,wordMeans);
                return phraseMean;

            }
        } catch (Exception ees)
        {
            // A null document from getDomElement also ends here, through the exception raised when
            // getElementsByTagName is called on it.
            FirebaseCrash.log(tag+":parser");
            FirebaseCrash.logcat(Log.ERROR, tag+":parser", ees + "");
            FirebaseCrash.report(ees);
        }
        return null;
    }

}
