/*
 * Serializable record of one comment: its id, the id it refers to, the author's id, name and
 * picture, the text, an optional reply target and the time string. It has plain accessors only,
 * and content is returned exactly as stored, with no decoding.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * Comment on a neighbourhood post; content is URL-encoded, replyUserId 0 = plain comment.
 */
public class CommentBean implements Serializable {

	private int id;
	private int referId;
	/**
	 * Boxed, so it may be null; unboxing a missing value into an int throws NullPointerException.
	 */
	private Integer userId;
	private String userName;
	private String userPic;
	private String content;
	/**
	 * A primitive int, so an unset reply target reads as 0, the plain-comment value.
	 */
	private int replyUserId;
	private String referName;
	private String commentTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getReferId() {
		return referId;
	}

	public void setReferId(int referId) {
		this.referId = referId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReferName() {
		return referName;
	}

	public void setReferName(String referName) {
		this.referName = referName;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
}
