/*
 * Holds one product's fields as raw text, prices and update time included, so nothing here
 * formats, converts or validates them.
 */
package ir.cytalin.bazaar;

/**
 * One product of the bazaar lists, filled by XMLParserBazaar. Every field is a string and stays
 * null until its setter runs.
 */
public class Bazaar2 {

    private String prodID;
    private String catID;
    private String availabilityStatus;
    private String url;
    private String name;
    private String sourceName;
    private String status;
    /**
     * Price and oldPrice are separate strings. Comparing them, for example to show a discount,
     * means parsing both and handling null when one was never set.
     */
    private String price;
    private String oldPrice;
    /**
     * The update time is kept as the text read; no format is enforced here.
     */
    private String updateTime;
    private String hasTable;
    /**
     * image and originImage are independent fields; setting one never fills the other.
     */
    private String image;
    private String originImage;

    /**
     * An explicit empty constructor: an instance starts with every field null and is filled one
     * setter at a time.
     */
    public Bazaar2() {
    }

    public String getCatID() {
        return catID;
    }

    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getPrice() {
        return price;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getImage() {
        return image;
    }

    public void setProdID(String prodID) {
        this.prodID = prodID;
    }

    public void setCatID(String catID) {
        this.catID = catID;
    }

    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setHasTable(String hasTable) {
        this.hasTable = hasTable;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setOriginImage(String originImage) {
        this.originImage = originImage;
    }
}
