/*
 * Serializable holder that pairs a type string with a list of XrrsVideoVO entries, accessed only
 * through getters and setters.
 */
package com.dream.sharedream.entity;

import java.io.Serializable;
import java.util.List;

public class XrrsShowVO implements Serializable {

	private String type;
	private List<XrrsVideoVO> video;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<XrrsVideoVO> getVideo() {
		return video;
	}

	public void setVideo(List<XrrsVideoVO> video) {
		this.video = video;
	}
}
