package com.jalvebex.video.datastruct;

import java.util.ArrayList;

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
