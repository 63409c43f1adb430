package com.welleno.wawuworkers.bean;

import java.io.Serializable;

public class CheckItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String projectName;
	private String typeStr;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTypeStr() {
		return typeStr;
	}

	public void setTypeStr(String typeStr) {
		this.typeStr = typeStr;
	}
}
