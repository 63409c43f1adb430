/*
 * Carries an order's project name, address and begin, end and work times as ready-made strings,
 * plus an int day index. Its toString prints all seven fields.
 */
package com.welleno.wawuworkers.bean;

public class OrderBean {
    public String projectName;
    public int totalDayIndex;
    public String addressStr;
    public String itemBeginTimeStr;
    public String itemEndTimeStr;
    public String endTimeStr;
    public String workTimeStr;

    @Override
    public String toString() {
        // A null string field appears as the word null, inside quotes.
        return "OrderBean{" +
                "projectName='" + projectName + '\'' +
                ", totalDayIndex=" + totalDayIndex +
                ", addressStr='" + addressStr + '\'' +
                ", itemBeginTimeStr='" + itemBeginTimeStr + '\'' +
                ", itemEndTimeStr='" + itemEndTimeStr + '\'' +
                ", endTimeStr='" + endTimeStr + '\'' +
                ", workTimeStr='" + workTimeStr + '\'' +
                '}';
    }
}
