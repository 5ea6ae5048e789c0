package com.jalvebex.video.datastruct;

import java.util.ArrayList;

/**
 * A match (a game) with its time, state and teams.
 */
public class MatchItem
{
	public String beginTime = "";
	public String endTime = "";
	public String matchId = "";
	public String matchStatus = "";
	public String subscribeCount = "";
	public String status = "";
	public String startTime = "";
	public ArrayList<TeamItem> teams = new ArrayList<>();
}
