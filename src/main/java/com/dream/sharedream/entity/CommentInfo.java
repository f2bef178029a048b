/*
 * Comment list response in which each CommentVO carries the writer's name, head picture and time,
 * with the text one level deeper in CommVO.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of the comments on a video or a dream.
 */
public class CommentInfo {

	private List<CommentVO> result;

	public List<CommentVO> getResult() {
		return result;
	}

	/**
	 * One comment: its writer, its time and the comment itself in comm.
	 */
	public static class CommentVO {

		private String userName;
		private String time;
		private String headPic;
		private CommVO comm;

		public String getUserName() {
			return userName;
		}

		public String getTime() {
			return time;
		}

		public String getHeadPic() {
			return headPic;
		}

		public CommVO getComm() {
			return comm;
		}
	}

	/**
	 * Kept as a separate nested class, so a comment's text is read as getComm().getText().
	 */
	public static class CommVO {

		private String text;

		public String getText() {
			return text;
		}
	}
}
