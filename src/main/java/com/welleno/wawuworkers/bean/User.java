/*
 * Serializable profile of a user: account ids and token, name, phone, head picture, role code with
 * its display text, certification state, star rating, a sumNum count, and the city id and name.
 * The fixed serialVersionUID keeps earlier serialized copies readable as long as the field layout
 * stays compatible.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * Logged-in user or project member. type is the role code of AppConfig.getWorkerRoleNames; state 1 = certified.
 */
public class User implements Serializable {

	/**
	 * Changing this value makes earlier serialized User objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int tokenId;
	private String token;
	private String name;
	private String phone;
	private String headPic;
	/**
	 * Boxed, so it can be null; BaseActivity.isProjectManager and isSupervisor return false for
	 * null instead of throwing.
	 */
	private Integer type;
	private String typeString;
	/**
	 * Boxed like type; unboxing a null state into an int throws NullPointerException.
	 */
	private Integer state;
	private float star;
	private int sumNum;
	private int cityId;
	private String cityName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTokenId() {
		return tokenId;
	}

	public void setTokenId(int tokenId) {
		this.tokenId = tokenId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}

	public int getSumNum() {
		return sumNum;
	}

	public void setSumNum(int sumNum) {
		this.sumNum = sumNum;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
