/*
 * Groups the work days of one month, named by year and month, in a list.
 */
package com.welleno.wawuworkers.bean;

import java.util.ArrayList;

public class WorkCalendarBean {
    public int year;
    public int month;
    public ArrayList<WorkDayBean> list;
}
