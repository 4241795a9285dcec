// Part of the stand-in portal server (see PortalServer): the routes of the app's bazaar area.
// bazarservlet?type=bazar&query=Q[&co=N&nrpp=10] searches title, seller and category name;
// type=bazar&sortby=newest|score[&co=N] lists every product by date or score (the app's fixed
// "whole list" query); type=home[&co=N] lists the discounted products (those with an old price).
// co is a 1-based page, 10 a page. bazaar-backend/home holds the newest and most popular ten,
// the hashtags and the covered stores (the sellers). Data: data/bazaar.tsv (cat = id of
// data/bazaar_categories.tsv, the same ids and names as the app's assets/categorize_bazaar.xml;
// image "none" for a product without one), data/bazaar_tags.tsv. An empty price, old price or
// image is written as an empty element, <price />.
package portal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class BazaarRoutes {

    /** The section titles the app compares with, copied as written in XMLParserBazaar. */
    static final String NEWEST = "\u062c\u062f\u06cc\u062f\u062a\u0631\u06cc\u0646 \u0647\u0627";
    static final String POPULAR = "\u0645\u062d\u0628\u0648\u0628 \u062a\u0631\u06cc\u0646 \u0647\u0627";

    private BazaarRoutes() {
    }

    static void register(PortalServer s) {
        s.route("bazarservlet", req -> {
            List<Map<String, String>> hits;
            String sortby = req.param("sortby");
            if ("home".equals(req.param("type"))) {
                hits = products().stream().filter(r -> !r.get("old_price").isEmpty()).collect(Collectors.toList());
            } else if (sortby != null) {
                hits = sorted(sortby.equals("score") ? "score" : "date");
            } else {
                String q = req.query("query");
                hits = q == null || q.isEmpty() ? new ArrayList<>() : Data.matching(products(), q, "title", "seller", "category");
            }
            int nrpp = Math.max(1, req.intParam("nrpp", 10));
            int co = Math.max(1, req.intParam("co", 1));
            Xml x = new Xml().open("bazaar-result").leaf("totalResNum", hits.size());
            for (Map<String, String> r : Data.page(hits, (co - 1) * nrpp, nrpp)) {
                product(x, r);
            }
            return PortalServer.Response.xml(x.close("bazaar-result").toString());
        });
        s.route("home", req -> {
            Xml x = new Xml().open("home").open("category-entity title=\"" + NEWEST + "\"");
            for (Map<String, String> r : Data.page(sorted("date"), 0, 10)) {
                product(x, r);
            }
            x.close("category-entity").open("category-entity title=\"" + POPULAR + "\"");
            for (Map<String, String> r : Data.page(sorted("score"), 0, 10)) {
                product(x, r);
            }
            x.close("category-entity").open("tag-list");
            for (Map<String, String> t : Data.rows("bazaar_tags")) {
                x.leaf("tag", t.get("tag"));
            }
            x.close("tag-list").open("tag-entity");
            Set<String> stores = new LinkedHashSet<>();
            for (Map<String, String> r : products()) {
                stores.add(r.get("seller"));
            }
            for (String store : stores) {
                x.leaf("tag", store);
            }
            return PortalServer.Response.xml(x.close("tag-entity").close("home").toString());
        });
    }

    /** Every product row, with the name of its category added under "category". */
    static List<Map<String, String>> products() {
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, String> c : Data.rows("bazaar_categories")) {
            names.put(c.get("id"), c.get("name"));
        }
        List<Map<String, String>> rows = Data.rows("bazaar");
        for (Map<String, String> r : rows) {
            r.put("category", names.getOrDefault(r.get("cat"), ""));
        }
        return rows;
    }

    /** All products, newest date or highest score first. */
    static List<Map<String, String>> sorted(String column) {
        List<Map<String, String>> all = products();
        Comparator<Map<String, String>> order = column.equals("score")
                ? Comparator.comparingInt(r -> Integer.parseInt(r.get("score")))
                : Comparator.comparing(r -> r.get("date"));
        all.sort(order.reversed());
        return all;
    }

    private static void product(Xml x, Map<String, String> r) {
        String id = r.get("id");
        x.open("product").leaf("productID", "p" + id).leaf("category", r.get("cat"))
                .leaf("availabilityStatus", r.get("status"))
                .leaf("url", "http://shop.example/product/" + id).leaf("title", r.get("title"))
                .leaf("sellerFaName", r.get("seller")).field("price", r.get("price"))
                .field("oldPrice", r.get("old_price")).leaf("lastUpdateDate", r.get("date"))
                .leaf("hasSpecTable", "true").field("image", "none".equals(r.get("image")) ? "" : "http://img.shop.example/product/" + id + ".jpg")
                .leaf("originalImage", "http://img.shop.example/product/" + id + "-large.jpg")
                .close("product");
    }
}
