/*
 * Serializable read-only bean for one drive; donateId identifies it and progress is a plain int.
 */
package com.dream.sharedream.entity;

import java.io.Serializable;

/**
 * One donation drive and how far it has come (progress in percent).
 */
public class DonateVO implements Serializable {

	private int donateId;
	private String donateName;
	private int progress;
	private String brief;

	public int getDonateId() {
		return donateId;
	}

	public String getDonateName() {
		return donateName;
	}

	public int getProgress() {
		return progress;
	}

	public String getBrief() {
		return brief;
	}
}
