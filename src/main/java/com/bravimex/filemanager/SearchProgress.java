/*
 * Carries one search result: a position, size, type and timestamp, plus either a path or a
 * FileItem, depending on which constructor is used. The other of the two stays null, and hidden is
 * false in both constructors.
 */
package com.bravimex.filemanager;

public class SearchProgress {

	private final int position;
	private final long size;

	private String path = null;
	private int mode = 0;
	private FileItem source = null;
	private final int type;
	private final long timestamp;

	private final boolean hidden;

	public boolean isHidden() {
		return hidden;
	}

	public SearchProgress(String path, int type, long size, int position, long ts) {
		this.path = path;
		this.type = type;
		this.size = size;
		this.hidden = false;
		this.position = position;
		this.timestamp = ts;
	}

	public SearchProgress(FileItem source, int type, long size, int position, long ts) {
		this.source = source;
		this.type = type;
		this.size = size;
		this.hidden = false;
		this.position = position;
		this.timestamp = ts;
	}

	public FileItem getSource() {
		return source;
	}
}
