/*
 * Holds the parsed result of one search, as returned by Parser.parser and read by DownloadXmlTask.
 * mode chooses which fields matter. For word, firstMean, phonetic, url and the element list drive
 * the header and tag-group cards. For sentence, mMean fills the single card, while word and wMean
 * are only logged. Each field is a plain reference with its own getter and setter.
 */
package ir.cytalin.translate;

import java.util.List;

public class phrase {
    private String firstMean;
    private String phonetic;
    private String synonyms;
    private List<element> elements;
    private String url;
    private String pingil;
    private String uuid;
    private String mode;
    private List<String> word;
    private String mMean;
    private List<String> wMean;

    /**
     * The argument order differs from the field order: mMean comes before word and wMean, and uuid
     * is set through setUuid.
     */
    public phrase(String firstMean,String phonetic,String synonyms,
                  List<element> elements,String url,String pingil,String uuid,
                  String mode,String mMean,List<String> word,List<String> wMean) {

        this.firstMean = firstMean;
        this.phonetic = phonetic;
        this.synonyms = synonyms;
        this.elements = elements;
        this.url = url;
        this.pingil = pingil;
        setUuid(uuid);
        this.mode = mode;
        this.mMean = mMean;
        this.word = word;
        this.wMean=wMean;

    }

    public String getFirstMean() {
        return firstMean;
    }

    public String getMode() {
        return mode;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getPingil() {
        return pingil;
    }

    public String getSyn() {
        return synonyms;
    }

    /**
     * Returns the list of tag groups, not a tag. Each element becomes one card in onPostExecute.
     */
    public List<element> getTg() {
        return elements;
    }

    /**
     * A path relative to the service host, which DownloadXmlTask prefixes; null or empty means
     * there is no audio.
     */
    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public List<String> getWord() {
        return word;
    }

    public String getmMean() {
        return mMean;
    }

    public List<String> getwMean() {
        return wMean;
    }

    public void setFirstMean(String firstMean) {
        this.firstMean = firstMean;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setPingil(String pingil) {
        this.pingil = pingil;
    }

    public void setSyn(String syn) {
        this.synonyms = syn;
    }

    public void setTg(List<element> tg) {
        this.elements = tg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setWord(List<String> word) {
        this.word = word;
    }

    public void setmMean(String mMean) {
        this.mMean = mMean;
    }

    public void setwMean(List<String> wMean) {
        this.wMean = wMean;
    }
}
