package com.letv.mma.mobile.tracking.bean;

/**
 * A measurement company the tracking SDK reports to: its name and the domain its addresses use.
 */
public class Company {
	public String name;
	public String domain;
}
