// Stand-in for the iFlytek speech SDK's SpeechConfig: the sample rates a recogniser records at.
package com.iflytek.speech;

public class SpeechConfig
{
	public enum RATE
	{
		rate16k(16000);

		public final int hz;

		RATE(int hz)
		{
			this.hz = hz;
		}
	}
}
