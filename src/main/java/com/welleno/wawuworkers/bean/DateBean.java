/*
 * Holds one calendar day as separate year, month and day numbers, plus a date string, an optional
 * tag and the check items for that day.
 */
package com.welleno.wawuworkers.bean;

import com.welleno.wawuworkers.util.Logger;

import java.util.List;

public class DateBean {
    public int year;
    public int month;
    public int day;
    public String tag;
    public String date;

    public List<CheckItem> items;

    public DateBean() {
    }

    public DateBean(int year, int month, int day, String date) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.date = date;
        // Logs through Logger.log, which writes only in debug mode. The tag and items are still
        // unset at this point, so the tag prints as null.
        Logger.log(toString());
    }

    @Override
    public String toString() {
        return "DateBean{" +
                "year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", tag='" + tag + '\'' +
                ", date='" + date + '\'' +
                '}';
    }
}
