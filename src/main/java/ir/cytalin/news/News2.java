/*
 * Holds one news item as text fields that all start as empty strings, so getters return null only
 * when a setter was given null.
 */
package ir.cytalin.news;

/**
 * One news item filled by XMLParserNews and shown by NewsAdapter. Fields start as "", so a row
 * without an image url uses the layout without an image.
 */
public class News2 {

    /**
     * Fields are package-private, so code in this package can read or write them without the
     * accessors.
     */
    String id = "";
    String title = "";
    String description = "";
    String catID = "";
    String urlImage = "";
    String source = "";
    String dateString = "";
    /**
     * dateString and dateNumber are independent; setting one never updates the other, so whatever
     * fills the item must set both.
     */
    String dateNumber = "";
    /**
     * The link to the full article, kept as the text read; it stays empty when the item had none.
     */
    String urlMainNews = "";

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCatID() {
        return catID;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getDateNumber() {
        return dateNumber;
    }

    public void setDateNumber(String dateNumber) {
        this.dateNumber = dateNumber;
    }

    public String getUrlMainNews() {
        return urlMainNews;
    }

    public void setUrlMainNews(String urlMainNews) {
        this.urlMainNews = urlMainNews;
    }
}
