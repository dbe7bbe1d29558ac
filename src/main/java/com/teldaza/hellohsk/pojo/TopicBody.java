package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds audio, image, text and audioLoop, all as strings, so callers convert audioLoop themselves.
 * It must stay Serializable, because Topic is Serializable and holds one.
 */
public class TopicBody implements Serializable {
	private static final long serialVersionUID = 1L;
	private String audio;
	private String image;
	private String text;
	private String audioLoop;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAudioLoop() {
		return audioLoop;
	}

	public void setAudioLoop(String audioLoop) {
		this.audioLoop = audioLoop;
	}
}
