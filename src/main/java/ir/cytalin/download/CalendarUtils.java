/*
 * Converts a single date between the Gregorian and Iranian (Solar Hijri) calendars by routing
 * every conversion through a Julian Day Number kept in JDN. Each constructor feeds either
 * setGregorianDate or setIranianDate. Those methods compute JDN and then refill both sets of date
 * fields from it. IranianCalendar is the shared step that fills gYear, march and leap from irYear.
 * The steps after it read those fields, so it has to run before them.
 */
package ir.cytalin.download;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Convert Iranian(Solar Hijri) <-> Gregorian Calendar
 */
public class CalendarUtils {

    private int gYear;
    private int gMonth;
    private int gDay;
    private int irYear;
    private int irMonth;
    private int irDay;
    private int leap;
    private int march;
    private int JDN;

    public CalendarUtils() {
        Calendar gregorianCalendar = new GregorianCalendar();

        int year = gregorianCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 range that
        // gregorianDateToJDN expects; getGregorianDate subtracts it again.
        int month = gregorianCalendar.get(Calendar.MONTH) + 1;
        int day = gregorianCalendar.get(Calendar.DAY_OF_MONTH);

        setGregorianDate(year, month, day);
    }

    public CalendarUtils(int gregorianYear, int gregorianMonth, int gregorianDay) {
        setGregorianDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    public CalendarUtils(PersianDate persianDate) {
        // The PersianDate parts are strings, so a non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        int irYear = Integer.parseInt(persianDate.getYear());
        int irMonth = Integer.parseInt(persianDate.getMonth());
        int irDay = Integer.parseInt(persianDate.getDay());
        setIranianDate(irYear, irMonth, irDay);
    }

    public CalendarUtils(Calendar calendar) {
        int gregorianYear = calendar.get(Calendar.YEAR);
        int gregorianMonth = calendar.get(Calendar.MONTH) + 1;
        int gregorianDay = calendar.get(Calendar.DAY_OF_MONTH);
        setGregorianDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    public CalendarUtils(Date date) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        int gregorianYear = cal.get(Calendar.YEAR);
        int gregorianMonth = cal.get(Calendar.MONTH) + 1;
        int gregorianDay = cal.get(Calendar.DAY_OF_MONTH);
        setGregorianDate(gregorianYear, gregorianMonth, gregorianDay);
    }

    /**
     * calculates Iranian Calendar simple leap year (normal year of 365 days or a leap year of 366 days)
     */
    private void IranianCalendar() {
        int[] breaks = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
                1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};
        int bl = breaks.length;
        // gYear is set to the Gregorian year in which Iranian year irYear begins, which overwrites
        // any Gregorian year already stored; this is why both setters call JDNToGregorian last.
        gYear = irYear + 621;
        int leapJ = -14;
        int jp = breaks[0];
        int jm;
        int jump = 0;

        // Walks the ascending breaks array and adds the leap count of each whole span that irYear
        // has passed. It stops at the first break above irYear, which leaves jp as the last break
        // not above irYear and jump as the length of the span containing it.
        for (int i = 1; i < bl; i += 1) {
            jm = breaks[i];
            jump = jm - jp;
            if (irYear >= jm) {
                leapJ = leapJ + (jump / 33) * 8 + (((jump % 33) / 4));
                jp = jm;
            } else {
                break;
            }
        }

        int n = irYear - jp;
        // n counts the years since jp, and the leaps in this partial span are added with the same
        // 33-year and 4-year pattern; the +3 rounds the remainder up.
        leapJ = leapJ + (n / 33) * 8 + (((n % 33) + 3) / 4);
		if ((jump % 33) == 4 && (jump - n) == 4) {
            leapJ = leapJ + 1;
        }

        int leapG = gYear / 4 - ((gYear / 100 + 1) * 3) / 4 - 150;
        // march is the day of March in gYear on which Iranian month 1, day 1 falls;
        // IranianDateToJDN and JDNToIranian both use gregorianDateToJDN(gYear, 3, march) as the
        // first day of the year.
        march = 20 + leapJ - leapG;
        if ((jump - n) < 6) {
            n = n - jump + ((jump + 4) / 33) * 33;
        }
        leap = (((n + 1) % 33 - 1) % 4);

        // Java's % keeps the sign of the dividend, so when (n + 1) % 33 is 0 the expression above
        // gives -1 % 4 = -1, which is mapped to 4; JDNToIranian treats leap == 1 as a leap year.
        if (leap == -1) {
            leap = 4;
        }
    }

    /**
     * @return Julian Day Number of the Iranian date
     */
    private int IranianDateToJDN() {
        IranianCalendar();
        // Adds the day offset inside the year: months 1 to 6 have 31 days and later months have
        // 30. For example, irMonth 8 gives 7*31 - 1*1 = 216 = 186 + 30, and irDay counts from 1.
        return gregorianDateToJDN(gYear, 3, march) + (irMonth - 1) * 31 - (irMonth / 7) * (irMonth - 7) + irDay - 1;
    }

