/*
 * Keeps a year, month and day as decimal strings built once in the constructor, and prints them
 * joined by slashes.
 */
package ir.cytalin.download;

/**
 * A Solar Hijri date made by CalendarUtils. The getters return strings, which CalendarUtils
 * parses back to numbers; no zero padding.
 */
public class PersianDate {

    private String year;
    private String month;
    private String day;

    /**
     * Numbers are stored with String.valueOf, so month 7 becomes "7", not "07".
     */
    public PersianDate(int year, int month, int day) {
        this.year = String.valueOf(year);
        this.month = String.valueOf(month);
        this.day = String.valueOf(day);
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    @Override
    public String toString() {
        // Parts are joined in year/month/day order with no padding.
        return year + "/" + month + "/" + day;
    }
}
