package com.letv.adlib.model.ad.types;

/**
 * What a user log report tells: an ad started, was clicked or ended, the ad request succeeded or
 * failed, or a tracking call failed.
 */
public enum UserLogType {
	EventStart, EventClicked, EventEnd, ACSuccess, ACFail, TrackError
}
