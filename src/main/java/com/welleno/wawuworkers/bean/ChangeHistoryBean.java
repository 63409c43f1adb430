/*
 * Holds one change record for an order: the start and end day values as longs, the reason, the
 * step, the summed days as text and flag ints. Its toString is meant for logging.
 */
package com.welleno.wawuworkers.bean;

public class ChangeHistoryBean {
    public long endUpdateDay;
    public int id;
    public int isDel;
    public int isWeek;
    public int nowType;
    public int orderId;
    public long startStartDay;
    public String nowStep;
    public String updateReason;
    public String updateSumDay;

    @Override
    public String toString() {
        // Prints every field except nowType and nowStep. The two long day values appear inside
        // quotes.
        return "ChangeHistoryBean{" +
                "endUpdateDay='" + endUpdateDay + '\'' +
                ", id=" + id +
                ", isDel=" + isDel +
                ", isWeek=" + isWeek +
                ", orderId=" + orderId +
                ", startStartDay='" + startStartDay + '\'' +
                ", updateReason='" + updateReason + '\'' +
                ", updateSumDay='" + updateSumDay + '\'' +
                '}';
    }
}
