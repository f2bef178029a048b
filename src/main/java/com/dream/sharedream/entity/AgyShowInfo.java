/*
 * Wraps the list of AgyShowVO items under the result key.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of an activity list.
 */
public class AgyShowInfo {

	private List<AgyShowVO> result;

	public List<AgyShowVO> getResult() {
		return result;
	}
}
