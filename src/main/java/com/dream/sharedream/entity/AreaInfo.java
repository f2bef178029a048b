/*
 * Region list response whose result holds InnerVO items, each with an id and a name.
 */
package com.dream.sharedream.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response envelope of the region list.
 */
public class AreaInfo {

	private List<InnerVO> result;

	public List<InnerVO> getResult() {
		return result;
	}

	/**
	 * Unlike the outer envelope, InnerVO is Serializable and has setters, so it can be built in
	 * code and passed between screens.
	 */
	public static class InnerVO implements Serializable {

		private int areaId;
		private String areaName;

		public int getAreaId() {
			return areaId;
		}

		public void setAreaId(int areaId) {
			this.areaId = areaId;
		}

		public String getAreaName() {
			return areaName;
		}

		public void setAreaName(String areaName) {
			this.areaName = areaName;
		}
	}
}
