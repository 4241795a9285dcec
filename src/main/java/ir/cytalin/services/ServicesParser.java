/*
 * Turns one XML response into a ServicesList by walking it with an XmlPullParser and routing each
 * element to a builder for search results, price rows, news items, weather days, a single Pray or
 * a dictionary meaning. A container start tag sets parent. Later end tags inside that container
 * write the most recent text into the object being built, and a closing item tag such as result,
 * item, sub-news or day appends that object to its list and starts a new one. After the pull pass,
 * Jsoup parses the same string again to read the corrected query. All collected data lives in
 * instance fields, so a second parse on the same instance adds to the lists of the first.
 */
package ir.cytalin.services;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import ir.cytalin.web.Search2;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServicesParser {

    /**
     * These are the objects under construction. Each is replaced with a fresh instance right after
     * it is added to its list, so the following end tags write into the next item.
     */
    private Search2 search;
    List<Search2> searchList = new ArrayList<>();
    private SubNews news;
    List<Price> priceList = new ArrayList<>();
    private Price price;
    List<SubNews> newsList = new ArrayList<>();
    /**
     * Marks that the current news item already has a title. Later title end tags are ignored until
     * a sub-news or a closing news-result adds the item and clears this flag.
     */
    private boolean hasTitle = false;
    /**
     * Created up front and filled in place, so the result never holds a null pray, even when no
     * pray-service block appears.
     */
    private Pray pray = new Pray();
    private List<Weather> weatherList = new ArrayList<>();
    private Weather weather;
    /**
     * Switched off by the tolo-aftab end tag and never set back to true, not even by a later parse
     * call on this instance.
     */
    private boolean first = true;
    /**
     * Stays null unless a firstMean tag closes inside dictionary; ServicesList then receives null.
     */
    private String translate;

    /**
     * Name of the last container start tag seen. It is never reset on end tags, so it stays in
     * force until another container opens.
     */
    private String parent = "";
    private String text;
    String tag = "ServicesParser";

    /**
     * Always returns a ServicesList. On a pull-parser or read error, the lists hold whatever was
     * added before the failure.
     */
    public ServicesList parse(String xml) {
        XmlPullParserFactory pullParserFactory;
        // Local, so it resets on every call. It becomes "data" once a data start tag is seen, and
        // it must be set before any price child tag is recorded.
        String dataTag = "";

        Log.e("xml", xml + "?");

        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name without any prefix,
            // which is the form the tag comparisons below match.
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            // <br> has no closing tag, and a pull parser rejects such input as not well-formed, so
            // each one becomes a space before parsing.
            if (xml.contains("<br>"))
                xml = xml.replace("<br>", " ");
            // The declaration is swapped for a space; both the pull parser and the Jsoup pass
            // below read the modified string.
            if (xml.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
                xml = xml.replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", " ");
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // An empty element has no text event, so its end tag reads this "".
                        text = "";

                        // The container checks ignore case, but parent keeps the name as written
                        // and the END_TAG branches compare it case-sensitively. Child tags are
                        // therefore routed only under lowercase container names.
                        if (name.equalsIgnoreCase("web-search")) {
                            search = new Search2();
                            parent = name;
                        }

                        else if (name.equalsIgnoreCase("price-services")) {
                            // A fresh Price is made here and again at the data start tag, so a
                            // data block always begins with an empty row.
                            price = new Price();
                            parent = name;
                        }

                        else if (name.equalsIgnoreCase("data")) {
                            price = new Price();
                            dataTag = name;
                        }

                        else if (name.equalsIgnoreCase("news-result")) {
                            news = new SubNews();
                            parent = name;
                        }

                        else if (name.equalsIgnoreCase("weather-service")) {
                            weather = new Weather();
                            parent = name;
                        }

                        else if (name.equalsIgnoreCase("pray-service")) {
                            // No object is created here, because the single pray field is filled
                            // in place.
                            parent = name;
                        }

                        else if (name.equalsIgnoreCase("dictionary")) {
                            parent = name;
                        }

                        break;

                    case XmlPullParser.TEXT:

                        // Keeps only the latest TEXT event, which the next end tag takes as its
                        // value.
                        text = parser.getText();
                        break;

                    // Each end tag is matched only within the current parent, so the same name,
                    // such as city-name, means different things under weather-service and under
                    // pray-service.
                    case XmlPullParser.END_TAG:

                        if (parent.equals("web-search")) {

                            if (name.equalsIgnoreCase("result")) {
                                // The object is added first and then replaced, so the closing
                                // result tag ends one entry and the fields of a later result go
                                // into the new object.
                                searchList.add(search);
                                search = new Search2();
                            }

                            else if (name.equalsIgnoreCase("result-title")) {
                                search.setResult_title(text);
                            }

                            else if (name.equalsIgnoreCase("result-snippet")) {
                                search.setResult_snippet(text);
                            }

                            else if (name.equalsIgnoreCase("result-view-url")) {
                                search.setResult_view_url(text);
                            }

                            else if (name.equalsIgnoreCase("hejri-crawldate")) {
                                search.setHejriCrawlDate(text);
                            }

                            else if (name.equalsIgnoreCase("DiffDaysFromCrawl")) {
                                search.setDiffFromCrawl(text);
                            }

                            else if (name.equalsIgnoreCase("result-type")) {
                                search.setResult_type(text);
                            }

                            else if (name.equalsIgnoreCase("result-url")) {
                                search.setResult_url(text);
                            }

                            else if (name.equalsIgnoreCase("half-price")) {
                                search.setHalf_price(text);
                            }

                        }

                        else if (parent.equals("price-services") && dataTag.equals("data")) {

                            // Example: <item><name>A</name><price>10</price></item> inside a data
                            // block sets item "A" and price "10", and the closing item tag adds
                            // that row and starts an empty one.
                            if (name.equalsIgnoreCase("item")) {
                                priceList.add(price);
                                price = new Price();
                            }

                            else if (name.equalsIgnoreCase("name")) {
                                price.setItem(text);
                            }

                            else if (name.equalsIgnoreCase("price")) {
                                price.setPrice(text);
                            }

                            else if (name.equalsIgnoreCase("change")) {
                                price.setChange(text);
                            }

                            else if (name.equalsIgnoreCase("min")) {
                                price.setMin(text);
                            }

                            else if (name.equalsIgnoreCase("max")) {
                                price.setMax(text);
                            }

                            else if (name.equalsIgnoreCase("yesterday")) {
                                price.setYesterday(text);
                            }

                        }

                        else if (parent.equals("news-result")) {

                            // The closing news-result also adds what was filled since the last
                            // sub-news, when that item has a title.
                            if (name.equalsIgnoreCase("sub-news") || (name.equalsIgnoreCase("news-result") && hasTitle)) {
                                // For <title>A</title><sub-news/><title>B</title></news-result>,
                                // the sub-news end adds item A, the title B end fills a new item,
                                // and the closing news-result adds B because hasTitle is true.
                                // With no title after the last sub-news, that trailing item is not
                                // added.
                                newsList.add(news);
                                news = new SubNews();
                                hasTitle = false;
                            }

                            else if (name.equalsIgnoreCase("url")) {
                                news.setUrl(text);
                            }

                            else if (name.equalsIgnoreCase("title")) {
                                // Only the first title end tag per item is kept, so repeated or
                                // nested titles do not overwrite it.
                                if (!hasTitle) {
                                    news.setTitle(text);
                                    hasTitle = true;
                                }
                            }

                            else if (name.equalsIgnoreCase("src")) {
                                news.setSrc(text);
                            }

                            else if (name.equalsIgnoreCase("time")) {
                                news.setTime(text);
                            }

                            else if (name.equalsIgnoreCase("image-url")) {
                                news.setImage(text);
                            }

                            else if (name.equalsIgnoreCase("desc")) {
                                news.setDesc(text);
                            }

                        }

                        else if (parent.equals("weather-service")) {

                            // A closing day tag appends the current Weather and starts a new one.
                            // Tags that close after the last day go into an object that is never
                            // added.
                            if (name.equalsIgnoreCase("day")) {
                                weatherList.add(weather);
                                weather = new Weather();
                            }
                            else if (name.equalsIgnoreCase("day-name")) {
                                weather.setDay(text);
                            }
                            else if (name.equalsIgnoreCase("temp")) {
                                weather.setTemp(text);
                            }
                            else if (name.equalsIgnoreCase("day-symbol")) {
                                weather.setSymbol(text);
                            }
                            else if (name.equalsIgnoreCase("precipitation")) {
                                weather.setBaresh(text);
                            }
                            else if (name.equalsIgnoreCase("wind-speed-name")) {
                                weather.setCondition(text);
                            }
                            else if (name.equalsIgnoreCase("min-temp")) {
                                weather.setMin(text);
                            }
                            else if (name.equalsIgnoreCase("max-temp")) {
                                weather.setMax(text);
                            }
                            else if (name.equalsIgnoreCase("wind-speed")) {
                                weather.setWind(text);
                            }
                            else if (name.equalsIgnoreCase("city-name")) {
                                weather.setCity(text);
                            }
                            else if (name.equalsIgnoreCase("pollution")) {
                                weather.setPollution(text);
                            }
                        }

                        else if (parent.equals("pray-service")) {

                            // Once tolo-aftab has closed, no later pray-service tag changes pray.
                            // If tolo-aftab never appears, a repeated tag overwrites the earlier
                            // value.
                            if (first) {
                                if (name.equalsIgnoreCase("city-name")) {
                                    pray.setCity(text);
                                }
                                else if (name.equalsIgnoreCase("date")) {
                                    pray.setDate(text);
                                }
                                else if (name.equalsIgnoreCase("near")) {
                                    pray.setNear(text);
                                }
                                else if (name.equalsIgnoreCase("aasr")) {
                                    pray.setAssr(text);
                                }
                                else if (name.equalsIgnoreCase("azane-maghreb")) {
                                    pray.setMaghreb(text);
                                }
                                else if (name.equalsIgnoreCase("azane-sobh")) {
                                    pray.setSobh(text);
                                }
                                else if (name.equalsIgnoreCase("azane-zohr")) {
                                    pray.setZohr(text);
                                }
                                else if (name.equalsIgnoreCase("eshae")) {
                                    pray.setEsha(text);
                                }
                                else if (name.equalsIgnoreCase("ghorob-aftab")) {
                                    pray.setGhoroob(text);
                                }
                                else if (name.equalsIgnoreCase("nime-shab-sharie")) {
                                    pray.setNimeshab(text);
                                }
                                else if (name.equalsIgnoreCase("tolo-aftab")) {
                                    pray.setTolo(text);
                                    // Tags that close after tolo-aftab, even within the same
                                    // block, are dropped from here on.
                                    first = false;
                                }
                            }
                        }

                        else if (parent.equals("dictionary")) {
                            if (name.equalsIgnoreCase("firstMean")) {
                                // Each firstMean end overwrites translate, so when there are
                                // several, the last one is returned.
                                translate = text;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException xmlE) {
            // Records a marker and the exception text with FirebaseCrash and reports the
            // exception. Execution then continues and builds the result from what was collected.
            FirebaseCrash.log(tag + ":parse");
            FirebaseCrash.logcat(Log.ERROR, tag+":parse", xmlE+"");
            FirebaseCrash.report(xmlE);
        }
        catch (IOException e) {
            FirebaseCrash.log(tag + ":parse");
            FirebaseCrash.logcat(Log.ERROR, tag+":parse", e+"");
            FirebaseCrash.report(e);
        }
        ServicesList list = new ServicesList();
        list.setSearchList(searchList);
        // Jsoup parses the same string with a tolerant HTML parser, so the corrected query is
        // still found after the pull pass has stopped early.
        Document doc = Jsoup.parse(xml);
        Elements elements = doc.select("qp-results");
        // html() joins the inner markup of every matching corrected element, and text() gives
        // their combined plain text. When none exists, both return empty strings, not null.
        list.setSuggestion(elements.select("corrected").html());
        list.setCorrected(elements.select("corrected").text());
        list.setTranslate(translate);
        list.setPriceList(priceList);
        list.setNewsList(newsList);
        // Never null here; its fields stay "" for any tag that never appeared.
        list.setPray(pray);
        list.setWeatherList(weatherList);

        return list;
    }
}
