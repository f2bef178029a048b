/*
 * Has no setters, so parsing fills result; a missing list leaves it null.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of one page of a video type.
 */
public class XrrsMoreInfo {

	private List<XrrsMoreVO> result;

	public List<XrrsMoreVO> getResult() {
		return result;
	}
}
