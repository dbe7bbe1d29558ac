package com.teldaza.hellohsk.utils;

import java.io.File;

public class FileSizeUtils {
	/** The file's size in MB. */
	public static double getFileSizesFormatMB(File file) {
		return file.length() / (1024.0 * 1024.0);
	}
}
