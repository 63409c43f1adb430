/*
 * Serializable record of one scheduled work day: its index and count, state and type with their
 * display texts, work and receipt content, material and item references, and a check flag. isSkip
 * is the only field given an explicit initial value.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

public class WorkDayBean implements Serializable {
	public int dayIndex;
	public int dayNum;
	public int id;
	public boolean ischeck;
	public String materialName;
	public String nowContent;
	public int orderItemId;
	public int orderMaterialId;
	public String recepitContent;
	public int state;
	public String stateStr;
	public int templateWorkDayId;
	public int type;
	public String typeStr;
	public String workContent;
	public String workDate;
	public String workDateStr;
	/**
	 * The only field that toString leaves out.
	 */
	public boolean isSkip = false;

	/**
	 * Creates an empty day with every field at its default.
	 */
	public WorkDayBean(){

	}

	/**
	 * Sets only workDate; every other field keeps its default, and isSkip stays false.
	 */
	public WorkDayBean(String workDate) {
		this.workDate = workDate;
	}

	@Override
	public String toString() {
		return "WorkDayBean{" +
				"dayIndex=" + dayIndex +
				", dayNum=" + dayNum +
				", id=" + id +
				", ischeck=" + ischeck +
				", materialName='" + materialName + '\'' +
				", nowContent='" + nowContent + '\'' +
				", orderItemId=" + orderItemId +
				", orderMaterialId=" + orderMaterialId +
				", recepitContent='" + recepitContent + '\'' +
				", state=" + state +
				", stateStr='" + stateStr + '\'' +
				", templateWorkDayId=" + templateWorkDayId +
				", type=" + type +
				", typeStr='" + typeStr + '\'' +
				", workContent='" + workContent + '\'' +
				", workDate='" + workDate + '\'' +
				", workDateStr='" + workDateStr + '\'' +
				'}';
	}
}
