/*
 * Wraps the list of DonateVO drives under the result key.
 */
package com.dream.sharedream.entity;

import java.util.List;

/**
 * Response envelope of the donation drives.
 */
public class DonateInfo {

	private List<DonateVO> result;

	public List<DonateVO> getResult() {
		return result;
	}
}
