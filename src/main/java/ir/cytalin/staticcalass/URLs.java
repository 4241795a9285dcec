/*
 * Collects the request URLs the app uses as string constants. Most point at servlets under one
 * mobile-arbiter path and pick a service with the type parameter, while a few target separate
 * hosts for download, bazaar, news and transliteration. Constants ending in a parameter name and
 * "=" (query, co, page, param, id, city) expect a value appended by concatenation, and the rest
 * are complete requests. All are compile-time constants, so Java copies their values into the code
 * that uses them, and editing one requires rebuilding those classes.
 */
package ir.cytalin.staticcalass;

public class URLs {
    /**
     * Ends in query=, so whatever is appended becomes the query value; plain concatenation adds no
     * URL encoding.
     */
    public static final String DOWNLOADURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/downloadservlet?" +
            "utm-source=cafebazaar&type=download&Version=1&query=";

    public static final String DOWNLOADHOME = "http://download.portal.example/DownloadService/mobile-home?utm-source=cafebazaar&n=10";

    public static final String BAZAARURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/bazarservlet?" +
            "utm-source=cafebazaar&type=bazar&Version=1&query=";

    public static final String BAZAARHOME = "http://bazaar.portal.example/bazaar-backend/home?utm-source=cafebazaar";

    public static final String BAZAARTAKHFIF = "http://m.portal.example/mobile-arbiter/MobileArbiter/bazarservlet?" +
            "utm-source=cafebazaar&type=home&nrpp=10&Version=1";

    /**
     * Same request as BAZAARMOREMOSTPOPULAR except sortby=newest; both carry a fixed, already
     * percent-encoded query and end in co= for an appended offset, with nrpp=10 per page.
     */
    public static final String BAZAARMORENEWEST = "http://m.portal.example/mobile-arbiter/MobileArbiter/bazarservlet?"
            + "utm-source=cafebazaar&type=bazar&Version=1&query=%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D9%85%D9%84&"
            + "nrpp=10&sortby=newest&co=";

    public static final String BAZAARMOREMOSTPOPULAR = "http://m.portal.example/mobile-arbiter/MobileArbiter/bazarservlet?"
            + "utm-source=cafebazaar&type=bazar&Version=1&query=%D9%84%DB%8C%D8%B3%D8%AA-%DA%A9%D8%A7%D9%85%D9%84&"
            + "nrpp=10&sortby=score&co=";

    /**
     * First page of results: co=0 is fixed and the search term goes last, whereas NEWSURLMORE ends
     * in co=, leaving the offset and any later parameters to the caller.
     */
    public static final String NEWSURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/khabarservlet?" +
            "utm-source=cafebazaar&type=khabar&co=0&nrpp=10&query=";

    public static final String NEWSURLMORE = "http://m.portal.example/mobile-arbiter/MobileArbiter/khabarservlet?" +
            "utm-source=cafebazaar&type=khabar&Version=1&co=";

    /**
     * The two khabar3 search constants take different trailing values: a query for the first
     * search, a page number for later pages.
     */
    public static final String NEWSURL2 = "http://khabar3.portal.example/news-frontend/search/news?query=";

    public static final String NEWSURLMORE2 = "http://khabar3.portal.example/news-frontend/search/news?page=";

    public static final String TOPNEWS = "http://m.portal.example/mobile-arbiter/MobileArbiter/khabarservlet?" +
            "utm-source=cafebazaar&type=selected&page=1";

    /**
     * TOPNEWS is this same prefix with page=1 already applied.
     */
    public static final String TOPNEWSMORE = "http://m.portal.example/mobile-arbiter/MobileArbiter/khabarservlet?" +
            "utm-source=cafebazaar&type=selected&page=";

    /**
     * Same first-page and next-page pairing as TOPNEWS and TOPNEWSMORE, on the khabar3 host.
     */
    public static final String TOPNEWS2 = "http://khabar3.portal.example/news-frontend/search/news/top-stories?page=1";

    public static final String TOPNEWSMORE2 = "http://khabar3.portal.example/news-frontend/search/news/top-stories?page=";

    public static final String MOSTVIEW = "http://m.portal.example/mobile-arbiter/MobileArbiter/khabarservlet?" +
            "utm-source=cafebazaar&type=topvisited";

