/*
 * Holds one category's id, name and folder as text, each starting as an empty string rather than
 * null.
 */
package ir.cytalin.news;

/**
 * One category read from an asset file: the news categories by XMLParserNews and the bazaar
 * categories by XMLParserBazaar. The id starts as "", so an entry without one matches no item.
 */
public class Catagorize {

    /**
     * Package-private, so code in this package can set it directly without the setter.
     */
    String cat_id = "";
    String cat_name = "";
    String cat_folder = "";

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setCat_folder(String cat_folder) {
        this.cat_folder = cat_folder;
    }
}
