package com.belberen.scarefriends.model2;

import java.io.File;

/**
 * The path of a picture file.
 */
public class FilePath {
	private String path;

	public FilePath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return new File(path).getName();
	}
}
