/*
 * Three levels deep: status at the top, then ResultVO with the phone, then UserVO with the id,
 * names, brief and head picture.
 */
package com.dream.sharedream.entity;

/**
 * Response envelope of a login or a registration: the status and the user's phone and data.
 */
public class UserInfo {

	/**
	 * status is an int beside result, so it can be read even when result is absent.
	 */
	private int status;
	private ResultVO result;

	public int getStatus() {
		return status;
	}

	public ResultVO getResult() {
		return result;
	}

	public static class ResultVO {

		private String phone;
		private UserVO user;

		public String getPhone() {
			return phone;
		}

		public UserVO getUser() {
			return user;
		}
	}

	public static class UserVO {

		private int userId;
		private String nickName;
		private String realName;
		private String brief;
		private String headPic;

		public int getUserId() {
			return userId;
		}

		public String getNickName() {
			return nickName;
		}

		public String getRealName() {
			return realName;
		}

		public String getBrief() {
			return brief;
		}

		public String getHeadPic() {
			return headPic;
		}
	}
}
