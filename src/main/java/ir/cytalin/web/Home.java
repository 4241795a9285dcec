/*
 * Holds the home screen's data as one object: a date (Time), weather entries, prayer name/value
 * pairs, price rows, calendar events, a list of time strings and server messages. Each nested
 * static class is a plain bean of private fields with getters and setters. Home only stores and
 * returns the references it is given, with no copying, parsing or validation. Every field starts
 * null until its setter runs, except ServerMessage.title, which starts as an empty string. Almost
 * every value is kept as a String, so temperatures, prices and percentages reach callers as text.
 */
package ir.cytalin.web;

import java.util.List;

/**
 * Container only: each list or object here is set by its setter and read back unchanged by its
 * getter.
 */
public class Home {

    /**
     * Weather entries for the coming days; each Weather element itself carries today plus three
     * later days.
     */
    private List<Weather> itemNextDays;
    private Time time;
    private List<Pray> prayList;
    private List<Price> priceList;
    private List<Event> eventList;
    /**
     * Unlike the other lists, this holds bare strings rather than a nested bean type.
     */
    private List<String> listTime;
    /**
     * Read through getServerMestList and written through setServerMesList. The two accessor names
     * differ from each other and from the field, so a search for one name misses the others.
     */
    private List<ServerMessage> serverMesgList;

    /**
     * Returns null when setEventList was never called; the same holds for every getter in Home.
     */
    public List<Event> getEventList() {
        return eventList;
    }

    public List<Weather> getItemNextDays() {
        return itemNextDays;
    }

    public List<String> getListTime() {
        return listTime;
    }

    public List<Pray> getPrayList() {
        return prayList;
    }

    public List<Price> getPriceList() {
        return priceList;
    }

    public List<ServerMessage> getServerMestList() {
        return serverMesgList;
    }

