/*
 * Key/value string configuration contract; setConfig reports success as a boolean.
 */
package com.jalvebex.NetworkKernel.api;

public interface Configable {
	public String getConfig(String key);

	public boolean setConfig(String key, String value);
}
