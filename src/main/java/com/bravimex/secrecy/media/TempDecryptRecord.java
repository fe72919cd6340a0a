/*
 * Plain holder for one record: a row id, an owner number, a file id and a file path. It enforces
 * no rule between these fields, and only its setters change them.
 */
package com.bravimex.secrecy.media;

public class TempDecryptRecord {

	private long id;
	private int owner;
	private long fileId;
	private String filePath;
	
	public long getId() {
		return id;
	}
	public void setOwner(int owner) {
		this.owner = owner;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public long getFileId() {
		return fileId;
	}
	public void setFileId(long fileId) {
		this.fileId = fileId;
	}
	
	public String getFilePath() {
		return this.filePath;
	}
	public int getOwner() {
		return owner;
	}
	
}
