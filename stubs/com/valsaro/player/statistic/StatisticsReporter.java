/*
 * Stand-in for the Sohu/valsaro player SDK core (com.valsaro.player, a native player engine with its
 * own servers, which can't be had). It keeps what the project's com.valsaro.api facade hands it.
 */
package com.valsaro.player.statistic;

/** Sends the SDK's usage statistics; no statistics server here. */
public class StatisticsReporter
{
	public static void report(int event, String a, String b, String c) { }
}
