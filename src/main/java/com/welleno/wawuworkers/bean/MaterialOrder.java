/*
 * Data holder for one material order: the number and names that identify it, the material's spec,
 * level, quantity and remark, creation and delivery time strings, and a state code paired with a
 * display string stateStr. Nothing here keeps state and stateStr in step; each is set separately.
 */
package com.welleno.wawuworkers.bean;

/**
 * state: 0 未审核, 1 审核中, else 已验收.
 */
public class MaterialOrder {
	private int id;
	private String orderNum;
	private String materialName;
	private String projectName;
	private String spec;
	private String level;
	/**
	 * A primitive int, so an unset quantity reads as 0.
	 */
	private int quantity;
	private String remark;
	private String createTime;
	private String deliverTime;
	/**
	 * Under the class comment's mapping, any value other than 0 or 1, such as 2 or -1, falls into
	 * the last state.
	 */
	private int state;
	private String stateStr;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDeliverTime() {
		return deliverTime;
	}

	public void setDeliverTime(String deliverTime) {
		this.deliverTime = deliverTime;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStateStr() {
		return stateStr;
	}

	public void setStateStr(String stateStr) {
		this.stateStr = stateStr;
	}
}
