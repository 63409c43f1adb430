/*
 * Holds a finished project's name, address, end and work times, a picture string and a user id.
 * Its toString prints all six fields for logging.
 */
package com.welleno.wawuworkers.bean;

public class ProjectCompleteBean {
    public String address;
    public String endTimeStr;
    public String workTimeStr;
    public String projectName;
    public String pic;
    public int userId;

    @Override
    public String toString() {
        return "ProjectCompleteBean{" +
                "address='" + address + '\'' +
                ", endTimeStr='" + endTimeStr + '\'' +
                ", workTimeStr='" + workTimeStr + '\'' +
                ", projectName='" + projectName + '\'' +
                ", pic='" + pic + '\'' +
                ", userId=" + userId +
                '}';
    }
}
