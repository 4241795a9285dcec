/*
 * Checks CalendarUtils in both directions, from a Gregorian date to Persian year/month/day and
 * from a PersianDate back to Gregorian, with the fields joined by slashes and not padded.
 */
package ir.cytalin.download;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The Persian (Solar Hijri) dates the Download rows show, around new years and leap days. */
public class CalendarUtilsTest {

    private static String persian(int year, int month, int day) {
        CalendarUtils c = new CalendarUtils(year, month, day);
        return c.getIranianYear() + "/" + c.getIranianMonth() + "/" + c.getIranianDay();
    }

    private static String gregorian(int year, int month, int day) {
        CalendarUtils c = new CalendarUtils(new PersianDate(year, month, day));
        return c.getGregorianYear() + "/" + c.getGregorianMonth() + "/" + c.getGregorianDay();
    }

    @Test
    public void gregorianToPersianAndBack() {
        // 2017-03-20 is day 30 of month 12 of the leap year 1395, and 1396 begins the next day.
        assertEquals("1395/12/30", persian(2017, 3, 20));
        assertEquals("1396/1/1", persian(2017, 3, 21));
        assertEquals("1396/4/21", persian(2017, 7, 12));
        // Months 1 to 6 have 31 days each, so 1396/7/1 falls 186 days after 2017-03-21, which is
        // 23 September.
        assertEquals("1396/7/1", persian(2017, 9, 23));
        assertEquals("1403/12/30", persian(2025, 3, 20));
        assertEquals("1404/1/1", persian(2025, 3, 21));
        // 1404 is not a leap year, so its last month ends on day 29.
        assertEquals("1404/12/29", persian(2026, 3, 20));
        assertEquals("1405/1/1", persian(2026, 3, 21));
        assertEquals("2017/7/12", gregorian(1396, 4, 21));
        assertEquals("2025/3/20", gregorian(1403, 12, 30));
        assertEquals("2026/3/21", gregorian(1405, 1, 1));
    }
}
