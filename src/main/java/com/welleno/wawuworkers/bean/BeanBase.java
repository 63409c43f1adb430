/*
 * Being Serializable, it makes every subclass, such as NeighbourBean, serializable too.
 */
package com.welleno.wawuworkers.bean;

import java.io.Serializable;

/**
 * Response envelope: success flag and the server message.
 */
public class BeanBase implements Serializable {

	private boolean success;
	private String info;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
