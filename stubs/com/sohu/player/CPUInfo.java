/*
 * Stand-in for a piece of the native Sohu player SDK (its decoder and GL renderer can't be had).
 */
package com.sohu.player;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** What the CPU is, read from os.arch and /proc/cpuinfo, to pick the decoder library. */
public class CPUInfo
{
	private static CPUInfo instance = null;
	private final String arch;
	private String features = "";

	private CPUInfo()
	{
		arch = String.valueOf(System.getProperty("os.arch")).toLowerCase();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.toLowerCase().startsWith("features") || line.toLowerCase().startsWith("flags")) {
					features = line.toLowerCase();
					break;
				}
			}
			reader.close();
		} catch (IOException e) {
			// no cpuinfo: no features
		}
	}

	public static synchronized CPUInfo getInstance()
	{
		if (instance == null) {
			instance = new CPUInfo();
		}
		return instance;
	}

	public boolean isARMv8()
	{
		return arch.contains("aarch64") || arch.contains("arm64");
	}

	public boolean isARMv6()
	{
		return arch.startsWith("arm");
	}

	public boolean isSupportNEON()
	{
		return features.contains("neon") || features.contains("asimd");
	}
}
