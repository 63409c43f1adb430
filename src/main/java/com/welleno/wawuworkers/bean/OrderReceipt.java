/*
 * Holds one check line of a receipt: the order item id, its text and three int flags for the
 * supervisor's and the user's ticks.
 */
package com.welleno.wawuworkers.bean;

/**
 * One receipt check line; isAdmin 0 hides the supervisor tick, isAdminOk/isUserOk 1 = ticked.
 */
public class OrderReceipt {
	private int orderItemId;
	private String content;
	/**
	 * The flags are ints, not booleans, so every unset flag reads as 0: the supervisor tick is
	 * hidden and nothing is ticked.
	 */
	private int isAdmin;
	private int isAdminOk;
	private int isUserOk;

	public int getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(int orderItemId) {
		this.orderItemId = orderItemId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getIsAdminOk() {
		return isAdminOk;
	}

	public void setIsAdminOk(int isAdminOk) {
		this.isAdminOk = isAdminOk;
	}

	public int getIsUserOk() {
		return isUserOk;
	}

	public void setIsUserOk(int isUserOk) {
		this.isUserOk = isUserOk;
	}
}
