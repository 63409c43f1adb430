/*
 * Holds one site filter entry's id and project name.
 */
package com.welleno.wawuworkers.bean;

/**
 * Site filter entry; id -1 = all sites.
 */
public class ProjectScreen {
	/**
	 * An unset id reads as 0, not as the all-sites value.
	 */
	private int id;
	private String projectName;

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
}
