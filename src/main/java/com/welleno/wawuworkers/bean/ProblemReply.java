/*
 * Serializable record of one reply to a problem: its id, the problem it belongs to, a type code,
 * the replier's id and name, text, picture, time string and an optional reply target given by id
 * and name.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * replyObjId 0 = plain comment.
 */
public class ProblemReply implements Serializable {

	/**
	 * Boxed Integer, so unlike problemId it can be null.
	 */
	private Integer id;
	/**
	 * Write-only through this class's accessors: it has a setter but no getter.
	 */
	private int problemId;
	private int type;
	private Integer objId;
	private String name;
	private String content;
	private String pic;
	private String createtimeStr;
	/**
	 * A primitive int, so an unset target reads as 0 and the reply counts as a plain comment.
	 */
	private int replyObjId;
	private String replyObjName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setProblemId(int problemId) {
		this.problemId = problemId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Integer getObjId() {
		return objId;
	}

	public void setObjId(Integer objId) {
		this.objId = objId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCreatetimeStr() {
		return createtimeStr;
	}

	public void setCreatetimeStr(String createtimeStr) {
		this.createtimeStr = createtimeStr;
	}

	public int getReplyObjId() {
		return replyObjId;
	}

	public void setReplyObjId(int replyObjId) {
		this.replyObjId = replyObjId;
	}

	public String getReplyObjName() {
		return replyObjName;
	}

	public void setReplyObjName(String replyObjName) {
		this.replyObjName = replyObjName;
	}
}
