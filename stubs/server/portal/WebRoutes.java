// Part of the stand-in portal server (see PortalServer): the routes of the app's web area.
// webservlet?type=newhome&query=<city> (home page: weather, prayer times, dates, server message);
// type=result&co=&nrpp=&query=[&qp=] (web results with every word of the query, the spelling correction
// unless qp says the user declined it, and on the first page the service boxes: prices, prayer times,
// weather, dictionary meaning, news); type=ADsearch&co=&nrpp=&query=&site=&period=&fileType=.
// locationservlet?state=1 (provinces), state=0&city=<province id> (its cities); murl (click redirect).
// Data: data/web_pages.tsv, web_places.tsv (cities with weather and prayer times), web_prices.tsv,
// web_dictionary.tsv, web_spelling.tsv, web_message.tsv (the server messages; a test may change MESSAGE,
// the first, as the operator would), and the news area's data/news.tsv for the news box. An empty
// snippet or message field is written as an empty element.
package portal;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WebRoutes {

    /** The first server message every home page carries. */
    public static final Map<String, String> MESSAGE = new LinkedHashMap<>(Data.rows("web_message").get(0));

    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");
    static final String[] PRAY_KEYS = {"azane-sobh", "tolo-aftab", "azane-zohr", "aasr", "ghorob-aftab", "azane-maghreb", "eshae", "nime-shab-sharie"};
    static final String[] PRAY_COLUMNS = {"sobh", "tolo", "zohr", "asr", "ghorob", "maghreb", "esha", "nimeshab"};
    static final String[] WEEKDAYS = {"دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};
    static final String[] JALALI_MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    static final String[] HIJRI_MONTHS = {"محرم", "صفر", "ربیع الاول", "ربیع الثانی", "جمادی الاول", "جمادی الثانی", "رجب", "شعبان", "رمضان", "شوال", "ذی القعده", "ذی الحجه"};

    private WebRoutes() {
    }

    static void register(PortalServer s) {
        s.route("webservlet", req -> {
            String type = String.valueOf(req.param("type"));
            int co = req.intParam("co", 0);
            int nrpp = req.intParam("nrpp", 10);
            if (type.equals("newhome")) {
                return PortalServer.Response.xml(home(req.query("query")));
            } else if (type.equals("result")) {
                return PortalServer.Response.xml(result(req.query("query"), req.query("qp"), co, nrpp));
            } else if (type.equals("ADsearch")) {
                return PortalServer.Response.xml(advanced(req.query("query"), req.query("site"), req.param("period"), req.param("fileType"), co, nrpp));
            }
            return PortalServer.Response.xml(new Xml().open("results").open("web-search").close("web-search").close("results").toString());
        });
        s.route("locationservlet", req -> {
            boolean provinces = "1".equals(req.param("state"));
            Xml x = new Xml().open("places");
            List<String> seen = new ArrayList<>();
            for (Map<String, String> c : Data.rows("web_places")) {
                String id = provinces ? c.get("province_id") : c.get("city_id");
                if ((provinces || c.get("province_id").equals(req.param("city"))) && !seen.contains(id)) {
                    seen.add(id);
                    x.open("item").leaf("name", provinces ? c.get("province") : c.get("city")).leaf("id", id).close("item");
                }
            }
            return PortalServer.Response.xml(x.close("places").toString());
        });
        s.route("murl", req -> {
            String link = Xml.escape(String.valueOf(req.param("link")));
            String page = "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + link + "\"></head><body><a href=\""
                    + link + "\">" + link + "</a></body></html>";
            return new PortalServer.Response(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        });
    }

    static String home(String name) {
        Map<String, String> c = city(name, true);
        Xml x = new Xml().open("home");
        if (c != null) {
            x.open("weather-service");
            for (int d = 0; d < 4; d++) {
                x.open("day");
                if (d == 0) {
                    x.leaf("city-name", c.get("city")).leaf("temp", c.get("temp")).leaf("wind-speed-name", c.get("wind_name"));
                }
                x.leaf("symbol", cell(c, "symbols", d)).leaf("max-temp", cell(c, "max", d))
                        .leaf("min-temp", cell(c, "min", d)).leaf("day-name", dayName(d)).close("day");
            }
            x.close("weather-service").open("pray-service");
            for (int i : new int[] {0, 2, 5}) {
                x.open("pray").leaf("name", prayName(i)).leaf("value", c.get(PRAY_COLUMNS[i])).close("pray");
            }
            x.close("pray-service");
        }
        x.open("event-service");
        for (String date : dates()) {
            x.open("item").leaf("date", date).close("item");
        }
        x.close("event-service");
        List<Map<String, String>> messages = Data.rows("web_message");
        messages.set(0, MESSAGE);
        for (Map<String, String> m : messages) {
            x.open("server-messege");
            for (Map.Entry<String, String> e : m.entrySet()) {
                x.field(e.getKey(), e.getValue());
            }
            x.close("server-messege");
        }
        return x.close("home").toString();
    }

    static String result(String query, String qp, int co, int nrpp) {
        String q = query == null ? "" : query;
        String fixed = q;
        if (qp == null) {
            for (Map<String, String> w : Data.rows("web_spelling")) {
                fixed = fixed.replace(w.get("wrong"), w.get("right"));
            }
        }
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> r : Data.rows("web_pages")) {
            if (!q.isEmpty() && hasWords(r.get("title") + " " + r.get("snippet") + " " + r.get("url"), fixed)) {
                hits.add(r);
            }
        }
        Xml x = new Xml().open("results");
        if (!fixed.equals(q)) {
            x.open("qp-results").leaf("corrected", fixed).close("qp-results");
        }
        pages(x, hits, co, nrpp).close("web-search");
        if (co == 0 && !q.isEmpty()) {
            services(x, fixed);
        }
        return x.close("results").toString();
    }

    static String advanced(String exact, String site, String period, String fileType, int co, int nrpp) {
        String e = exact == null ? "" : exact.toLowerCase();
        int days = period == null ? Integer.MAX_VALUE : period.equals("1d") ? 1 : period.equals("1w") ? 7
                : period.equals("1m") ? 31 : period.equals("6m") ? 183 : period.equals("1y") ? 366 : Integer.MAX_VALUE;
        String types = fileType == null || fileType.isEmpty() ? null : fileType.equalsIgnoreCase("msDoc") ? "doc docx"
                : fileType.equalsIgnoreCase("xls") ? "xls xlsx" : fileType.equalsIgnoreCase("ppt") ? "ppt pptx" : fileType.toLowerCase();
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> r : Data.rows("web_pages")) {
            if (!e.isEmpty() && (r.get("title") + " " + r.get("snippet")).toLowerCase().contains(e)
                    && (site == null || r.get("url").toLowerCase().contains(site.toLowerCase()))
                    && Integer.parseInt(r.get("days")) <= days
                    && (types == null || (!r.get("type").isEmpty() && (" " + types + " ").contains(" " + r.get("type") + " ")))) {
                hits.add(r);
            }
        }
        return pages(new Xml().open("results"), hits, co, nrpp).close("web-search").close("results").toString();
    }

    private static Xml pages(Xml x, List<Map<String, String>> hits, int co, int nrpp) {
        x.open("web-search");
        for (Map<String, String> r : Data.page(hits, co, nrpp)) {
            x.open("result").leaf("result-title", r.get("title")).field("result-snippet", r.get("snippet"))
                    .leaf("result-view-url", r.get("url")).leaf("result-url", r.get("url")).leaf("result-type", r.get("type"))
                    .leaf("DiffDaysFromCrawl", r.get("days")).leaf("hejri-crawldate", r.get("hejri"))
                    .leaf("half-price", r.get("half_price")).close("result");
        }
        return x;
    }

    private static void services(Xml x, String q) {
        List<Map<String, String>> prices = new ArrayList<>();
        for (Map<String, String> p : Data.rows("web_prices")) {
            for (String w : q.split("\\s+")) {
                if (w.length() > 1 && (p.get("group") + " " + p.get("name")).contains(w) && !prices.contains(p)) {
                    prices.add(p);
                }
            }
        }
        if (!prices.isEmpty()) {
            x.open("price-services").open("data");
            for (Map<String, String> p : prices) {
                x.open("item").leaf("name", p.get("name")).leaf("price", p.get("price")).leaf("change", p.get("change"))
                        .leaf("min", p.get("min")).leaf("max", p.get("max")).leaf("yesterday", p.get("yesterday")).close("item");
            }
            x.close("data").close("price-services");
        }
        Map<String, String> c = city(q, false);
        if (c != null && (q.contains("اوقات") || q.contains("اذان") || q.contains("شرعی"))) {
            x.open("pray-service").leaf("city-name", c.get("city")).leaf("date", dates().get(0)).leaf("near", near(c));
            for (int i : new int[] {3, 5, 0, 2, 6, 4, 7, 1}) {
                x.leaf(PRAY_KEYS[i], c.get(PRAY_COLUMNS[i]));
            }
            x.close("pray-service");
        }
        if (c != null && q.contains("هوا")) {
            x.open("weather-service");
            for (int d = 0; d < 6; d++) {
                x.open("day").leaf("day-name", dayName(d)).leaf("temp", d == 0 ? c.get("temp") : null)
                        .leaf("day-symbol", cell(c, "symbols", d)).leaf("wind-speed-name", c.get("wind_name"))
                        .leaf("min-temp", cell(c, "min", d)).leaf("max-temp", cell(c, "max", d)).leaf("city-name", c.get("city")).close("day");
            }
            x.close("weather-service");
        }
        for (Map<String, String> w : Data.rows("web_dictionary")) {
            if ((" " + q.toLowerCase() + " ").contains(" " + w.get("word") + " ")) {
                x.open("dictionary").leaf("firstMean", w.get("mean")).close("dictionary");
                break;
            }
        }
        List<Map<String, String>> news = new ArrayList<>();
        for (Map<String, String> n : Data.rows("news")) {
            if (news.size() < 3 && hasWords(n.get("title") + " " + n.get("description"), q)) {
                news.add(n);
            }
        }
        // One sub-news per item in one news-result; the app shows the last one first, so the lead (with its picture) goes last.
        if (!news.isEmpty()) {
            x.open("news-result");
        }
        for (int i = news.size() - 1; i >= 0; i--) {
            Map<String, String> n = news.get(i);
            x.open("sub-news").leaf("url", "http://news.example/khabar/showpost?pid=" + n.get("id")).leaf("title", n.get("title"))
                    .leaf("src", n.get("source")).leaf("time", n.get("date_string"))
                    .leaf("image-url", i == 0 ? n.get("image") : null).leaf("desc", i == 0 ? n.get("description") : null).close("sub-news");
        }
        if (!news.isEmpty()) {
            x.close("news-result");
        }
    }

    private static boolean hasWords(String text, String query) {
        String t = text.toLowerCase();
        for (String w : query.toLowerCase().split("\\s+")) {
            if (!t.contains(w)) {
                return false;
            }
        }
        return true;
    }

    /** The city named by the text (the whole text for the home page, or a word in it), when it has data. */
    private static Map<String, String> city(String text, boolean whole) {
        String t = text == null ? "" : text.replace(" ", "");
        for (Map<String, String> c : Data.rows("web_places")) {
            String n = c.get("city").replace(" ", "");
            if (!c.get("temp").isEmpty() && (whole ? t.equals(n) : t.contains(n))) {
                return c;
            }
        }
        return null;
    }

    private static String cell(Map<String, String> c, String column, int i) {
        return c.get(column).split(",")[i];
    }

    private static String prayName(int i) {
        return new String[] {"اذان صبح", "طلوع آفتاب", "اذان ظهر", "اذان عصر", "غروب آفتاب", "اذان مغرب", "اذان عشا", "نیمه شب"}[i];
    }

    private static String near(Map<String, String> c) {
        LocalTime now = LocalTime.now(TEHRAN);
        for (int i = 0; i < PRAY_KEYS.length - 1; i++) {
            if (LocalTime.parse(c.get(PRAY_COLUMNS[i])).isAfter(now)) {
                return PRAY_KEYS[i];
            }
        }
        return PRAY_KEYS[0];
    }

    private static String dayName(int d) {
        return d == 0 ? "امروز" : d == 1 ? "فردا" : WEEKDAYS[LocalDate.now(TEHRAN).plusDays(d).getDayOfWeek().ordinal()];
    }

    /** Today as the three dates the home page shows: solar hejri, lunar hejri and Gregorian. */
    static List<String> dates() {
        LocalDate g = LocalDate.now(TEHRAN);
        List<String> out = new ArrayList<>();
        int[] j = jalali(g.getYear(), g.getMonthValue(), g.getDayOfMonth());
        out.add(j[2] + " " + JALALI_MONTHS[j[1] - 1] + " " + j[0]);
        HijrahDate h = HijrahDate.from(g);
        out.add(h.get(ChronoField.DAY_OF_MONTH) + " " + HIJRI_MONTHS[h.get(ChronoField.MONTH_OF_YEAR) - 1] + " " + h.get(ChronoField.YEAR));
        out.add(g.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH)));
        return out;
    }

    private static int[] jalali(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        return days < 186 ? new int[] {jy, 1 + days / 31, 1 + days % 31} : new int[] {jy, 7 + (days - 186) / 30, 1 + (days - 186) % 30};
    }
}
