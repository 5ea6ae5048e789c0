package com.jalvebex.usermanager;

import java.util.ArrayList;

/** A user's level, its title, points, experience and medals. Text fields start empty for the SAX parser. */
public class UserRank
{
	public String level = "";
	public String levelTitle = "";
	public String point = "";
	public String exp = "";
	public ArrayList<UserMedal> medals = new ArrayList<UserMedal>();
}
