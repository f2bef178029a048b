/*
 * Lists the user's sign-ups, each pairing an AgyShowVO.ActVO with its dates and a QrcodeVO.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of the activities the user signed up for.
 */
public class DcodeMyListInfo {

	private List<DcodeVO> result;

	public List<DcodeVO> getResult() {
		return result;
	}

	/**
	 * One sign-up: the activity, its dates and the QR code record.
	 */
	public static class DcodeVO {

		/**
		 * Reuses AgyShowVO.ActVO, so an activity has the same fields in both lists.
		 */
		private AgyShowVO.ActVO act;
		private String start;
		private String end;
		private QrcodeVO qrcode;

		public AgyShowVO.ActVO getAct() {
			return act;
		}

		public String getStart() {
			return start;
		}

		public String getEnd() {
			return end;
		}

		public QrcodeVO getQrcode() {
			return qrcode;
		}
	}

	/**
	 * The QR code record exposes only its int resourceId.
	 */
	public static class QrcodeVO {

		private int resourceId;

		public int getResourceId() {
			return resourceId;
		}
	}
}
