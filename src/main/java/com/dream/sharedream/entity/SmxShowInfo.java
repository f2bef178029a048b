/*
 * Wraps one page of SmxShowVO rows under the result key.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of one page of dream posts.
 */
public class SmxShowInfo {

	private List<SmxShowVO> result;

	public List<SmxShowVO> getResult() {
		return result;
	}
}
