/*
 * Has no setters, so reflection-based parsing such as Gson's fills result.
 */
package com.dream.sharedream.entity;

/**
 * Response envelope of a profile load or save: result holds the user.
 */
public class UserShowInfo {

	private UserInfo.ResultVO result;

	public UserInfo.ResultVO getResult() {
		return result;
	}
}
