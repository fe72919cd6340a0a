/*
 * Mutable holder pairing a file extension with its MIME type; ExtensionConfig.parse fills both in
 * lowercase.
 */
package com.bravimex.filemanager;

public class ExtensionEntry {
	
	String extension;

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	String mimeType;
	
	
}
