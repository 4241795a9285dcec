// Part of the stand-in portal server (see PortalServer): the routes of the app's ava (music) area.
// mp3servlet?type=mp3&nrpp=&co=&query= (search in caption, artist, album and tags, nrpp songs from co),
// type=topsong / hotsong / newsong (the songs ranked in that column of data/ava_songs.tsv, in rank
// order), type=topartist (data/ava_artists.tsv). A song's empty fields are written as empty
// elements. Audio (<url> .mp3) and cover/picture (idgetter) bytes come from the core.
package portal;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class AvaRoutes {

    static final String AUDIO = "http://media.music-search.example/ava/";

    private AvaRoutes() {
    }

    static void register(PortalServer s) {
        s.route("mp3servlet", req -> {
            String type = String.valueOf(req.param("type"));
            switch (type) {
                case "mp3":
                    String query = req.query("query");
                    List<Map<String, String>> hits = query == null || query.isEmpty() ? List.of()
                            : Data.matching(Data.rows("ava_songs"), query, "caption", "artist", "album", "tags");
                    return PortalServer.Response.xml(songs(Data.page(hits, req.intParam("co", 0), req.intParam("nrpp", 10))));
                case "topsong":
                    return PortalServer.Response.xml(songs(ranked("top")));
                case "hotsong":
                    return PortalServer.Response.xml(songs(ranked("hot")));
                case "newsong":
                    return PortalServer.Response.xml(songs(ranked("new")));
                case "topartist":
                    Xml x = new Xml().open("response");
                    for (Map<String, String> a : Data.rows("ava_artists")) {
                        x.open("artist").leaf("artist-image-id", a.get("image_id")).leaf("artist-name", a.get("name")).close("artist");
                    }
                    return PortalServer.Response.xml(x.close("response").toString());
                default:
                    return PortalServer.Response.xml(new Xml().open("response").close("response").toString());
            }
        });
    }

    /** The songs with a rank in the given column, best first. */
    static List<Map<String, String>> ranked(String column) {
        return Data.rows("ava_songs").stream().filter(r -> !r.get(column).isEmpty())
                .sorted(Comparator.comparingInt(r -> Integer.parseInt(r.get(column)))).collect(Collectors.toList());
    }

    static String songs(List<Map<String, String>> rows) {
        Xml x = new Xml().open("response");
        for (Map<String, String> r : rows) {
            x.open("doc").field("id", r.get("id")).field("caption", r.get("caption")).field("artist", r.get("artist"))
                    .field("album", r.get("album")).leaf("url", AUDIO + r.get("id") + ".mp3").field("bitrate", r.get("bitrate"))
                    .field("size", r.get("size")).field("visit-num", r.get("visit")).close("doc");
        }
        return x.close("response").toString();
    }
}
