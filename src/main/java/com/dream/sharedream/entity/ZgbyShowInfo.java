/*
 * status reads as 0 and result as null when the answer lacks them.
 */
package com.dream.sharedream.entity;

/**
 * Response envelope of the role models.
 */
public class ZgbyShowInfo {

	private int status;
	private ZgbyShowVO result;

	public int getStatus() {
		return status;
	}

	public ZgbyShowVO getResult() {
		return result;
	}
}
