/*
 * Data holder for one notice: id, title, content, creation time string and a read marker.
 */
package com.welleno.wawuworkers.bean;

/**
 * haveRead 0 = unread.
 */
public class Notice {
	private int id;
	private String title;
	private String content;
	private String createtime;
	/**
	 * Being an int, a new Notice starts at 0, meaning unread, until this is set.
	 */
	private int haveRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public int getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(int haveRead) {
		this.haveRead = haveRead;
	}
}
