/*
 * Bundles everything one ServicesParser.parse call extracted: search results, price rows, news
 * items, weather entries, a single Pray, a dictionary meaning and the corrected-query data taken
 * with Jsoup. It is a plain holder, and its getters return the very lists the parser built, not
 * copies.
 */
package ir.cytalin.services;

import ir.cytalin.web.Search2;

import java.util.List;

public class ServicesList {

    private Pray pray;
    private List<Search2> searchList;
    private List<Price> priceList;
    private List<Weather> weatherList;
    private List<SubNews> newsList;
    /**
     * Starts as "", but parse always calls setTranslate and passes null when no firstMean tag
     * closed.
     */
    private String translate = "";
    /**
     * parse fills suggestion with the inner HTML of the corrected elements and corrected with
     * their plain text, so only suggestion can keep markup.
     */
    private String suggestion;
    private String corrected;

    public String getCorrected() {
        return corrected;
    }

    public void setCorrected(String corrected) {
        this.corrected = corrected;
    }

    public List<SubNews> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<SubNews> newsList) {
        this.newsList = newsList;
    }

    public Pray getPray() {
        return pray;
    }

    public void setPray(Pray pray) {
        this.pray = pray;
    }

    public List<Price> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<Price> priceList) {
        this.priceList = priceList;
    }

    public List<Search2> getSearchList() {
        return searchList;
    }

    public void setSearchList(List<Search2> searchList) {
        this.searchList = searchList;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setWeatherList(List<Weather> weatherList) {
        this.weatherList = weatherList;
    }

    public List<Weather> getWeatherList() {
        return weatherList;
    }
}
