/*
 * Opens a native task from URIs, a save path and config items, optionally appending a
 * memory-download flag, then wraps the returned handle in a Task, or returns null when the native
 * layer gives -1.
 */
package com.jalvebex.NetworkKernel.api;

import com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem;
import com.jalvebex.NetworkKernel.api.jni.NetworkKernel;

public class TaskFactory {

	public Task createTask(final String[] uris, final String savePath, final ConfigItem configs[], final boolean memoryDownload) throws RuntimeException {
	
		ConfigItem configs_clone[];
		if (memoryDownload) {
			configs_clone = configs.clone();
			// Builds a new array one slot longer, so the extra flag is added without changing the
			// caller's configs array.
			final ConfigItem tmp_configs[] = new ConfigItem[configs.length + 1];
			for (int i = 0; i < configs.length; i++) {
				tmp_configs[i] = configs[i];
			}
			final ConfigItem configItem = new ConfigItem();
			configItem.key = "memory-download";
			configItem.value = "true";

			tmp_configs[configs.length] = configItem;
			configs_clone = tmp_configs;
		} else {
			configs_clone = configs;
		}

		final long taskHandle = NetworkKernel.OpenTask(uris, savePath, configs_clone);

		if (taskHandle == -1) {
			return null;
		}
			return new Task(taskHandle, savePath);        
	}

}
