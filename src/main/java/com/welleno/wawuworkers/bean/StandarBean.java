/*
 * Serializable record of one standard item of a work day, tied to that day by orderWorkDayId: a
 * title, the expected content and picture, the real content and picture recorded against them, and
 * a check flag kept both as an int and as text. toString prints every field.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

public class StandarBean implements Serializable {
    public String content;
    public int id;
    public int ischeck;
    public String ischeckStr;
    public int orderWorkDayId;
    public String pic;
    public String realContent;
    public String realPic;
    public String title;

    @Override
    public String toString() {
        return "StandarBean{" +
                "content='" + content + '\'' +
                ", id=" + id +
                ", ischeck=" + ischeck +
                ", ischeckStr='" + ischeckStr + '\'' +
                ", orderWorkDayId=" + orderWorkDayId +
                ", pic='" + pic + '\'' +
                ", realContent='" + realContent + '\'' +
                ", realPic='" + realPic + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