    /**
     * sets Gregorian Year, Gregorian Month, Gregorian day from JDN
     */
    private void JDNToGregorian() {
        int j = 4 * JDN + 139361631;
        int i = ((4 * JDN + 183187720) / 146097) * 3 / 4 * 4 - 3908;
        int l = (j + i) % 1461 / 4 * 5 + 308;
        gDay = l % 153 / 5 + 1;
        gMonth = (l / 153 % 12) + 1;
        // (8 - gMonth) / 6 is 1 only for months 1 and 2, which moves them into the next year,
        // matching gregorianDateToJDN, whose years are counted from March.
        gYear = (j + i) / 1461 - 100100 + (8 - gMonth) / 6;

    }

    /**
     * converts julian date to persian date
     */
    private void JDNToIranian() {
        // The Iranian year is first estimated as gYear - 621 and then corrected by comparing JDN
        // with the start of that year.
        JDNToGregorian();

        irYear = gYear - 621;
        IranianCalendar();

        int jdn1f = gregorianDateToJDN(gYear, 3, march);
        // k is the day index counted from the Iranian new year. For example, k = 185 gives month
        // 6, day 31, while k = 186 becomes 0 and gives month 7, day 1.
        int k = JDN - jdn1f;
        if (k >= 0) {
            if (k <= 185) {
                irMonth = 1 + (k / 31);
                irDay = (k % 31) + 1;
                return;
            } else {
                k = k - 186;
            }
        } else {
            // A negative k means the date falls before this Gregorian year's Iranian new year, so
            // it belongs to the previous Iranian year. Adding 179 (or 180 when leap is 1) turns k
            // into an offset from month 7, day 1.
            irYear = irYear - 1;
            k = k + 179;
            if (leap == 1) {
                k = k + 1;
            }
        }
        irMonth = 7 + k / 30;
        irDay = (k % 30 + 1);
    }

    /**
     * Calculates the JDN of a Gregorian date.
     *
     * @param gYear  Gregorian Year
     * @return Julian Day Number or JDN
     */
    private int gregorianDateToJDN(int gYear, int gMonth, int gDay) {
        // (gMonth - 8) / 6 is -1 for January and February and 0 otherwise, and (gMonth + 9) % 12
        // maps March to 0 and February to 11. Years are therefore counted from March, so leap days
        // fall at the end of the year; the subtracted term is the century correction.
        return (((((gYear + 100100 + (gMonth - 8) / 6) * 1461) / 4) + ((153 * ((gMonth + 9) % 12) + 2) / 5) + gDay - 34840408) - ((3 * (((gYear + 100100 + (gMonth - 8) / 6) / 100))) / 4) + 752);

    }

    /**
     * Calculates the JDN of a Julian calendar date.
     *
     * @param gYear  Julian Year
     * @return Julian Day Number or JDN
     */
    private int julianDateToJDN(int gYear, int gMonth, int gDay) {
        // Same arithmetic as gregorianDateToJDN, but without the century correction term.
        return (gYear + 100100 + (gMonth - 8) / 6) * 1461 / 4 + (153 * ((gMonth + 9) % 12) + 2) / 5 + gDay - 34840408;
    }

    /**
     * converts Gregorian to Iranian day of the month.
     */
    private void setGregorianDate(int gYear, int gMonth, int gDay) {
        this.gYear = gYear;
        this.gMonth = gMonth;
        this.gDay = gDay;

        JDN = gregorianDateToJDN(gYear, gMonth, gDay);
        // JDNToIranian fills the Iranian fields but overwrites gYear along the way, so
        // JDNToGregorian runs again to rebuild all three Gregorian fields from JDN.
        JDNToIranian();
        JDNToGregorian();

    }

    private void setIranianDate(int irYear, int irMonth, int irDay) {
        this.irYear = irYear;
        this.irMonth = irMonth;
        this.irDay = irDay;

        JDN = IranianDateToJDN();
        // The Iranian fields are recomputed from JDN rather than kept as passed, so they come out
        // in the same form as after a Gregorian set.
        JDNToIranian();
        JDNToGregorian();
    }

    /**
     * @return Iranian Day Of Week
     */
    public int getDayOfWeek() {
        // The result lies in 0 to 6 for a non-negative JDN, and no offset is applied to it.
        return JDN % 7;
    }

    /**
     * @return gregorian date
     */
    public Date getGregorianDate() {
        // GregorianCalendar months are zero-based, hence gMonth - 1; the time of day is midnight
        // in the default time zone.
        return new GregorianCalendar(this.gYear, this.gMonth - 1, this.gDay).getTime();
    }

    public int getGregorianDay() {
        return gDay;
    }

    public int getGregorianMonth() {
        return gMonth;
    }

    public int getGregorianYear() {
        return gYear;
    }

    /**
     * @return Iranian (Solar Hijri) date
     */
    public PersianDate getIranianDate() {
        return new PersianDate(irYear, irMonth, irDay);
    }

    public int getIranianDay() {
        return irDay;
    }

    public int getIranianMonth() {
        return irMonth;
    }

    public int getIranianYear() {
        return irYear;
    }

    @Override
    public String toString() {
        return "Gregorian:[" + getGregorianDate() + "], Iranian:[" + getIranianDate() + "]";
    }
}
