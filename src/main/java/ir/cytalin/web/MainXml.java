/*
 * Flat bean for one parsed payload. It combines the message fields (title, content, version, url,
 * link, the alarm group and active) with city, date and prayer fields, all with plain getters and
 * setters. Nothing is computed or validated: each setter stores its argument and each getter
 * returns the stored value. Only title has a starting value, an empty string; the other Strings
 * start null, and version and active start at 0.
 */
package ir.cytalin.web;

public class MainXml {

    private String title = "";
    private String content;
    /**
     * version and active are the only int fields; every other value is text.
     */
    private int version;

    private String url;
    private String idAlarm;
    private String titleAlarm;
    private String link;
    private String statusAlarm;
    private String linkAlarm;
    private String isDownloadAlarm;
    private String descriptionAlarm;
    private int active;
    /**
     * Fifteen String fields on one line. city, day, month and dayofweek come first, then symbol,
     * deg, max, min and condition, and three prayer pairs: prayname/prayvalue,
     * pray1name/pray1value and pray2name/pray2value.
     */
    private String city, day, month, dayofweek, symbol, deg, prayname, prayvalue, pray1name, pray1value, pray2name, pray2value, max, min, condition;

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getPray1name() {
        return pray1name;
    }

    public void setPray1name(String pray1name) {
        this.pray1name = pray1name;
    }

    public String getPray1value() {
        return pray1value;
    }

    public void setPray1value(String pray1value) {
        this.pray1value = pray1value;
    }

    public String getPray2name() {
        return pray2name;
    }

    public void setPray2name(String pray2name) {
        this.pray2name = pray2name;
    }

    public String getPray2value() {
        return pray2value;
    }

    public void setPray2value(String pray2value) {
        this.pray2value = pray2value;
    }

    public String getPrayname() {
        return prayname;
    }

    public void setPrayname(String prayname) {
        this.prayname = prayname;
    }

    public String getPrayvalue() {
        return prayvalue;
    }

    public void setPrayvalue(String prayvalue) {
        this.prayvalue = prayvalue;
    }

    /**
     * max and min are Strings, so comparing them uses text order unless the caller parses them
     * first; for example, "9" sorts after "12".
     */
    public String getMax() {

        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDeg() {

        return deg;
    }

    public void setDeg(String deg) {
        this.deg = deg;
    }

    public String getDay() {

        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDayofweek() {
        return dayofweek;
    }

    public void setDayofweek(String dayofweek) {
        this.dayofweek = dayofweek;
    }

    public String getTitle() {

        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * From here down, most accessors use a lowercase letter after get or set (getversion, seturl,
     * getcity), unlike getTitle, getContent and getLink, and callers must use these exact names.
     */
    public int getversion() {
        return version;
    }

    public void setversion(int version) {
        this.version = version;
    }

    public String geturl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public String getidAlarm() {
        return idAlarm;
    }

    public void setidAlarm(String idAlarm) {
        this.idAlarm = idAlarm;
    }

    public String gettitleAlarm() {
        return titleAlarm;
    }

    public void settitleAlarm(String titleAlarm) {
        this.titleAlarm = titleAlarm;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getstatusAlarm() {
        return statusAlarm;
    }

    public void setstatusAlarm(String statusAlarm) {
        this.statusAlarm = statusAlarm;
    }

    public String getlinkAlarm() {
        return linkAlarm;
    }

    public void setlinkAlarm(String linkAlarm) {
        this.linkAlarm = linkAlarm;
    }

    public String getisDownloadAlarm() {
        return isDownloadAlarm;
    }

    public void setisDownloadAlarm(String isDownloadAlarm) {
        this.isDownloadAlarm = isDownloadAlarm;
    }

    public String getdescriptionAlarm() {
        return descriptionAlarm;
    }

    public void setdescriptionAlarm(String descriptionAlarm) {
        this.descriptionAlarm = descriptionAlarm;
    }

    /**
     * active is an int with no range check, so any value set is returned unchanged.
     */
    public int getactive() {
        return active;
    }

    public void setactive(int active) {
        this.active = active;
    }

    /**
     * city has no default and reads null until setcity runs.
     */
    public String getcity() {
        return city;
    }

    public void setcity(String city) {
        this.city = city;
    }

}
