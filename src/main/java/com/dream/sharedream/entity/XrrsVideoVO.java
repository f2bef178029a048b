/*
 * Read-only after parsing, and Serializable so a whole video can be passed on, for example as an
 * Intent extra.
 */
package com.dream.sharedream.entity;

import java.io.Serializable;

/**
 * One video: its id, type, name, picture, address and QCloud id.
 */
public class XrrsVideoVO implements Serializable {

	private int videoId;
	private int videoType;
	private String videoName;
	private String videoPic;
	private String videoUrl;
	private String qCloudId;

	public int getVideoId() {
		return videoId;
	}

	public int getVideoType() {
		return videoType;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoPic() {
		return videoPic;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Parsing matches the field name qCloudId; this getter's spelling does not affect it.
	 */
	public String getqCloudId() {
		return qCloudId;
	}
}
