/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.config;

public class SdkConfig
{
	public static boolean debugLog = false;
	public static String subPartner = null;
}
