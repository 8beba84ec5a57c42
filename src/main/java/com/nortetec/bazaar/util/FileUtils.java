package com.nortetec.bazaar.util;

import com.nortetec.bazaar.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the app's folder (Common.getBasePath()).
 */
public class FileUtils {

	/**
	 * Total size of the files under dir, in MB. 0 when dir does not exist.
	 */
	public static double getDirSize(File dir) {
		return getSize(dir) / 1024.0 / 1024.0;
	}

	private static long getSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	/**
	 * Writes str as UTF-8 to the file fileName in Common.getBasePath(), replacing it. The folder
	 * must exist (CommonUtils.createNeedCommonFolder).
	 */
	public static boolean writeStrToFile(String str, String fileName) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(Common.getBasePath(), fileName));
			out.write(str.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
