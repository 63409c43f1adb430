/*
 * Data holder for one reported problem: the reporter's name and picture, a time string, the
 * problem text, pictures, the project's name and address, a step number, a day count and the list
 * of replies. Unlike ProblemReply, it is not Serializable, so it cannot be put whole into an
 * Intent extra as a Serializable.
 */
package com.welleno.wawuworkers.bean;

import java.util.List;

public class Problem {
	private int id;
	private String userName;
	private String userPic;
	private String timeStr;
	private String problem;
	private String pic;
	private String projectName;
	private String address;
	private int step;
	/**
	 * A primitive int, so an unset day count reads as 0.
	 */
	private int dayNum;
	/**
	 * Holds ProblemReply objects and is null until set, so callers must check before iterating.
	 */
	private List<ProblemReply> proReplys;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getTimeStr() {
		return timeStr;
	}

	public void setTimeStr(String timeStr) {
		this.timeStr = timeStr;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getDayNum() {
		return dayNum;
	}

	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}

	public List<ProblemReply> getProReplys() {
		return proReplys;
	}

	public void setProReplys(List<ProblemReply> proReplys) {
		this.proReplys = proReplys;
	}
}
