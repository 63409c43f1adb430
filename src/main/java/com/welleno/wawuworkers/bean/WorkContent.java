/*
 * Serializable record of one work line: its text, a content type, an item type and state, three
 * related ids and an overdue flag. It has setters only, so the values written here cannot be read
 * back through this class's own accessors.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * contentType: 0 work content, 1 now content, 2 receipt, 3 material order.
 */
public class WorkContent implements Serializable {

	private String content;
	private int contentType;
	private int itemType;
	private int itemState;
	private int orderId;
	private int orderManId;
	private int orderMaterialId;
	private boolean overdue;

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setItemState(int itemState) {
		this.itemState = itemState;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setOrderManId(int orderManId) {
		this.orderManId = orderManId;
	}

	public void setOrderMaterialId(int orderMaterialId) {
		this.orderMaterialId = orderMaterialId;
	}

	public void setOverdue(boolean overdue) {
		this.overdue = overdue;
	}
}
