// Part of the stand-in portal server (see PortalServer): the routes of the app's image area.
package portal;

import java.util.List;
import java.util.Map;

final class ImageRoutes {

    /** Results per page; the app sends no page size, the server chooses it. */
    static final int PAGE = 10;

    private ImageRoutes() {
    }

    static void register(PortalServer s) {
        s.route("imageservlet", ImageRoutes::search);
    }

    /** Image search: the query filters the captions; `param` (absent on the first page) is the offset, and
     * the answer's `<param>` is the next one. A page past the end has no result. A size not known is an
     * empty element. */
    private static PortalServer.Response search(Request r) {
        List<Map<String, String>> hits = Data.matching(Data.rows("image"), r.query("query"), "alt");
        int from = r.intParam("param", 0);
        List<Map<String, String>> page = Data.page(hits, from, PAGE);
        Xml x = new Xml().open("image-search").leaf("param", from + page.size()).open("results");
        for (Map<String, String> row : page) {
            x.open("result").leaf("image-id", row.get("id")).leaf("image-core", row.get("core"))
                    .leaf("image-url", row.get("url")).leaf("page-url", row.get("page"))
                    .leaf("image-alt", row.get("alt")).field("image-width", row.get("width"))
                    .field("image-height", row.get("height")).close("result");
        }
        return PortalServer.Response.xml(x.close("results").close("image-search").toString());
    }
}
