// Part of the stand-in portal server (see PortalServer): the routes of the app's download area.
// downloadservlet?type=download&query=Q[&co=N] (the app encodes Q twice; co is a 1-based page, 10 a
// page) searches title, source, kind ("بازی های اندروید" / "نرم افزار های اندروید") and categories;
// DownloadService/mobile-home?n=N gives the N newest games and apps. Data: data/download.tsv
// (kind game|app, date in epoch milliseconds, categories separated by '|').
package portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class DownloadRoutes {

    private DownloadRoutes() {
    }

    static void register(PortalServer s) {
        s.route("downloadservlet", req -> {
            String q = req.query("query");
            List<Map<String, String>> hits = q == null || q.isEmpty() ? new ArrayList<>()
                    : Data.matching(items(), q, "title", "source", "kindName", "categories");
            int co = Math.max(1, req.intParam("co", 1));
            Xml x = new Xml().open("download-service").leaf("total-hits", hits.size());
            for (Map<String, String> r : Data.page(hits, (co - 1) * 10, 10)) {
                entity(x, r, true);
            }
            // Each category carries its value as its query attribute too.
            return PortalServer.Response.xml(x.close("download-service").toString()
                    .replaceAll("<category>([^<]*)</category>", "<category query=\"$1\">$1</category>"));
        });
        s.route("mobile-home", req -> {
            int n = Math.max(1, req.intParam("n", 10));
            Xml x = new Xml().open("download-service");
            String[][] sections = {{"game", "جدیدترین بازی های اندروید"}, {"app", "جدیدترین نرم افزارهای اندروید"}};
            for (String[] section : sections) {
                List<Map<String, String>> newest = items().stream().filter(r -> r.get("kind").equals(section[0]))
                        .sorted(Comparator.comparingLong((Map<String, String> r) -> Long.parseLong(r.get("date"))).reversed())
                        .collect(Collectors.toList());
                x.open("category-entity title=\"" + section[1] + "\"");
                for (Map<String, String> r : Data.page(newest, 0, n)) {
                    entity(x, r, false);
                }
                x.close("category-entity");
            }
            return PortalServer.Response.xml(x.close("download-service").toString());
        });
    }

    /** Every app and game, with the name of its kind added under "kindName". */
    static List<Map<String, String>> items() {
        List<Map<String, String>> rows = Data.rows("download");
        for (Map<String, String> r : rows) {
            r.put("kindName", r.get("kind").equals("game") ? "بازی های اندروید" : "نرم افزار های اندروید");
        }
        return rows;
    }

    private static void entity(Xml x, Map<String, String> r, boolean categories) {
        String id = r.get("id");
        x.open("entity").leaf("title", r.get("title"))
                .leaf("image", "http://dl.searchportal.example/icons/" + id + ".png")
                .leaf("url", "http://dl.searchportal.example/app/" + id).leaf("source", r.get("source"))
                .leaf("date", r.get("date")).leaf("visit", r.get("visits"));
        if (categories) {
            for (String c : r.get("categories").split("\\|")) {
                x.leaf("category", c);
            }
        }
        x.close("entity");
    }
}
