/*
 * Write-only bean with setters only; nothing in this class reads the fields back.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * A call to the server: the bean, its method and the method's parameters in order.
 */
public class RequestMsgVO {

	private String method;
	private String beanName;
	/**
	 * params keeps the method's arguments in call order as objects of any type.
	 */
	private List<Object> params;

	public void setMethod(String method) {
		this.method = method;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}

	public void setParams(List<Object> params) {
		this.params = params;
	}
}
