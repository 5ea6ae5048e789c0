package com.norvivia.kx35;

/**
 * Enum constants are shared, so the extension and file name are global per type.
 */
public enum ConfigFile$ResType {
	Image(1), Html(2), Video(3);

	/**
	 * Stays "gif" until setExtension is called.
	 */
	String extension = "gif";
	String fileName = null;
	int typeCode;

	private ConfigFile$ResType(int typeCode) {
		this.typeCode = typeCode;
	}

	public final String getFileName() {
		return this.fileName;
	}

	public final void setExtension(String extension) {
		this.extension = extension;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
