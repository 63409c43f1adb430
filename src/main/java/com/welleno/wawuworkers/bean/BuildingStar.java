/*
 * Data holder for one rated entry: a picture index string, project name, position, text content,
 * step number, creation time string and a star value. It carries no logic or validation, and
 * fields keep Java defaults (null, 0, 0.0f) until set.
 */
package com.welleno.wawuworkers.bean;

public class BuildingStar {
	private String picIndex;
	private String projectName;
	private String position;
	private String content;
	private int step;
	private String createtime;
	/**
	 * A float, so a fractional rating such as 4.5 can be held.
	 */
	private float star;

	public String getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(String picIndex) {
		this.picIndex = picIndex;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public float getStar() {
		return star;
	}

	public void setStar(float star) {
		this.star = star;
	}
}
