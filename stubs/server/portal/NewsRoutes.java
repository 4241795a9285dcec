// Part of the stand-in portal server (see PortalServer): the routes of the app's news area.
// khabarservlet?type=selected&page=N (top news, 10 a page), type=topvisited (most viewed),
// type=khabar&co=&nrpp=&query= (search in title, description, source and category name),
// type=hottag. Data: data/news.tsv (one row per news item, cat = id of data/news_categories.tsv,
// which holds the same ids and names as the app's assets/categorize.xml; an empty image is written as
// an empty element), data/news_hottags.tsv.
package portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class NewsRoutes {

    static final int TOP_PAGE = 10;
    static final int MOST_VIEWED = 10;

    private NewsRoutes() {
    }

    static void register(PortalServer s) {
        s.route("khabarservlet", req -> {
            String type = String.valueOf(req.param("type"));
            switch (type) {
                case "selected":
                    return PortalServer.Response.xml(top(req.intParam("page", 1)));
                case "topvisited":
                    return PortalServer.Response.xml(mostViewed());
                case "khabar":
                    return PortalServer.Response.xml(search(req.param("query"), req.intParam("co", 0), req.intParam("nrpp", 10)));
                case "hottag":
                    Xml x = new Xml().open("response").open("hot-tags");
                    for (Map<String, String> t : Data.rows("news_hottags")) {
                        x.leaf("tag", t.get("tag"));
                    }
                    return PortalServer.Response.xml(x.close("hot-tags").close("response").toString());
                default:
                    return PortalServer.Response.xml(new Xml().open("response").close("response").toString());
            }
        });
    }

    /** Every news row, with the name of its category added under "category". */
    static List<Map<String, String>> news() {
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, String> c : Data.rows("news_categories")) {
            names.put(c.get("id"), c.get("name"));
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> r : Data.rows("news")) {
            r.put("category", names.getOrDefault(r.get("cat"), ""));
            rows.add(r);
        }
        return rows;
    }

    static String top(int page) {
        List<Map<String, String>> all = news().stream().filter(r -> "1".equals(r.get("top"))).collect(Collectors.toList());
        int pages = Math.max(1, (all.size() + TOP_PAGE - 1) / TOP_PAGE);
        Xml x = new Xml().open("news-home").leaf("current-page", page).leaf("num-pages", pages);
        for (Map<String, String> r : Data.page(all, (page - 1) * TOP_PAGE, TOP_PAGE)) {
            // The app reads the category as the headline's second attribute.
            x.open("headline id=\"h" + r.get("id") + "\" cat=\"" + r.get("cat") + "\"").open("main-news");
            fields(x, r).leaf("url", r.get("id")).close("main-news").close("headline");
        }
        return x.close("news-home").toString();
    }

    static String mostViewed() {
        List<Map<String, String>> all = news();
        all.sort(Comparator.comparingInt((Map<String, String> r) -> Integer.parseInt(r.get("visits"))).reversed());
        Xml x = new Xml().open("most-viewed");
        for (Map<String, String> r : Data.page(all, 0, MOST_VIEWED)) {
            fields(x.open("headline"), r).leaf("cat-id", r.get("cat")).leaf("url", r.get("id")).close("headline");
        }
        return x.close("most-viewed").toString();
    }

    static String search(String query, int co, int nrpp) {
        List<Map<String, String>> hits = query == null || query.isEmpty() ? new ArrayList<>()
                : Data.matching(news(), query, "title", "description", "source", "category");
        int perPage = Math.max(1, nrpp);
        Xml x = new Xml().open("khabar").leaf("num-total-results", hits.size())
                .leaf("num-pages", (hits.size() + perPage - 1) / perPage);
        for (Map<String, String> r : Data.page(hits, co, nrpp)) {
            x.open("headline").open("news-entity id=\"n" + r.get("id") + "\"");
            fields(x, r).leaf("cat-id", r.get("cat"))
                    .leaf("original-url", "http://news.example/khabar/showpost?pid=" + r.get("id"))
                    .close("news-entity").close("headline");
        }
        return x.close("khabar").toString();
    }

    private static Xml fields(Xml x, Map<String, String> r) {
        return x.leaf("title", r.get("title")).leaf("description", r.get("description"))
                .field("picture-url", r.get("image")).leaf("news-source", r.get("source"))
                .leaf("date-number", r.get("date_number")).leaf("date-string", r.get("date_string"));
    }
}
