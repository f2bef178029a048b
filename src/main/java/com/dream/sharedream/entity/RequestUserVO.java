/*
 * Has the same three fields as RequestMsgVO, but params is one String, and again only setters are
 * given.
 */
package com.dream.sharedream.entity;

/**
 * A call to the server whose parameters travel as one string.
 */
public class RequestUserVO {

	private String method;
	private String beanName;
	private String params;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
