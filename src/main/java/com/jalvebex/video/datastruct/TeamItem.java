package com.jalvebex.video.datastruct;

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
