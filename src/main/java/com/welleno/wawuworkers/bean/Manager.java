package com.welleno.wawuworkers.bean;

/**
 * Data holder for one manager entry: id, name, head picture, a project string and an int avg
 * value, all set and read through plain accessors.
 */
public class Manager {
	private int id;
	private String name;
	private String headPic;
	private String projectString;
	/**
	 * An int, so any fractional average is lost before it is stored here.
	 */
	private int avg;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public String getProjectString() {
		return projectString;
	}

	public void setProjectString(String projectString) {
		this.projectString = projectString;
	}

	public int getAvg() {
		return avg;
	}

	public void setAvg(int avg) {
		this.avg = avg;
	}
}
