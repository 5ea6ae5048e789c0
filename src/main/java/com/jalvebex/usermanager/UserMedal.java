package com.jalvebex.usermanager;

/**
 * One medal of a user. The parsers fill id, icon and title; the older tables keep the same three
 * values as iconUrl, medalName and description. The SAX parser appends text, so all start empty.
 */
public class UserMedal
{
	public String id = "";
	public String icon = "";
	public String title = "";
	public String iconUrl = "";
	public String medalName = "";
	public String description = "";

	public void clear()
	{
		id = "";
		icon = "";
		title = "";
		iconUrl = "";
		medalName = "";
		description = "";
	}
}
