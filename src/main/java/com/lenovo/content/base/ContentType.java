/*
 * Lists the content kinds, each tied to a lowercase name that toString returns. A static block
 * fills a name-to-constant map when the class initializes, and fromValue looks names up in that
 * map.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
	MUSIC("music"),
	VIDEO("video"),
	PHOTO("photo"),
	APP("app"),
	CONTACT("contact"),
	FILE("file"),
	CALLLOG("calllog"),
	SMS("sms"),
	MMS("mms");
	
	private static final Map<String, ContentType> typesByName = new HashMap<String, ContentType>();

	private String value;
	private ContentType(String value) {
		this.value = value;
	}
	
	static {
		for (ContentType type : ContentType.values()) {
			typesByName.put(type.value, type);
		}
	}
	
	public static ContentType fromValue(String strTypeName) {
		// Input is lowercased first, so "Music" finds MUSIC; an unknown name returns null, and a
		// null argument throws.
		return typesByName.get(strTypeName.toLowerCase());
	}
	
	@Override
	public String toString() {
		return this.value;
	}
}
