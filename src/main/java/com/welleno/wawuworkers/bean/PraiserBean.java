/*
 * Serializable pair of a user id and name for one person who praised a post, as held in
 * NeighbourItemBean.praiselist.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

public class PraiserBean implements Serializable {

	private int userId;
	private String userName;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
