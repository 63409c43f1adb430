package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * contentType: 0 work content, 1 now content, 2 receipt, 3 material order.
 */
public class WorkContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private int contentType;
	private int itemType;
	private int itemState;
	private int orderId;
	private int orderManId;
	private int orderMaterialId;
	private boolean overdue;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getItemState() {
		return itemState;
	}

	public void setItemState(int itemState) {
		this.itemState = itemState;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderManId() {
		return orderManId;
	}

	public void setOrderManId(int orderManId) {
		this.orderManId = orderManId;
	}

	public int getOrderMaterialId() {
		return orderMaterialId;
	}

	public void setOrderMaterialId(int orderMaterialId) {
		this.orderMaterialId = orderMaterialId;
	}

	public boolean isOverdue() {
		return overdue;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}
}
