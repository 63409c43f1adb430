/*
 * Serializable record of one penalty on a project: the construction stage, days, content and
 * people involved, who raised it and when, the amount and reason, and a list of site images. All
 * fields are public and are set or read directly; toString prints every field and renders the
 * image list through ImgDetail.toString.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;
import java.util.List;

public class PunishInfoBean implements Serializable {
    public String constructionContent;
    public int constructionDays;
    public String constructionPeople;
    public int constructionStage;
    public String createTime;
    public int decorationOrderId;
    public int everPunish;
    public int id;
    public List<ImgDetail> pdetailslist;
    public String projectName;
    public float punishMoney;
    public String punishTheOriginator;
    public String punishTime;
    public String punishmentReason;
    public int stageDays;
    public String updateTime;


    @Override
    public String toString() {
        return "PunishInfoBean{" +
                "constructionContent='" + constructionContent + '\'' +
                ", constructionDays=" + constructionDays +
                ", constructionPeople='" + constructionPeople + '\'' +
                ", constructionStage=" + constructionStage +
                ", createTime='" + createTime + '\'' +
                ", decorationOrderId=" + decorationOrderId +
                ", everPunish=" + everPunish +
                ", id=" + id +
                ", pdetailslist=" + pdetailslist +
                ", projectName='" + projectName + '\'' +
                ", punishMoney=" + punishMoney +
                ", punishTheOriginator='" + punishTheOriginator + '\'' +
                ", punishTime='" + punishTime + '\'' +
                ", punishmentReason='" + punishmentReason + '\'' +
                ", stageDays=" + stageDays +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
    
    /**
     * A non-static inner class, so each ImgDetail holds a hidden reference to an enclosing
     * PunishInfoBean, needs one to be created, and serializes that outer instance along with
     * itself.
     */
    public class ImgDetail implements Serializable {
        public int  id;
        public String remark;
        public String scenePictures;

        @Override
        public String toString() {
            return "ImgDetail{" +
                    "id=" + id +
                    ", remark='" + remark + '\'' +
                    ", scenePictures='" + scenePictures + '\'' +
                    '}';
        }
    }
}