    public Time getTime() {
        return time;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through getItemNextDays.
     */
    public void setItemNextDays(List<Weather> items) {
        this.itemNextDays = items;
    }

    public void setListTime(List<String> listTime) {
        this.listTime = listTime;
    }

    public void setPrayList(List<Pray> prayList) {
        this.prayList = prayList;
    }

    public void setPriceList(List<Price> priceList) {
        this.priceList = priceList;
    }

    public void setServerMesList(List<ServerMessage> serverMesgList) {
        this.serverMesgList = serverMesgList;
    }

    public void setTime(Time date) {
        this.time = date;
    }

    /**
     * Message record: a title, content body and version, a url and link, a group of alarm fields,
     * and an active flag held as an int. Only title has an initial value (an empty string); the
     * others stay null or zero until set.
     */
    public static class ServerMessage {
        private String title = "";
        private String content;
        /**
         * version and active are the only int fields here; the rest are Strings.
         */
        private int version;

        private String url;
        private String idAlarm;
        private String titleAlarm;
        private String link;
        private String statusAlarm;
        private String linkAlarm;
        /**
         * Held as a String, not a boolean, so whatever text arrives is kept unchanged and any
         * reading of it is left to the caller.
         */
        private String isDownloadAlarm;
        private String descriptionAlarm;
        /**
         * An int rather than a boolean, with no range enforced, so any int value is accepted and
         * returned.
         */
        private int active;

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

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIdAlarm() {
            return idAlarm;
        }

        public void setIdAlarm(String idAlarm) {
            this.idAlarm = idAlarm;
        }

        public String getTitleAlarm() {
            return titleAlarm;
        }

        public void setTitleAlarm(String titleAlarm) {
            this.titleAlarm = titleAlarm;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getStatusAlarm() {
            return statusAlarm;
        }

        public void setStatusAlarm(String statusAlarm) {
            this.statusAlarm = statusAlarm;
        }

        public String getLinkAlarm() {
            return linkAlarm;
        }

        public void setLinkAlarm(String linkAlarm) {
            this.linkAlarm = linkAlarm;
        }

        public String getIsDownloadAlarm() {
            return isDownloadAlarm;
        }

        public void setIsDownloadAlarm(String isDownloadAlarm) {
            this.isDownloadAlarm = isDownloadAlarm;
        }

        public String getDescriptionAlarm() {
            return descriptionAlarm;
        }

        public void setDescriptionAlarm(String descriptionAlarm) {
            this.descriptionAlarm = descriptionAlarm;
        }

        public int getActive() {
            return active;
        }

        public void setActive(int active) {
            this.active = active;
        }
    }


    /**
     * Calendar event entry with five String fields declared on one line. Accessors for date are
     * named getDateEvent/setDateEvent and those for offday are getOffDay/setOffDay, so the bean
     * property names do not match the field names.
     */
    public static class Event {
        private String date, event, day, offday, dayNum;

        public String getDateEvent() {
            return date;
        }

        public String getDay() {
            return day;
        }

        public String getDayNum() {
            return dayNum;
        }

        public String getEvent() {
            return event;
        }

        public String getOffDay() {
            return offday;
        }

        public void setDateEvent(String dateEvent) {
            this.date = dateEvent;
        }

        public void setDay(String day) {
            this.day = day;
        }

        /**
         * The parameter is named day, but this writes dayNum, not day.
         */
        public void setDayNum(String day) {
            this.dayNum = day;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setOffDay(String offday) {
            this.offday = offday;
        }
    }

    /**
     * Weather for one place across four days: current conditions with the today block, then
     * tomorrow, one day after tomorrow and two days after tomorrow. Each day has an icon, a min
     * and a max temperature and a label string, all stored as text. The day blocks share no logic,
     * so each must be set on its own.
     */
    public static class Weather {


        // city today
        private String cityName;
        /**
         * name is a field separate from cityName; nothing here links or derives one from the
         * other.
         */
        private String name;
        /**
         * Temperatures stay as text, with no unit handling or number parsing in this class, so a
         * value like "12" is returned exactly as set.
         */
        private String currentTemp;
        private String windSpeedName;
        private String iconWeahterToday;
        private String minTempToday;
        private String maxTempToday;
        private String today;

        // city tomorrow
        private String iconWeahterTomorrow;
        private String minTempTomorrow;
        private String maxTempTomorrow;
        private String tomorrow;

        // city two day after tomorrow
        private String iconWeahterTowTomorrow;
        private String minTempTowTomorrow;
        private String maxTempTowTomorrow;
        private String towDayAfterTomorrow;

        // city one day after tomorrow
        private String iconWeahterOneTomorrow;
        private String minTempOneTomorrow;
        private String maxTempOneTomorrow;
        private String oneDayAfterTomorrow;

        public String getCityName() {
            return cityName;
        }

        public String getCurrentTemp() {
            return currentTemp;
        }

        public String getIconWeahterOneTomorrow() {
            return iconWeahterOneTomorrow;
        }

        public String getIconWeahterToday() {
            return iconWeahterToday;
        }

        public String getIconWeahterTomorrow() {
            return iconWeahterTomorrow;
        }

        public String getIconWeahterTowTomorrow() {
            return iconWeahterTowTomorrow;
        }

        public String getMaxTempOneTomorrow() {
            return maxTempOneTomorrow;
        }

        public String getMaxTempToday() {
            return maxTempToday;
        }

        public String getMaxTempTomorrow() {
            return maxTempTomorrow;
        }

        public String getMaxTempTowTomorrow() {
            return maxTempTowTomorrow;
        }

        public String getMinTempOneTomorrow() {
            return minTempOneTomorrow;
        }

        public String getMinTempToday() {
            return minTempToday;
        }

        public String getMinTempTomorrow() {
            return minTempTomorrow;
        }

        public String getMinTempTowTomorrow() {
            return minTempTowTomorrow;
        }

        public String getName() {
            return name;
        }

        public String getOneDayAfterTomorrow() {
            return oneDayAfterTomorrow;
        }

        public String getToday() {
            return today;
        }

        public String getTomorrow() {
            return tomorrow;
        }

        public String getTowDayAfterTomorrow() {
            return towDayAfterTomorrow;
        }

        public String getWindSpeedName() {
            return windSpeedName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public void setCurrentTemp(String currentTemp) {
            this.currentTemp = currentTemp;
        }

        public void setIconWeahterOneTomorrow(String iconWeahterOneTomorrow) {

            this.iconWeahterOneTomorrow = iconWeahterOneTomorrow;
        }

        public void setIconWeahterToday(String iconWeahterToday) {
            this.iconWeahterToday = iconWeahterToday;
        }

        public void setIconWeahterTomorrow(String iconWeahterTomorrow) {
            this.iconWeahterTomorrow = iconWeahterTomorrow;
        }

        public void setIconWeahterTowTomorrow(String iconWeahterTowTomorrow) {
            this.iconWeahterTowTomorrow = iconWeahterTowTomorrow;
        }

        public void setMaxTempOneTomorrow(String maxTempOneTomorrow) {
            this.maxTempOneTomorrow = maxTempOneTomorrow;
        }

        public void setMaxTempToday(String maxTempToday) {
            this.maxTempToday = maxTempToday;
        }

        public void setMaxTempTomorrow(String maxTempTomorrow) {
            this.maxTempTomorrow = maxTempTomorrow;
        }

        public void setMaxTempTowTomorrow(String maxTempTowTomorrow) {
            this.maxTempTowTomorrow = maxTempTowTomorrow;
        }

        public void setMinTempOneTomorrow(String minTempOneTomorrow) {
            this.minTempOneTomorrow = minTempOneTomorrow;
        }

        public void setMinTempToday(String minTempToday) {
            this.minTempToday = minTempToday;
        }

        public void setMinTempTomorrow(String minTempTomorrow) {
            this.minTempTomorrow = minTempTomorrow;
        }

        public void setMinTempTowTomorrow(String minTempTowTomorrow) {
            this.minTempTowTomorrow = minTempTowTomorrow;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOneDayAfterTomorrow(String oneDayAfterTomorrow) {
            this.oneDayAfterTomorrow = oneDayAfterTomorrow;
        }

        public void setToday(String today) {
            this.today = today;
        }

        public void setTomorrow(String tomorrow) {
            this.tomorrow = tomorrow;
        }

        public void setTowDayAfterTomorrow(String towDayAfterTomorrow) {
            this.towDayAfterTomorrow = towDayAfterTomorrow;
        }

        public void setWindSpeedName(String windSpeedName) {
            this.windSpeedName = windSpeedName;
        }
    }

    /**
     * Date parts as separate strings: day of week, dat, month number, month name and year. No
     * field is computed from another, so nothing checks that month number and month name agree.
     */
    public static class Time {

        private String dayOfWeek, dat, monthNumber, monthName, year;

        public String getDat() {
            return dat;
        }

        public String getDayOfWeek() {
            return dayOfWeek;
        }

        public String getMonthName() {
            return monthName;
        }

        public String getMonthNumber() {
            return monthNumber;
        }

        public String getYear() {
            return year;
        }

        public void setDat(String date) {
            this.dat = date;
        }

        public void setDayOfWeek(String dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public void setMonthName(String monthName) {
            this.monthName = monthName;
        }

        public void setMonthNumber(String monthNumber) {
            this.monthNumber = monthNumber;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }

    /**
     * One name and value pair, both kept as text.
     */
    public static class Pray {
        private String name, value;


        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * One price row: item name, price, percent, change and query, all Strings set separately.
     * percent and change are not derived from price here.
     */
    public static class Price {

        private String itemName, price, percent, change, query;

        public String getChange() {
            return change;
        }

        public String getItemName() {
            return itemName;
        }

        public String getPercent() {
            return percent;
        }

        public String getPrice() {
            return price;
        }

        public String getQuery() {
            return query;
        }

        public void setChange(String change) {
            this.change = change;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setQuery(String query) {
            this.query = query;
        }
    }
}
