/*
 * Serializable holder for one check entry: the project name, a type code with its display text,
 * and the order id it belongs to. WorkReceipt groups these by receipt day.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

public class CheckItem implements Serializable {

	private String projectName;
	private String typeStr;
	private int orderId;
	private int type;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
