/*
 * Two-level reply: the status string sits inside ResultVO, so it is read as
 * getResult().getStatus().
 */
package com.dream.sharedream.entity;

/**
 * Response envelope of a new dream post: result.status is "ok" when it is saved.
 */
public class PhotoShowInfo {

	private ResultVO result;

	public ResultVO getResult() {
		return result;
	}

	public static class ResultVO {

		private String status;

		public String getStatus() {
			return status;
		}
	}
}
