/*
 * Read-only after parsing; getProjectList returns the single nested ProjectVO, or null when the
 * answer has none.
 */
package com.dream.sharedream.entity;

/**
 * One team of the dream space and its project (projectList holds a single project).
 */
public class ZmkjInnerVO {

	private String teamName;
	private ProjectVO projectList;

	public String getTeamName() {
		return teamName;
	}

	public ProjectVO getProjectList() {
		return projectList;
	}

	/**
	 * Static nested, so it is created without a ZmkjInnerVO instance; all three fields stay
	 * strings as sent.
	 */
	public static class ProjectVO {

		private String projectName;
		private String projectPic;
		private String brief;

		public String getProjectName() {
			return projectName;
		}

		public String getProjectPic() {
			return projectPic;
		}

		public String getBrief() {
			return brief;
		}
	}
}
