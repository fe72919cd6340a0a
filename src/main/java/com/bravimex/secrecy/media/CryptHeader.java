package com.bravimex.secrecy.media;

public class CryptHeader {

	private long sourceId;
	private int fileType;
	private long dateModified;
	private String filePath;
	
	public long getSourceId() {
		return sourceId;
	}
	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public long getDateModified() {
		return dateModified;
	}
	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	public int getFileType() {
		return fileType;
	}
	
}
