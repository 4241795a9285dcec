/*
 * Holds one app or game entry as raw text from the parser, plus two category lists that are set
 * only for some items.
 */
package ir.cytalin.download;

import java.util.List;

/**
 * One app or game of the download lists, filled by XMLParserDownload. date holds epoch
 * milliseconds as digits; the category lists are set only for search results.
 */
public class Download2 {

    private String title;
    private String image;
    private String link;
    private String source;
    /**
     * The date is stored as text, so showing it needs Long.parseLong first, which throws if the
     * text is empty, null or not a number.
     */
    private String date;
    private String visited;
    private String type;
    /**
     * Null for items that are not search results, so readers of getCatValueList must check for
     * null.
     */
    private List<String> catValueList;
    private List<String> catQueryList;

    /**
     * An empty constructor; every field stays null until its setter runs.
     */
    public Download2() {
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public List<String> getCatValueList() {
        return catValueList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setVisited(String visited) {
        this.visited = visited;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCatValueList(List<String> catValueList) {
        this.catValueList = catValueList;
    }

    public void setCatQueryList(List<String> catQueryList) {
        this.catQueryList = catQueryList;
    }
}
