// Part of the stand-in portal server (see PortalServer): the routes of the app's translate area.
// "Search" (transliteration-service) translates q in the direction `mode` (en_fa, fa_en, pn_fa): one word
// from data/translate.tsv (a row per meaning, grouped by tag), several words from data/translate_sentences.tsv.
// An unknown word or sentence gets an empty <translate>, which the app reports as "no result".
package portal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TranslateRoutes {

    private TranslateRoutes() {
    }

    static void register(PortalServer s) {
        s.route("Search", TranslateRoutes::search);
    }

    private static PortalServer.Response search(Request req) {
        String mode = String.valueOf(req.param("mode"));
        String q = normalize(String.valueOf(req.param("q")));
        Xml xml = new Xml().open("translate");
        if (q.contains(" ")) {
            for (Map<String, String> row : Data.rows("translate_sentences")) {
                if (row.get("mode").equals(mode) && normalize(row.get("sentence")).equals(q)) {
                    xml.leaf("mode", "sentence").leaf("mean", row.get("mean")).leaf("uuid", Math.abs(q.hashCode()));
                    for (String word : q.split(" ")) {
                        List<Map<String, String>> meanings = word(mode, word);
                        xml.open("item").leaf("word", word)
                                .leaf("wordMean", meanings.isEmpty() ? null : meanings.get(0).get("firstMean")).close("item");
                    }
                    break;
                }
            }
        } else {
            List<Map<String, String>> meanings = word(mode, q);
            if (!meanings.isEmpty()) {
                Map<String, String> first = meanings.get(0);
                xml.leaf("mode", "word").leaf("firstMean", first.get("firstMean")).leaf("phonetic", first.get("phonetic"))
                        .leaf("uuid", Math.abs(q.hashCode())).leaf("sound", first.get("sound"));
                Map<String, List<Map<String, String>>> byTag = new LinkedHashMap<>();
                for (Map<String, String> row : meanings) {
                    byTag.computeIfAbsent(row.get("tag"), t -> new ArrayList<>()).add(row);
                }
                for (Map.Entry<String, List<Map<String, String>>> tag : byTag.entrySet()) {
                    xml.open("element").leaf("tag", tag.getKey());
                    for (Map<String, String> row : tag.getValue()) {
                        xml.open("item").leaf("mean", row.get("mean")).leaf("reverseMean", row.get("reverseMean")).close("item");
                    }
                    xml.close("element");
                }
            }
        }
        return PortalServer.Response.xml(xml.close("translate").toString());
    }

    private static List<Map<String, String>> word(String mode, String word) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : Data.rows("translate")) {
            if (row.get("mode").equals(mode) && row.get("word").equals(word)) {
                found.add(row);
            }
        }
        return found;
    }

    /** Lower case, without end punctuation, single spaces. */
    private static String normalize(String s) {
        return s.trim().toLowerCase(Locale.ROOT).replaceAll("[.!?\u061f]+$", "").trim().replaceAll("\\s+", " ");
    }
}
