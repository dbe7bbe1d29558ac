package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds an index, text, image and checked value, all as strings. Because index and checked are
 * Strings, callers compare them as text, for example "1" rather than 1.
 */
public class TopicItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String index;
	private String text;
	private String image;
	private String checked;

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
