/*
 * Plain holder for one news item that ServicesParser fills from the child tags of a news-result
 * block. Unlike Price and Pray it is not Parcelable, and its fields are package-private as well as
 * reachable through getters and setters.
 */
package ir.cytalin.services;

@SuppressWarnings("ALL")
public class SubNews {

    /**
     * Defaults to "", so an item that is added without a title end tag keeps an empty title.
     */
    String title = "";
    String url = "";
    String src = "";
    String desc = "";
    String time = "";
    String image = "";

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getSrc() {
        return src;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
