/*
 * Serializable snapshot of a project's current work day: day position and totals, stage number and
 * name, planned and current content, material, receipt day, item state and the day's StandarBean
 * standards. Every field except orderWorkDayType has a namesake in Project. toString prints every
 * field, with the standards shown through StandarBean.toString.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;
import java.util.List;

public class TodayWorkBean implements Serializable {
    public int dayIndex;
    public int id;
    public int itemState;
    public String materialName;
    public String nowContent;
    public String nowStep;
    public int nowType;
    public int orderMaterialId;
    public String orderWorkDayType;
    public String projectName;
    public int receiptDay;
    public List<StandarBean> standards;
    public int sumDayNum;
    public int totalDayIndex;
    public String workContent;

    @Override
    public String toString() {
        // Prints id, itemState and standards first, so the printed order differs from the
        // declaration order.
        return "TodayWorkBean{" +
                "id=" + id +
                ", itemState=" + itemState +
                ", standards=" + standards +
                ", projectName='" + projectName + '\'' +
                ", dayIndex=" + dayIndex +
                ", sumDayNum=" + sumDayNum +
                ", totalDayIndex=" + totalDayIndex +
                ", nowStep='" + nowStep + '\'' +
                ", nowType=" + nowType +
                ", nowContent='" + nowContent + '\'' +
                ", workContent='" + workContent + '\'' +
                ", materialName='" + materialName + '\'' +
                ", orderMaterialId=" + orderMaterialId +
                ", receiptDay=" + receiptDay +
                ", orderWorkDayType='" + orderWorkDayType + '\'' +
                '}';
    }
}
