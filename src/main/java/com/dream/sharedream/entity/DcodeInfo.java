/*
 * Carries only the int status of a sign-up reply, and has no setter.
 */
package com.dream.sharedream.entity;

/**
 * Response envelope of a sign-up: its status.
 */
public class DcodeInfo {

	private int status;

	public int getStatus() {
		return status;
	}
}
