/*
 * Callback that hands over the id carried by a received tone.
 */
package com.lenovo.network.base;

public interface IApClientToneListener {
	public void onToneReceived(String id);
}
