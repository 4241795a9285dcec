/*
 * Turns XML news feeds read from an input stream into lists of News2 items, Catagorize entries or
 * tag strings, walking each document one pull-parser event at a time. Every parse method runs the
 * same loop: a start tag empties the shared text field, a text event stores its content, and an
 * end tag copies that text into whatever object the matching start tag opened. Paging and count
 * values met along the way are kept in fields, so getCountPages and getTotalResult reflect the
 * last parse or parse2 call, and returnCurrentPage and returnTotalPage reflect the last
 * parseNewsHome or parseNewsHome2 call. Parse and read errors are caught and logged, and whatever
 * was collected before the error is returned.
 */
package ir.cytalin.news;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParserNews {
    /**
     * text is shared by all parse methods and holds the most recent TEXT event. currentPage and
     * totalPage are written only by the two home parsers and stay null until one of them meets the
     * matching tags.
     */
    private String text, currentPage, totalPage;
    /**
     * Set from num-pages in parse or total-page-number in parse2; a feed without that tag leaves
     * the value from an earlier call in place.
     */
    String countPages;
    Catagorize currentCategory;
    /**
     * Created only when an all-catagorize start tag is seen, so parseCatagorize hands back this
     * field itself, and the next call that sees that tag replaces it.
     */
    List<Catagorize> categories;
    /**
     * Name of the last main-news or related-news start tag in the home parsers; while it reads
     * related-news, title, news-source and url end tags are not written to the current item.
     */
    private String Parent;
    String logTag = "XMLParserNews";
    /**
     * Starts as "" so getTotalResult returns an empty string rather than null before any feed has
     * supplied num-total-results or result-number.
     */
    String totalResult = "";

    /**
     * Returns the page count from the last parse or parse2 call that found one, or null if none
     * has.
     */
    public String getCountPages() {
        return countPages;
    }

    public String getTotalResult() {
        return totalResult;
    }

    /**
     * Builds one News2 per headline element. For example, a headline holding a news-entity with id
     * "7" and a title "A" goes: headline start creates the item, news-entity start sets its id to
     * "7", title end sets its title to "A", and headline end adds it to the list.
     */
    public ArrayList<News2> parse(InputStream is) {
        ArrayList<News2> news = new ArrayList<>();
        News2 news2 = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName gives the local name without a prefix, so the tag
            // comparisons match prefixed elements too.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            // A null encoding makes the parser detect the encoding from the XML declaration
            // itself.
            xpp.setInput(is, null);

            int eventType = xpp.getEventType();
            String tag;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                // getName is null for TEXT events; tag is only dereferenced in the START_TAG and
                // END_TAG branches, where it always has a value.
                tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        // A headline start opens a fresh item; every field end tag up to the
                        // matching headline end writes into it.
                        if (tag.equalsIgnoreCase("headline")) {
                            news2 = new News2();

                        }
                        if (tag.equalsIgnoreCase("news-entity")) {
                            // The id is taken from the first attribute in document order, whatever
                            // its name.
                            news2.setId(xpp.getAttributeValue(0));
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Holds the latest TEXT event of any parse call. Every END_TAG branch
                        // reads it, so a field takes the text last seen before its closing tag;
                        // each START_TAG empties it, so an element with no text of its own gets "".
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Kept outside the else-if chain so the page count is stored independently
                        // of any item field.
                        if (tag.equalsIgnoreCase("num-pages")) {
                            countPages = text;
                        }
                        // Each end tag matches at most one branch; tags not listed here, such as
                        // the end of news-entity, are ignored.
                        if (tag.equalsIgnoreCase("title")) {
                            news2.setTitle(text);
                        } else if (tag.equalsIgnoreCase("description")) {
                            news2.setDescription(text);
                        } else if (tag.equalsIgnoreCase("cat-id")) {
                            news2.setCatID(text);
                        } else if (tag.equalsIgnoreCase("picture-url")) {
                            news2.setUrlImage(text);
                        } else if (tag.equalsIgnoreCase("news-source")) {
                            news2.setSource(text);
                        } else if (tag.equalsIgnoreCase("date-string")) {
                            news2.setDateString(text);
                        } else if (tag.equalsIgnoreCase("date-number")) {
                            news2.setDateNumber(text);
                        } else if (tag.equalsIgnoreCase("num-total-results")) {
                            totalResult = text;
                        } else if (tag.equalsIgnoreCase("original-url")) {
                            news2.setUrlMainNews(text);
                        } else if (tag.equalsIgnoreCase("headline")) {
                            // The item is added only at its closing tag, after all its child
                            // fields have been written; a headline that never closes is not added.
                            news.add(news2);
                        }
                        break;
                    default:
                        break;
                }
                // Whitespace between elements also arrives as TEXT events, so a field reads only
                // the text that comes directly before its own end tag.
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // On a malformed document or read failure, the error is reported and the items
            // collected so far are returned. The trailing "*" marks I/O errors apart from parser
            // errors.
            FirebaseCrash.log(logTag + ":parse");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parse", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(logTag + ":parse*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parse*", "" + e);
            FirebaseCrash.report(e);
        }
        // Never null: the list is empty or partial when the feed has no headlines or parsing
        // stopped on an error.
        return news;
    }

    /**
     * Same walk as parse for a feed using total-page-number, category-id and result-number, where
     * title and description are written only once a news-entity start tag has been seen in this
     * call.
     */
    public ArrayList<News2> parse2(InputStream is) {
        ArrayList<News2> news = new ArrayList<>();
        News2 news2 = null;
        // Stays "" until the first news-entity start tag and is never cleared afterwards, so a
        // title before that point is skipped while every later one is written.
        String entity = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, null);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (tag.equalsIgnoreCase("headline")) {
                            news2 = new News2();
                        }
                        if (tag.equalsIgnoreCase("news-entity")) {
                            news2.setId(xpp.getAttributeValue(0));
                            entity = tag;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // Outside the else-if chain, like num-pages in parse, so the page count is
                        // stored regardless of the item branches.
                        if (tag.equalsIgnoreCase("total-page-number")) {
                            countPages = text;
                        }
                        if (tag.equalsIgnoreCase("title") && entity.equalsIgnoreCase("news-entity")) {
                            news2.setTitle(text);
                        } else if (tag.equalsIgnoreCase("description") && entity.equalsIgnoreCase("news-entity")) {
                            news2.setDescription(text);
                        } else if (tag.equalsIgnoreCase("category-id")) {
                            news2.setCatID(text);
                        } else if (tag.equalsIgnoreCase("picture-url")) {
                            news2.setUrlImage(text);
                        } else if (tag.equalsIgnoreCase("news-source")) {
                            news2.setSource(text);
                        } else if (tag.equalsIgnoreCase("date-string")) {
                            news2.setDateString(text);
                        } else if (tag.equalsIgnoreCase("date-number")) {
                            news2.setDateNumber(text);
                        } else if (tag.equalsIgnoreCase("result-number")) {
                            // result-number feeds the same totalResult field that parse fills from
                            // num-total-results.
                            totalResult = text;
                        } else if (tag.equalsIgnoreCase("original-url")) {
                            news2.setUrlMainNews(text);
                        } else if (tag.equalsIgnoreCase("headline")) {
                            news.add(news2);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            FirebaseCrash.log(logTag + ":parse");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parse", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(logTag + ":parse*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parse*", "" + e);
            FirebaseCrash.report(e);
        }
        return news;
    }

    /**
     * Builds one Catagorize per news-category element, filling cat-id, cat-name and cat-folder
     * from the child end tags and appending the entry when news-category closes.
     */
    public List<Catagorize> parseCatagorize(InputStream is) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, null);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        // If the feed has no all-catagorize element, the method returns whatever
                        // categories held before, which is null on the first call.
                        if (tag.equalsIgnoreCase("all-catagorize")) {
                            categories = new ArrayList<>();

                        } else if (tag.equalsIgnoreCase("news-category")) {
                            // currentCategory is a field, so the last entry built stays reachable
                            // on the instance after the call.
                            currentCategory = new Catagorize();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        if (tag.equalsIgnoreCase("cat-id")) {
                            currentCategory.setCat_id(text);
                        } else if (tag.equalsIgnoreCase("cat-name")) {
                            currentCategory.setCat_name(text);
                        } else if (tag.equalsIgnoreCase("cat-folder")) {
                            currentCategory.setCat_folder(text);
                        } else if (tag.equalsIgnoreCase("news-category")) {
                            categories.add(currentCategory);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            FirebaseCrash.log(logTag + ":parseCatagorize");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseCatagorize", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(logTag + ":parseCatagorize*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseCatagorize*", "" + e);
            FirebaseCrash.report(e);
        }
        // The returned list is the same object the instance keeps in categories.
        return categories;
    }

    /**
     * Reads a most-viewed feed into News2 items without an id or paging values, building each
     * item's main link from its url element.
     */
    public ArrayList<News2> parseMostViewNews(InputStream is) {
        ArrayList<News2> news = new ArrayList<>();
        News2 news2 = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, null);

            int eventType = xpp.getEventType();
            String tag;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (tag.equalsIgnoreCase("headline")) {
                            news2 = new News2();

                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("title")) {
                            news2.setTitle(text);
                        } else if (tag.equalsIgnoreCase("description")) {
                            news2.setDescription(text);
                        } else if (tag.equalsIgnoreCase("picture-url")) {
                            news2.setUrlImage(text);
                        } else if (tag.equalsIgnoreCase("news-source")) {
                            news2.setSource(text);
                        } else if (tag.equalsIgnoreCase("date-number")) {
                            news2.setDateNumber(text);
                        } else if (tag.equalsIgnoreCase("date-string")) {
                            news2.setDateString(text);
                        } else if (tag.equalsIgnoreCase("cat-id")) {
                            news2.setCatID(text);
                        } else if (tag.equalsIgnoreCase("url")) {
                            // The url text is appended to a fixed post address prefix, so a url of
                            // "123" yields that prefix followed by "123".
                            news2.setUrlMainNews("http://news.example/khabar/showpost?pid=" + text);
                        } else if (tag.equalsIgnoreCase("headline")) {
                            news.add(news2);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // Unlike the other methods, errors here are only printed to the stack trace and not
            // sent to Firebase Crash; the partial list is still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return news;
    }

    /**
     * Reads a home feed where one item is kept per main-news element, with the category id taken
     * from the headline's second attribute and the page numbers stored in currentPage and
     * totalPage.
     */
    public ArrayList<News2> parseNewsHome(InputStream is) {
        ArrayList<News2> news = new ArrayList<>();
        News2 news2 = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, null);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (tag.equalsIgnoreCase("headline")) {
                            news2 = new News2();
                            try {
                                // Index 1 is the second attribute; when a headline has fewer
                                // attributes the read throws, which is reported here, and the item
                                // is still built but keeps no category id.
                                news2.setCatID(xpp.getAttributeValue(1));
                            } catch (Exception e) {
                                FirebaseCrash.log(logTag + ":parseNewsHome");
                                FirebaseCrash.logcat(Log.ERROR, logTag + ":parseNewsHome", "" + e);
                                FirebaseCrash.report(e);
                            }
                        } else if (tag.equalsIgnoreCase("main-news")) {
                            // Parent is a field, so its value also carries over from an earlier
                            // home-parse call until a new main-news or related-news start tag
                            // appears.
                            Parent = tag;
                        } else if (tag.equalsIgnoreCase("related-news")) {
                            Parent = tag;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("title")) {
                            // Titles, sources and urls under related-news are dropped;
                            // description, picture-url and the date tags are written whatever
                            // Parent holds.
                            if (Parent.equalsIgnoreCase("main-news")) {
                                news2.setTitle(text);
                            }
                        } else if (tag.equalsIgnoreCase("description")) {
                            news2.setDescription(text);
                        } else if (tag.equalsIgnoreCase("picture-url")) {
                            news2.setUrlImage(text);
                        } else if (tag.equalsIgnoreCase("news-source")) {
                            if (Parent.equalsIgnoreCase("main-news")) {
                                news2.setSource(text);
                            }
                        } else if (tag.equalsIgnoreCase("date-number")) {
                            news2.setDateNumber(text);
                        } else if (tag.equalsIgnoreCase("date-string")) {
                            news2.setDateString(text);
                        } else if (tag.equalsIgnoreCase("url")) {
                            if (Parent.equalsIgnoreCase("main-news")) {
                                news2.setUrlMainNews("http://news.example/khabar/showpost?pid=" + text);
                            }
                        } else if (tag.equalsIgnoreCase("current-page")) {
                            // Read back through returnCurrentPage.
                            currentPage = text;

                        } else if (tag.equalsIgnoreCase("main-news")) {
                            // Restoring Parent to main-news lets title, source and url be written
                            // again until the next related-news start tag.
                            Parent = tag;
                            // Adds the item opened by the most recent headline start, so a
                            // headline under related-news is added only if it is the last one
                            // opened before main-news closes.
                            news.add(news2);
                        }else if (tag.equalsIgnoreCase("num-pages")) {
                            // Read back through returnTotalPage.
                            totalPage = text;

                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            // parseNewsHome2 logs under these same labels, "**" for parser errors and "***" for
            // read errors.
            FirebaseCrash.log(logTag + ":parseNewsHome**");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseNewsHome**", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(logTag + ":parseNewsHome***");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseNewsHome***", "" + e);
            FirebaseCrash.report(e);
        }
        return news;
    }

    /**
     * Same walk as parseNewsHome for a feed that carries the category id in a category-id element
     * instead of a headline attribute and names its page tags page-number and total-page-number.
     */
    public ArrayList<News2> parseNewsHome2(InputStream is) {
        ArrayList<News2> news = new ArrayList<>();
        News2 news2 = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(is, null);

            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {

                String tag = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (tag.equalsIgnoreCase("headline")) {
                            news2 = new News2();
                        } else if (tag.equalsIgnoreCase("main-news")) {
                            Parent = tag;
                        } else if (tag.equalsIgnoreCase("related-news")) {
                            Parent = tag;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tag.equalsIgnoreCase("title")) {
                            if (Parent.equalsIgnoreCase("main-news")) {
                                news2.setTitle(text);
                            }
                        } else if (tag.equalsIgnoreCase("description")) {
                            news2.setDescription(text);
                        } else if (tag.equalsIgnoreCase("picture-url")) {
                            news2.setUrlImage(text);
                        } else if (tag.equalsIgnoreCase("category-id")) {
                            news2.setCatID(text);
                        } else if (tag.equalsIgnoreCase("news-source")) {
                            if (Parent.equalsIgnoreCase("main-news")) {
                                news2.setSource(text);
                            }
                        } else if (tag.equalsIgnoreCase("date-number")) {
                            news2.setDateNumber(text);
                        } else if (tag.equalsIgnoreCase("date-string")) {
                            news2.setDateString(text);
                        } else if (tag.equalsIgnoreCase("url")) {
                            if (Parent.equalsIgnoreCase("main-news")) {
                                news2.setUrlMainNews("http://news.example/khabar/showpost?pid=" + text);
                            }
                        } else if (tag.equalsIgnoreCase("page-number")) {
                            // Stored in the same field as current-page in parseNewsHome, so
                            // returnCurrentPage serves both formats.
                            currentPage = text;

                        } else if (tag.equalsIgnoreCase("main-news")) {
                            Parent = tag;
                            news.add(news2);
                        } else if (tag.equalsIgnoreCase("total-page-number")) {
                            totalPage = text;

                        }

                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            FirebaseCrash.log(logTag + ":parseNewsHome**");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseNewsHome**", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(logTag + ":parseNewsHome***");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseNewsHome***", "" + e);
            FirebaseCrash.report(e);
        }
        return news;
    }

    /**
     * Collects the text of every tag element under hot-tags into a list of strings, in document
     * order.
     */
    public List<String> parseTags(InputStream inputStream) {
        List<String> tags = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput(inputStream, null);

            int eventType = xpp.getEventType();
            String tg;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                tg = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (tg.equalsIgnoreCase("hot-tags")) {
                            // A second hot-tags element would replace the list and drop the tags
                            // collected before it.
                            tags = new ArrayList<>();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if (tg.equalsIgnoreCase("tag")) {
                            // An empty tag element adds "", since the start tag emptied text and
                            // no TEXT event followed.
                            tags.add(text);
                        }
                        break;
                    default:
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            FirebaseCrash.log(logTag + ":parseTags");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseTags", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(logTag + ":parseTags*");
            FirebaseCrash.logcat(Log.ERROR, logTag + ":parseTags*", "" + e);
            FirebaseCrash.report(e);
        }

        // Null when the feed has no hot-tags element or an error came before it.
        return tags;
    }

    /**
     * Returns the page number from the last home-parse call that found one, or null if none has.
     */
    public String returnCurrentPage() {
        return currentPage;
    }

    /**
     * Set from num-pages in parseNewsHome or total-page-number in parseNewsHome2; null until
     * either has seen that tag.
     */
    public String returnTotalPage() {
    return  totalPage;
    }
}
