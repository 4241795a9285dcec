/*
 * Turns XML streams into model objects with a pull parser that walks events one at a time. Start
 * tags create the current item, text events store their content in the shared text field, and end
 * tags copy that text into the item of the active section. parseHomePage fills one Home from
 * several service sections, and parseOstan builds a list of Place objects from item elements. Both
 * methods catch their errors, report them through FirebaseCrash and return what was built up to
 * that point instead of throwing.
 */
package ir.cytalin.web;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLPullParserMain {
    /**
     * Holds the text of the latest TEXT event, including whitespace between tags. It is shared by
     * both methods and emptied when a new element starts, so an empty element reads "".
     */
    private String text;
    /**
     * Prefix for FirebaseCrash messages. Each catch block appends the method name, and a trailing
     * "*" marks the I/O branch, which in parseHomePage also handles number errors.
     */
    private String TAG = "XMLPullParserMain";

    /**
     * Returns a Home with whichever of time, weather, event dates, server messages, prayer times
     * and prices the stream supplies. The local tag holds the name of the latest section start tag
     * and picks which end-tag branch applies. It changes only at section starts, so later elements
     * are read against the last section seen. Each section's list is handed to home when its
     * closing tag is reached, except server messages, which are handed over after every message.
     */
    public Home parseHomePage(InputStream in) {
        // Per message: only the first <title> inside each server-messege section is kept.
        boolean isTitle = true;
        // Current item for each section. Each one is created at its start tag, filled by the end
        // tags of its children, and added to a list at its own end tag.
        Home.Price itemPrice = null;
        Home.ServerMessage itemServerMessage = null;
        Home.Event itemEvent = null;
        String tag = "";
        List<Home.Price> listPrice = new ArrayList<>();
        List<Home.Weather> listWeather = new ArrayList<>();
        List<Home.Event> listEvent = new ArrayList<>();
        List<String> listTime = new ArrayList<>();
        List<Home.ServerMessage> listSm = new ArrayList<>();
        List<Home.Pray> listPray = new ArrayList<>();
        Home home = new Home();
        Home.Time time = null;
        Home.Weather Weather = null;
        Home.Pray itemPray = null;
        // These counters map the first to fourth symbol, max-temp, min-temp and day-name end tags
        // to today, tomorrow and the two following days. They start at zero once per call and are
        // not reset by a day element, so counting runs across the whole document. A fifth
        // occurrence of any of these names matches no branch and is dropped.
        int flagSymbol = 0;
        int flagMaxTemp = 0;
        int flagMinTemp = 0;
        int fladDayName = 0;
        try {
            // A fresh namespace-aware parser is built on each call. Passing null as the encoding
            // to setInput lets the parser detect the encoding from the stream itself.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in, null);
            int eventType = xpp.getEventType();
            // Each pass handles the current event and then next() advances. Whitespace between
            // tags also arrives as a TEXT event.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        text = "";
                        // Section start tags set tag. Only time-service and server-messege create
                        // an object here. Weather days, events, prayers and prices create theirs
                        // at child tags, which match only while tag already names their section.
                        if (name.equals("time-service")) {
                            time = new Home.Time();
                            tag = name;
                        } else if (name.equals("weather-service")) {
                            tag = name;
                        } else if (name.equals("event-service")) {
                            tag = name;
                        } else if (name.equals("server-messege")) {
                            itemServerMessage = new Home.ServerMessage();
                            isTitle = true;
                            tag = name;
                        } else if (name.equals("day") && tag.equals("weather-service")) {
                            Weather = new Home.Weather();
                        } else if (name.equals("item") && tag.equals("event-service")) {
                            itemEvent = new Home.Event();
                        } else if (name.equalsIgnoreCase("pray-service")) {
                            tag = name;
                        } else if (name.equalsIgnoreCase("multimedia-box")) {
                            tag = name;
                        } else if (tag.equals("pray-service") && name.equalsIgnoreCase("pray")) {
                            itemPray = new Home.Pray();
                        } else if (name.equalsIgnoreCase("price-service")) {
                            tag = name;
                        } else if (tag.equals("price-service") && name.equalsIgnoreCase("item")) {
                            itemPrice = new Home.Price();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // Each time child tag maps to one setter. The Home.Time reaches home only
                        // when time-service closes, so if parsing stops before that, home has no
                        // time.
                        if (tag.equalsIgnoreCase("time-service")) {//Read the time tag
                            if (name.equalsIgnoreCase("day-of-week")) {
                                time.setDayOfWeek(text);
                            } else if (name.equalsIgnoreCase("day")) {
                                time.setDat(text);
                            } else if (name.equalsIgnoreCase("month-number")) {
                                time.setMonthNumber(text);
                            } else if (name.equalsIgnoreCase("month-name")) {
                                time.setMonthName(text);
                            } else if (name.equalsIgnoreCase("year")) {
                                time.setYear(text);
                            } else if (name.equalsIgnoreCase("time-service")) {
                                home.setTime(time);
                            }
                        }
                        // Weather children are compared case-sensitively, except day and
                        // weather-service. For example, the third max-temp end tag in the document
                        // finds flagMaxTemp at 2, goes to setMaxTempOneTomorrow, and raises the
                        // counter to 3.
                        if (tag.equalsIgnoreCase("weather-service")) {//Read the weather tag
                            if (name.equals("city-name")) {
                                Weather.setCityName(text);
                            } else if (name.equals("wind-speed-name")) {
                                Weather.setWindSpeedName(text);
                            } else if (name.equals("symbol") && flagSymbol == 0) {
                                Weather.setIconWeahterToday(text);
                                flagSymbol++;
                            } else if (name.equals("symbol") && flagSymbol == 1) {
                                Weather.setIconWeahterTomorrow(text);
                                flagSymbol++;
                            } else if (name.equals("symbol") && flagSymbol == 2) {
                                Weather.setIconWeahterOneTomorrow(text);
                                flagSymbol++;
                            } else if (name.equals("symbol") && flagSymbol == 3) {
                                Weather.setIconWeahterTowTomorrow(text);
                                flagSymbol++;
                            } else if (name.equals("temp")) {
                                Weather.setCurrentTemp(text);
                            } else if (name.equals("max-temp") && flagMaxTemp == 0) {
                                Weather.setMaxTempToday(text);
                                flagMaxTemp++;
                            } else if (name.equals("max-temp") && flagMaxTemp == 1) {
                                Weather.setMaxTempTomorrow(text);
                                flagMaxTemp++;
                            } else if (name.equals("max-temp") && flagMaxTemp == 2) {
                                Weather.setMaxTempOneTomorrow(text);
                                flagMaxTemp++;
                            } else if (name.equals("max-temp") && flagMaxTemp == 3) {
                                Weather.setMaxTempTowTomorrow(text);
                                flagMaxTemp++;
                            } else if (name.equals("min-temp") && flagMinTemp == 0) {
                                Weather.setMinTempToday(text);
                                flagMinTemp++;
                            } else if (name.equals("min-temp") && flagMinTemp == 1) {
                                Weather.setMinTempTomorrow(text);
                                flagMinTemp++;
                            } else if (name.equals("min-temp") && flagMinTemp == 2) {
                                Weather.setMinTempOneTomorrow(text);
                                flagMinTemp++;
                            } else if (name.equals("min-temp") && flagMinTemp == 3) {
                                Weather.setMinTempTowTomorrow(text);
                                flagMinTemp++;
                            } else if (name.equals("day-name") && fladDayName == 0) {
                                Weather.setToday(text);
                                fladDayName++;
                            } else if (name.equals("day-name") && fladDayName == 1) {
                                Weather.setTomorrow(text);
                                fladDayName++;
                            } else if (name.equals("day-name") && fladDayName == 2) {
                                Weather.setOneDayAfterTomorrow(text);
                                fladDayName++;
                            } else if (name.equals("day-name") && fladDayName == 3) {
                                Weather.setTowDayAfterTomorrow(text);
                                fladDayName++;
                            } else if (name.equalsIgnoreCase("day")) {
                                listWeather.add(Weather);
                            } else if (name.equalsIgnoreCase("weather-service")) {
                                home.setItemNextDays(listWeather);
                            }
                        }
                        if (tag.equalsIgnoreCase("event-service")) {//Read the event tag
                            // Only date text is kept from events. Each date end tag appends to
                            // listTime, which home receives when event-service closes.
                            if (name.equals("date")) {
                                listTime.add(text);
                            } else if (name.equalsIgnoreCase("event-service")) {
                                home.setListTime(listTime);
                            }
                        }
                        if (tag.equalsIgnoreCase("server-messege")) {//Read the server-messege tag
                            if (name.equalsIgnoreCase("active")) {
                                // Integer.parseInt throws NumberFormatException on empty or
                                // non-numeric text. That exception ends the parse, and home keeps
                                // the sections closed before it.
                                itemServerMessage.setActive(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase("version")) {
                                itemServerMessage.setVersion(Integer.parseInt(text));
                            } else if (name.equalsIgnoreCase("url")) {
                                itemServerMessage.setUrl(text);
                            } else if (name.equalsIgnoreCase("title") && isTitle) {
                                isTitle = false;
                                itemServerMessage.setTitle(text);
                            } else if (name.equalsIgnoreCase("content")) {
                                itemServerMessage.setContent(text);
                            } else if (name.equalsIgnoreCase("link")) {
                                itemServerMessage.setLink(text);
                            } else if (name.equalsIgnoreCase("statusAlarm")) {
                                itemServerMessage.setStatusAlarm(text);
                            } else if (name.equalsIgnoreCase("titleAlarm")) {
                                itemServerMessage.setTitleAlarm(text);
                            } else if (name.equalsIgnoreCase("descriptionAlarm")) {
                                itemServerMessage.setDescriptionAlarm(text);
                            } else if (name.equalsIgnoreCase("linkAlarm")) {
                                itemServerMessage.setLinkAlarm(text);
                            } else if (name.equalsIgnoreCase("idAlarm")) {
                                itemServerMessage.setIdAlarm(text);
                            } else if (name.equalsIgnoreCase("isDownloadAlarm")) {
                                itemServerMessage.setIsDownloadAlarm(text);
                            } else if (name.equalsIgnoreCase("server-messege")) {
                                // The list goes to home after every message, not once at section
                                // end, so messages closed before a later error still reach home.
                                listSm.add(itemServerMessage);
                                home.setServerMesList(listSm);
                            }
                        }
                        // A prayer gets its name and value from child tags and joins the list when
                        // pray closes. home receives the list at pray-service end.
                        if (tag.equalsIgnoreCase("pray-service")) {//Read the pray tag
                            if (name.equalsIgnoreCase("name")) {
                                itemPray.setName(text);
                            } else if (name.equalsIgnoreCase("value")) {
                                itemPray.setValue(text);
                            } else if (name.equalsIgnoreCase("pray")) {
                                listPray.add(itemPray);
                            } else if (name.equalsIgnoreCase("pray-service")) {
                                home.setPrayList(listPray);
                            }
                        }
                        if (tag != null && tag.equalsIgnoreCase("price-service")) {//Read the price-service tag
                            // Price children match case-sensitively. Closing item adds the current
                            // Price, and closing price-service hands the whole list to home.
                            if (name.equals("query")) {
                                itemPrice.setQuery(text);
                            } else if (name.equals("itemName")) {
                                itemPrice.setItemName(text);
                            } else if (name.equals("price")) {
                                itemPrice.setPrice(text);
                            } else if (name.equals("change")) {
                                itemPrice.setChange(text);
                            } else if (name.equals("percent")) {
                                itemPrice.setPercent(text);
                            } else if (name.equals("item")) {
                                listPrice.add(itemPrice);
                            } else if (name.equals("price-service")) {
                                home.setPriceList(listPrice);
                            }
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            FirebaseCrash.log(TAG + ":parseHomePage");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":parseHomePage", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException | NumberFormatException e) {
            FirebaseCrash.log(TAG + ":parseHomePage*");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":parseHomePage*", "" + e);
            FirebaseCrash.report(e);
        }
        // Always returns the Home created at the start, never null. Sections not closed before an
        // exception stay unset.
        return home;
    }

    /**
     * Builds a list of places. Each item start creates a Place, name and id end tags fill the
     * current one, and the item end appends it. name and id are matched case-insensitively at any
     * depth. Returns the list built so far, which is empty if no item closes before the end or
     * before an error.
     */
    public List<Place> parseOstan(InputStream in) {
        Place itemPlace = null;
        List<Place> listPlace = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(in, null);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        text = "";
                        if (name.equalsIgnoreCase("item")) {
                            itemPlace = new Place();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("name")) {
                            itemPlace.setName(text);
                        } else if (name.equalsIgnoreCase("id")) {
                            itemPlace.setId(text);
                        } else if (name.equalsIgnoreCase("item")) {
                            // Each Place is added once, at its item end. The next item start
                            // creates a new object, so entries already in the list are not
                            // overwritten.
                            listPlace.add(itemPlace);
                        }
                        break;
                }
                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
            FirebaseCrash.log(TAG + ":parseOstan");
            FirebaseCrash.logcat(Log.ERROR, TAG + ":parseOstan", "" + e);
            FirebaseCrash.report(e);
        } catch (IOException e) {
            FirebaseCrash.log(TAG + ":parseOstan*");
            FirebaseCrash.logcat(Log.ERROR, TAG + "parseOstan*", "" + e);
            FirebaseCrash.report(e);
        }
        return listPlace;
    }
}
