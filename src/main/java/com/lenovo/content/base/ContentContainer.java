/*
 * Holds a container's child containers and items, plus a load state guarded by a private lock.
 * setContents replaces both lists and marks the container ready, which wakes threads blocked in
 * waitWhileLoading. Setting STATE_LOADING wakes no one. writeJson adds the items array only once
 * the container is ready, and child containers are never written there. getChildren builds a fresh
 * list with the containers first and the items after them.
 */
package com.lenovo.content.base;

import com.lenovo.anyshare.sdk.internal.SdkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentContainer extends ContentObject {

	/**
	 * Both lists may be replaced wholesale by setContents, so any reference a caller kept to the
	 * old list stops tracking this container.
	 */
	protected List<ContentItem> items = new ArrayList<ContentItem>();
	protected List<ContentContainer> containers = new ArrayList<ContentContainer>();

	/***************************************************************************
	 * lifecycle
	 **************************************************************************/
	public static final int STATE_NOT_READY = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_READY = 2;

	/**
	 * Read and written only inside synchronized blocks on lock, so the getters, setState and
	 * waitWhileLoading share one consistent view.
	 */
	protected int state = STATE_NOT_READY;
	private Object lock = new Object();
	
	/***************************************************************************
	 * constructor
	 **************************************************************************/
	public ContentContainer(ContentType type, ContentProperties props) {
		super(type, props);
	}
	
	/***************************************************************************
	 * public operation
	 **************************************************************************/
	
	// API operations
	public final void setContents(List<ContentContainer> childContainers, List<ContentItem> newItems) {
		// A null argument becomes an empty list, so the size() loops in writeJson and getChildren
		// never meet null. A non-null list is stored by reference, so a caller's later edits show
		// up here.
		if (childContainers == null) {
			containers = new ArrayList<ContentContainer>();
		} else {
			containers = childContainers;
		}
		if (newItems == null) {
			items = new ArrayList<ContentItem>();
		} else {
			items = newItems;
		}
		// The state is set last, so it only turns ready after both lists have been assigned.
		setState(STATE_READY);
	}

	public final void addItem(ContentItem item) {
		// Appends without touching the state or notifying waiters.
		items.add(item);
	}
	
	/***************************************************************************
	 * json operations
	 **************************************************************************/
	@Override
	public final JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			writeJson(json);
		} catch (JSONException e) {
			SdkLog.e("ContentContainer", "toJSON:" + e.toString());
			// On a JSONException the result is null rather than a partial object; writeJson in a
			// parent container skips such nulls.
			json = null;
		}
		return json;
	}

	@Override
	public void writeJson(JSONObject json) throws JSONException {
		super.writeJson(json);
		// A container that is not ready writes only the base fields, with no "items" key at all.
		if (isReady()) {
			JSONArray it = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				JSONObject jo = items.get(i).toJSON();
				// Items whose toJSON returned null are dropped, so the array can be shorter than
				// items; three items with one failure give two entries.
				if (jo != null) {
					it.put(jo);
				}
			}
			json.put("items", it);
		}
	}
	
	// API: 一个目录下（不递归）的所有子目录和文件
	public final List<ContentObject> getChildren() {
		// With 2 containers and 3 items the result has 5 entries, indices 0 and 1 being the
		// containers.
		List<ContentObject> children = new ArrayList<ContentObject>();
		for (int i = 0; i < containers.size(); i++) {
			children.add(containers.get(i));
		}
		for (int i = 0; i < items.size(); i++) {
			children.add(items.get(i));
		}
		return children;
	}
	
	// API: 所有文件
	public final List<ContentItem> getItems() {
		// subList returns a view backed by items, not a copy, so changes through it alter this
		// container's list.
		return items.subList(0, items.size());
	}
	
	/***************************************************************************
	 * lifecycle operations
	 **************************************************************************/
	public final boolean isReady() {
		synchronized (lock) {
			return state == STATE_READY;
		}
	}

	public final int getState() {
		synchronized (lock) {
			return state;
		}
	}

	/**
	 * Any change to a state other than STATE_LOADING wakes waiters. Moving to STATE_LOADING notifies no one.
	 */
	public final void setState(int _state) {
		synchronized (lock) {
			this.state = _state;
			if (this.state != STATE_LOADING) {
				lock.notifyAll();
			}
		}
	}

	// waits while loading; without a positive time limit until the container leaves the loading state
	public final void waitWhileLoading(long maxwaittime) {
		synchronized (lock) {
			// If the container is not loading when called, the method returns at once.
			if (state == STATE_LOADING) {
				try {
					// With a zero or negative limit, the loop re-checks after each wake-up and
					// returns only once the state is no longer STATE_LOADING.
					if (maxwaittime <= 0) {
						while (state == STATE_LOADING) {
							lock.wait();
						}
					} else {
						// With a positive limit it waits once and does not loop, so it can return
						// on timeout while still loading.
						lock.wait(maxwaittime);
					}
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
