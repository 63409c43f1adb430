/*
 * Groups the CheckItem entries of one receipt day; items stays null until set.
 */
package com.welleno.wawuworkers.bean;

import java.util.List;

public class WorkReceipt {
	private String receiptDay;
	private List<CheckItem> items;

	public String getReceiptDay() {
		return receiptDay;
	}

	public void setReceiptDay(String receiptDay) {
		this.receiptDay = receiptDay;
	}

	public List<CheckItem> getItems() {
		return items;
	}

	public void setItems(List<CheckItem> items) {
		this.items = items;
	}
}
