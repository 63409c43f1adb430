/*
 * Holds one project's id, name and state code; an unset state reads as 0, the first code in the
 * class comment.
 */
package com.welleno.wawuworkers.bean;

/**
 * state: 0 未开工, 1 施工中, 2 已完成, 3 逾期.
 */
public class PersonalProject {
	private int id;
	private String projectName;
	private int state;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
