/*
 * Holds a work type with its big and small categories as strings. It can be built empty or with
 * all three values.
 */
package com.welleno.wawuworkers.bean;

public class WorkTypeBean {
    public String workType;
    public String workBig;
    public String workSmall;

    public WorkTypeBean(String workType, String workBig, String workSmall) {
        this.workType = workType;
        this.workBig = workBig;
        this.workSmall = workSmall;
    }

    /**
     * Leaves all three fields null.
     */
    public WorkTypeBean() {
    }

    @Override
    public String toString() {
        return "WorkTypeBean{" +
                "workType='" + workType + '\'' +
                ", workBig='" + workBig + '\'' +
                ", workSmall='" + workSmall + '\'' +
                '}';
    }
}
