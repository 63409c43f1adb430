/*
 * Serializable record of one neighbourhood post: author id, name and picture, text, area name, pv
 * count, creation time string, comment count, pictures, a video URL and a praised flag. Unlike
 * NeighbourBean.NeighbourItemBean, it carries a comment count instead of the comment and praiser
 * lists, and it has no post id.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * One neighbourhood post; pic holds comma-joined picture names.
 */
public class NeighborDetialInfoBean implements Serializable {

	private int userId;
	private String userName;
	private String userPic;
	private String content;
	private String areaName;
	private int pv;
	private String createtimeStr;
	private int commentCount;
	/**
	 * Split on commas to get the individual names; for example, "a.jpg,b.jpg" yields two.
	 */
	private String pic;
	private String videoUrl;
	/**
	 * A primitive boolean, so an absent value reads as false.
	 */
	private boolean hasPraised;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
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

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public String getCreatetimeStr() {
		return createtimeStr;
	}

	public void setCreatetimeStr(String createtimeStr) {
		this.createtimeStr = createtimeStr;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public boolean isHasPraised() {
		return hasPraised;
	}

	public void setHasPraised(boolean hasPraised) {
		this.hasPraised = hasPraised;
	}
}
