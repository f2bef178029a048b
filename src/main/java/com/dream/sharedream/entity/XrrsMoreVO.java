/*
 * A read-only row parsed from the server's JSON; the getters return the fields unchanged.
 */
package com.dream.sharedream.entity;

/**
 * One video row: the video in result, its likes and comments, isUp (1 when the user liked it)
 * and its time.
 */
public class XrrsMoreVO {

	private XrrsVideoVO result;
	private int upNum;
	private int commNum;
	/**
	 * Integer rather than int, so an absent value reads as null, not 0.
	 */
	private Integer isUp;
	private String time;

	public XrrsVideoVO getResult() {
		return result;
	}

	public int getUpNum() {
		return upNum;
	}

	public int getCommNum() {
		return commNum;
	}

	public Integer getIsUp() {
		return isUp;
	}

	public String getTime() {
		return time;
	}
}
