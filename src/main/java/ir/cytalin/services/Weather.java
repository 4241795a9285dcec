/*
 * Holds one day's forecast values as text. Each starts as an empty string, so getters return ""
 * rather than null for values never set.
 */
package ir.cytalin.services;

/**
 * One day of the weather service, filled by ServicesParser. All values stay as text.
 */
public class Weather {

    private String day = "";
    private String temp = "";
    private String symbol = "";
    private String condition = "";
    private String min = "";
    private String max = "";
    private String baresh = "";
    private String wind = "";
    private String city = "";
    private String pollution = "";

    /**
     * A package-private constructor: only code in ir.cytalin.services can create one.
     */
    Weather() {
    }

    public String getDay() {
        return day;
    }

    public String getTemp() {
        return temp;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * min and max are text as read, so comparing them as numbers needs parsing and a fallback for
     * the empty default.
     */
    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * The symbol is stored as given; nothing here maps it to an icon.
     */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setBaresh(String baresh) {
        this.baresh = baresh;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPollution(String pollution) {
        this.pollution = pollution;
    }
}
