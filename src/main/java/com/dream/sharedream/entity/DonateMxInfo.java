/*
 * Each entry pairs a giver's name with a DsVO that names the stuff given and its count.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of a donation drive's gifts: who gave what and how many.
 */
public class DonateMxInfo {

	private List<DonateMxVO> result;

	public List<DonateMxVO> getResult() {
		return result;
	}

	public static class DonateMxVO {

		private String name;
		private DsVO ds;

		public String getName() {
			return name;
		}

		public DsVO getDs() {
			return ds;
		}
	}

	public static class DsVO {

		private String stuffName;
		/**
		 * stuffNum is a plain int count of the named stuff.
		 */
		private int stuffNum;

		public String getStuffName() {
			return stuffName;
		}

		public int getStuffNum() {
			return stuffNum;
		}
	}
}
