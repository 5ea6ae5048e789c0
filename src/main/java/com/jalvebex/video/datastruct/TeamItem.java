package com.jalvebex.video.datastruct;

/**
 * A team of a match and its votes.
 */
public class TeamItem
{
	public String name = "";
	public String optionId = "";
	public String score = "";
	public String supportCount = "";
	public String teamId = "";
	public String thumb = "";
	public String voteId = "";
	public String iconUrl = "";
	public String matchId = "";
	public String votes = "";
}
