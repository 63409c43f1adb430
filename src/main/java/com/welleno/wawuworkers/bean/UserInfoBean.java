/*
 * Serializable holder of a user's name, an area title and a picture, with plain accessors and no
 * logic.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	private String name;
	private String areaTitle;
	private String pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAreaTitle() {
		return areaTitle;
	}

	public void setAreaTitle(String areaTitle) {
		this.areaTitle = areaTitle;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
