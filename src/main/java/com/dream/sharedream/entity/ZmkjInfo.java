/*
 * Response wrapper holding a status code, a message and a result. The result carries a background
 * picture URL and a list of ZmkjInnerVO entries.
 */
package com.dream.sharedream.entity;

import java.io.Serializable;
import java.util.List;

public class ZmkjInfo implements Serializable {
	private ZmkjVO result;
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public ZmkjVO getResult() {
		return result;
	}

	public void setResult(ZmkjVO result) {
		this.result = result;
	}

	/**
	 * Non-static inner class, so an instance can only be created through an enclosing ZmkjInfo.
	 */
	public class ZmkjVO {
		private static final long serialVersionUID = 1L;

		private String bgPic;
		private List<ZmkjInnerVO> dsList;

		public String getBgPic() {
			return bgPic;
		}

		public void setBgPic(String bgPic) {
			this.bgPic = bgPic;
		}

		public List<ZmkjInnerVO> getDsList() {
			return dsList;
		}

		public void setDsList(List<ZmkjInnerVO> dsList) {
			this.dsList = dsList;
		}
	}
}
