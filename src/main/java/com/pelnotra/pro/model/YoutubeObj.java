package com.pelnotra.pro.model;

/**
 * A video search result, shown by SearchVideolistAdapter. The duration is boxed (ms).
 */
public class YoutubeObj {
	private String title;
	private Long duration;
	private String artwork_url;

	public String getTitle() {
		return title;
	}

	public Long getDuration() {
		return duration;
	}

	public String getArtwork_url() {
		return artwork_url;
	}
}
