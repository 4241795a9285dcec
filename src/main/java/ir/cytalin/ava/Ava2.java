/*
 * Holds one song's fields as plain text, exactly as read. Nothing is parsed or checked, and each
 * field stays null until its setter runs.
 */
package ir.cytalin.ava;

/**
 * One song of a music list or of the stored playlist, as read from a "doc" element.
 */
public class Ava2 {
    private String id;
    private String url;
    private String caption;
    private String artist;
    private String album;
    /**
     * Size, bitrate and visit are kept as the text read, so any arithmetic on them needs parsing
     * first.
     */
    private String size;
    private String bitrate;
    private String visit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getvisit() {
        return visit;
    }

    public void setvisit(String visit) {
        this.visit = visit;
    }
}
