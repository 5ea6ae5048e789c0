/*
 * Keeps a string-keyed bag of values in a HashMap, with a set of empty marker interfaces that
 * group property kinds into item and container families. put stores any object. Each typed getter
 * returns the caller's default when the key is absent or maps to null; otherwise it casts or
 * converts the stored value.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public final class ContentProperties {

	public static interface ObjectProps {
	}

	public static interface ItemProps extends ObjectProps {
	}

	public static interface ContainerProps extends ObjectProps {
	}

	public static interface AppProps extends ItemProps {
	}

	public static interface StoreAppProps extends AppProps {
	}

	public static interface MediaProps extends ItemProps {
	}

	public static interface FileProps extends ItemProps {
	}

	public static interface ContactProps extends ItemProps {
	}

	public static interface CategoryProps extends ContainerProps {
	}

	public static interface FolderProps extends ContainerProps {
	}

	private Map<String, Object> values;

	public ContentProperties() {
		values = new HashMap<String, Object>();
	}

	/***************************************************************************
	 * operations
	 **************************************************************************/
	public void put(String key, Object value) {
		// Storing null under a key makes every getter treat that key as absent.
		values.put(key, value);
	}

	public boolean getBoolean(String key, boolean defaultvalue) {
		Object o = values.get(key);
		// The cast needs the exact stored type; a value stored as Integer and read through getLong
		// throws ClassCastException instead of widening.
		return o != null ? (Boolean) o : defaultvalue;
	}

	public int getInt(String key, int defaultvalue) {
		Object o = values.get(key);
		return o != null ? (Integer) o : defaultvalue;
	}

	public long getLong(String key, long defaultvalue) {
		Object o = values.get(key);
		return o != null ? (Long) o : defaultvalue;
	}

	public String getString(String key, String defaultvalue) {
		Object o = values.get(key);
		// Converts any stored value to text, so a stored Integer 5 reads as "5".
		return o != null ? String.valueOf(o) : defaultvalue;
	}

	public Object getObject(String key, Object defaultvalue) {
		Object o = values.get(key);
		return o != null ? o : defaultvalue;
	}

}
