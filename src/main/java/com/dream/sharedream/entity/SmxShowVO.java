/*
 * Read-only bean; the post itself is the nested DreamVO, and the other fields describe it.
 */
package com.dream.sharedream.entity;

/**
 * One dream post row: the dream in result, its writer, likes and comments, isup (1 when the
 * user liked it) and its time.
 */
public class SmxShowVO {

	private DreamVO result;
	/**
	 * isup and DreamVO.progress are Integer rather than int, so they can be null when absent and
	 * need a null check before unboxing.
	 */
	private Integer isup;
	private String nickName;
	private String headimg;
	private int upNum;
	private int commNum;
	private String time;

	public DreamVO getResult() {
		return result;
	}

	public Integer getIsup() {
		return isup;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadimg() {
		return headimg;
	}

	public int getUpNum() {
		return upNum;
	}

	public int getCommNum() {
		return commNum;
	}

	public String getTime() {
		return time;
	}

	public static class DreamVO {

		private int dreamId;
		private Integer progress;
		private String dreamUrl;
		private String brief;

		public int getDreamId() {
			return dreamId;
		}

		public Integer getProgress() {
			return progress;
		}

		public String getDreamUrl() {
			return dreamUrl;
		}

		public String getBrief() {
			return brief;
		}
	}
}
