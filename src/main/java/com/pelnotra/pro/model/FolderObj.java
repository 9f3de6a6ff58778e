package com.pelnotra.pro.model;

/**
 * A folder holding music. parent is the folder's row id in the media store's files table;
 * -1 marks the folder of the downloaded songs.
 */
public class FolderObj {
	private long parent;
	private String bucket_display_name;
	private String path;

	public FolderObj(long PARENT, String BUCKET_DISPLAY_NAME, String path) {
		this.parent = PARENT;
		this.bucket_display_name = BUCKET_DISPLAY_NAME;
		this.path = path;
	}

	// The count is not kept: the folder list counts the songs itself when it shows the row.
	public FolderObj(long PARENT, String BUCKET_DISPLAY_NAME, String path, int count) {
		this(PARENT, BUCKET_DISPLAY_NAME, path);
	}

	public long getParent() {
		return parent;
	}

	public String getBucket_display_name() {
		return bucket_display_name;
	}

	public String getPath() {
		return path;
	}
}
