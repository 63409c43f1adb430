/*
 * Plain data holder for one answer entry: who answered (pic, name), when, the answer text, the
 * problem it replies to, the project name and a step number. It has no logic, and its values are
 * only set and read through the accessors.
 */
package com.welleno.wawuworkers.bean;

public class Answer {
	private String pic;
	private String name;
	private String time;
	private String content;
	private String problem;
	private String projectName;
	private int step;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
