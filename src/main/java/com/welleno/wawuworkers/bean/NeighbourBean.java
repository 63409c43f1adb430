/*
 * Response object for a page of neighbourhood posts. It inherits success and info from BeanBase
 * and adds a list of NeighbourItemBean entries. Each entry bundles a post's fields with its
 * praiser and comment lists, so one page carries a post together with its praises and comments.
 * The entry also holds currentPosition, a field set on the client side.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One feed page.
 */
public class NeighbourBean extends BeanBase {
	/**
	 * Null until set, so callers that iterate it must check first.
	 */
	private List<NeighbourItemBean> list;

	public List<NeighbourItemBean> getList() {
		return list;
	}

	public void setList(List<NeighbourItemBean> list) {
		this.list = list;
	}

	/** currentPosition is the client-side selected picture index. */
	public static class NeighbourItemBean implements Serializable {

		/**
		 * Boxed, so a missing id stays null; unlike NeighborDetialInfoBean, each entry carries its
		 * own post id.
		 */
		private Integer id;
		private int userId;
		private String userName;
		private String userPic;
		private int pv;
		private String areaName;
		private String createtimeStr;
		private String content;
		/**
		 * Same comma-joined picture names as NeighborDetialInfoBean.pic.
		 */
		private String pic;
		private String videoUrl;
		private boolean hasPraised;
		/**
		 * PraiserBean and CommentBean implement Serializable, which is needed to serialize a whole
		 * entry together with its lists.
		 */
		private List<PraiserBean> praiselist;
		private List<CommentBean> commentlist;
		/**
		 * A primitive int starting at 0, so the first picture is selected until it is set
		 * otherwise.
		 */
		private int currentPosition;

		public Integer getId() {
			return id;
		}

		public void setId(Integer id) {
			this.id = id;
		}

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

		public int getPv() {
			return pv;
		}

		public void setPv(int pv) {
			this.pv = pv;
		}

		public String getAreaName() {
			return areaName;
		}

		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}

		public String getCreatetimeStr() {
			return createtimeStr;
		}

		public void setCreatetimeStr(String createtimeStr) {
			this.createtimeStr = createtimeStr;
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

		public List<PraiserBean> getPraiselist() {
			return praiselist;
		}

		public void setPraiselist(List<PraiserBean> praiselist) {
			this.praiselist = praiselist;
		}

		public List<CommentBean> getCommentlist() {
			return commentlist;
		}

		public void setCommentlist(List<CommentBean> commentlist) {
			this.commentlist = commentlist;
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		public void setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
		}
	}
}
