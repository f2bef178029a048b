/*
 * status is an int, so an answer without it reads as 0; result may be null.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of the video groups.
 */
public class XrrsShowInfo {

	private int status;
	private List<XrrsShowVO> result;

	public int getStatus() {
		return status;
	}

	public List<XrrsShowVO> getResult() {
		return result;
	}
}
