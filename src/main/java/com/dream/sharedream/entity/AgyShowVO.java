/*
 * Read-only bean; no setter or constructor fills its fields, so they are set from outside this
 * class.
 */
package com.dream.sharedream.entity;

import java.io.Serializable;

/**
 * One charity activity as listed: its pictures, its dates and the activity itself in result.
 */
public class AgyShowVO implements Serializable {

	private String pic1;
	private String pic2;
	private String pic3;
	/**
	 * ShowAgy_WrmxActivity shows start and end with their last six characters cut off.
	 */
	private String start;
	private String end;
	private String time;
	private ActVO result;

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getTime() {
		return time;
	}

	public ActVO getResult() {
		return result;
	}

	/**
	 * Also Serializable, so an AgyShowVO holding it can go into an Intent; DcodeMyListInfo reuses
	 * it as act.
	 */
	public static class ActVO implements Serializable {

		private int actId;
		private String actName;
		private String actPic;
		private String addr;
		private String brief;

		public int getActId() {
			return actId;
		}

		public String getActName() {
			return actName;
		}

		public String getActPic() {
			return actPic;
		}

		public String getAddr() {
			return addr;
		}

		public String getBrief() {
			return brief;
		}
	}
}
