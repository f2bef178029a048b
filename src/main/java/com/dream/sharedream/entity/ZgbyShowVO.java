/*
 * Parsed read-only; cmList holds one InnerVO per role model, in the answer's order.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * The role model list.
 */
public class ZgbyShowVO {

	private List<InnerVO> cmList;

	public List<InnerVO> getCmList() {
		return cmList;
	}

	/**
	 * Static, so parsing can build it without an enclosing ZgbyShowVO; date stays the server's
	 * text as sent.
	 */
	public static class InnerVO {

		private int modelId;
		private String modelName;
		private String modelPic;
		private String date;
		private String brief;

		public int getModelId() {
			return modelId;
		}

		public String getModelName() {
			return modelName;
		}

		public String getModelPic() {
			return modelPic;
		}

		public String getDate() {
			return date;
		}

		public String getBrief() {
			return brief;
		}
	}
}
