// Part of the stand-in portal server (see PortalServer): the routes of the app's video area.
package portal;

import java.util.List;
import java.util.Map;

final class VideoRoutes {

    private VideoRoutes() {
    }

    static void register(PortalServer s) {
        s.route("videoservlet", VideoRoutes::search);
    }

    /** Video search: the query filters the titles, `co`/`nrpp` page them, `total-hits` counts them all. */
    private static PortalServer.Response search(Request r) {
        List<Map<String, String>> hits = Data.matching(Data.rows("video"), r.query("query"), "title");
        List<Map<String, String>> page = Data.page(hits, r.intParam("co", 0), r.intParam("nrpp", 24));
        Xml x = new Xml().open("video-search-result").leaf("total-hits", hits.size()).open("videos");
        for (Map<String, String> row : page) {
            x.open("video").leaf("id", row.get("id")).leaf("video-title", row.get("title"))
                    .leaf("url", row.get("url")).leaf("page-url", row.get("page"))
                    .leaf("duration", row.get("duration")).close("video");
        }
        return PortalServer.Response.xml(x.close("videos").close("video-search-result").toString());
    }
}