    public static final String HOTTAG = "http://m.portal.example/mobile-arbiter/MobileArbiter/khabarservlet?" +
            "utm-source=cafebazaar&type=hottag";

    public static final String IMAGEURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/imageservlet?" +
            "utm-source=cafebazaar&type=image&Version=1&mode=mobile&co=0&query=";

    /**
     * Unlike IMAGEURL, the appended value goes into param rather than query, and co stays fixed at
     * 0.
     */
    public static final String IMAGEURLMORE = "http://m.portal.example/mobile-arbiter/MobileArbiter/imageservlet?" +
            "utm-source=cafebazaar&type=image&Version=1&mode=mobile&co=0&param=";

    public static final String WEBURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/webservlet?" +
            "utm-source=cafebazaar&type=result&Version=1&nrpp=10&co=0&query=";

    public static final String WEBURLMORE = "http://m.portal.example/mobile-arbiter/MobileArbiter/webservlet?" +
            "utm-source=cafebazaar&type=result&Version=1&nrpp=10&co=";

    /**
     * The idgetter constants differ only in serv (image, ava-song, ava-artist, video) and each
     * ends in id=, so each takes an item id.
     */
    public static final String IMAGEURLID = "http://m.portal.example/mobile-arbiter/MobileArbiter/idgetter?" +
            "utm-source=cafebazaar&type=idGetter&serv=image&id=";

    /**
     * The four mp3servlet lists take no appended value; only the type parameter changes between
     * them.
     */
    public static final String NEWSONG = "http://m.portal.example/mobile-arbiter/MobileArbiter/mp3servlet?" +
            "utm-source=cafebazaar&type=newsong";

    public static final String TOPSONG = "http://m.portal.example/mobile-arbiter/MobileArbiter/mp3servlet?" +
            "utm-source=cafebazaar&type=topsong";

    public static final String TOPARTIST = "http://m.portal.example/mobile-arbiter/MobileArbiter/mp3servlet?" +
            "utm-source=cafebazaar&type=topartist";

    public static final String HOTSONG = "http://m.portal.example/mobile-arbiter/MobileArbiter/mp3servlet?" +
            "utm-source=cafebazaar&type=hotsong";

    public static final String HOME = "http://m.portal.example/mobile-arbiter/MobileArbiter/webservlet?" +
            "utm-source=cafebazaar&type=newhome&Version=1&query=";

    public static final String NEWSONGIMG = "http://m.portal.example/mobile-arbiter/MobileArbiter/idgetter?" +
            "utm-source=cafebazaar&type=idGetter&serv=ava-song&id=";

    public static final String TOPARTISTIMG = "http://m.portal.example/mobile-arbiter/MobileArbiter/idgetter?" +
            "utm-source=cafebazaar&type=idGetter&serv=ava-artist&id=";

    public static final String MUSICURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/mp3servlet?" +
            "utm-source=cafebazaar&type=mp3&nrpp=10&query=";

    /**
     * Requests nrpp=24, where most other paged constants here use 10.
     */
    public static final String VIDEOURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/videoservlet?" +
            "utm-source=cafebazaar&type=video&Version=1&nrpp=24&query=";

    public static final String VIDEOIMG = "http://m.portal.example/mobile-arbiter/MobileArbiter/idgetter?" +
            "utm-source=cafebazaar&type=idGetter&serv=video&id=";

    /**
     * Has no trailing parameter name, so anything added must start with its own & separator.
     */
    public static final String ADVANCESEARCH = "http://m.portal.example/mobile-arbiter/MobileArbiter/webservlet?" +
            "utm-source=cafebazaar&type=ADsearch&nrpp=10";

    /**
     * A different host whose search value goes in q rather than query.
     */
    public static final String TRANSLATE = "http://translate.portal.example/transliteration-service/Search?utm-source=cafebazaar&q=";

    /**
     * OSTANURL (state=1) is a complete request; SHAHRURL (state=0) ends in city= for an appended
     * value.
     */
    public static final String OSTANURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/locationservlet?" +
            "utm-source=cafebazaar&state=1&type=location";

    public static final String SHAHRURL = "http://m.portal.example/mobile-arbiter/MobileArbiter/locationservlet?" +
            "utm-source=cafebazaar&state=0&type=location&city=";
}
