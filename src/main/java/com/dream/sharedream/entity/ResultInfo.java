/*
 * Read-only bean holding a single int status.
 */
package com.dream.sharedream.entity;

/**
 * Response envelope of a call whose only answer is its status.
 */
public class ResultInfo {

	private int status;

	public int getStatus() {
		return status;
	}
}
