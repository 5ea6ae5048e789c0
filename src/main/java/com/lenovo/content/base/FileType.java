/*
 * Lists the kinds of file, each tied to a lowercase name that toString returns, plus a static
 * name-to-constant map built when the class initializes.
 */
package com.lenovo.content.base;

import java.util.HashMap;
import java.util.Map;

public enum FileType {
	
	RAW("raw"),
	THUMBNAIL("thumbnail"),
	DATA("data"),
	STORAGE("storage"),
	PACKAGE("package");
	
	private static final Map<String, FileType> typesByName = new HashMap<String, FileType>();

	private String value;
	
	FileType(String value) {
		this.value = value;
	}
	
	static {
		for (FileType type : FileType.values()) {
			typesByName.put(type.value, type);
		}
	}
	
	public static FileType fromValue(String strTypeName) {
		// "RAW" and "raw" both give RAW; an unknown name returns null, and a null argument throws.
		return typesByName.get(strTypeName.toLowerCase());
	}
	
	@Override
	public String toString() {
		return this.value;
	}
}
