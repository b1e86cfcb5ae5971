/*
 * Builds paths on the primary shared storage and on a second card, making the Android/data/CC
 * folders one level at a time when they are missing. The second card's path is sought among
 * siblings of the primary storage directory and cached in static fields.
 */
package com.solvito.downloadsdk;

import android.os.Environment;

import java.io.File;

public class SdCard {

	/**
	 * Set once a matching sibling is found; until then each call lists the folder again.
	 */
	private static boolean hasGetExtCardPath = false;
	/**
	 * Returned whenever no matching sibling has been found.
	 */
	private static String extSdCardPath = "/mnt/sdcard-ext";

	public static String getSdCardRoot() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getTestVideoPath() {
		String path = getSdCardRoot() + "/Android/data/CC/tempVideo/";
		File f = new File(path);
		// The folder tree is made through makeDirTestVideo; getPath returns the path without its
		// trailing slash.
		if (!f.isDirectory()) {
			makeDirTestVideo();
		}
		return f.getPath();
	}

	public static String getTestExVideoPath() {
		String path = getExSdCardRoot();
		File f = new File(path + "/Android/data/CC/");
		if (!f.isDirectory()) {
			makeExSohuZhuanMa();
		}
		return f.getPath();
	}

	public static void makeDirTestVideo() {
		String path = getSdCardRoot();
		File f = new File(path + "/Android/data/CC/");
		// mkdir makes only one level, so makeSohuZhuanMa makes the parents first.
		if (!f.isDirectory()) {
			makeSohuZhuanMa();
		}
		f = new File(path + "/Android/data/CC/tempVideo/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
	}

	public static void makeExSohuZhuanMa() {
		String path = getExSdCardRoot();
		// Each level is made in turn because mkdir does not create missing parents.
		File f = new File(path + "/Android/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
		f = new File(path + "/Android/data/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
		f = new File(path + "/Android/data/CC/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
	}

	public static void makeSohuZhuanMa() {
		String path = getSdCardRoot();
		File f = new File(path + "/Android/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
		f = new File(path + "/Android/data/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
		f = new File(path + "/Android/data/CC/");
		if (!f.isDirectory()) {
			f.mkdir();
		}
	}

	public static String getExSdCardRoot() {
		
		if (hasGetExtCardPath) {
			return extSdCardPath;
		}
		
		File parentFile = Environment.getExternalStorageDirectory()
				.getParentFile();
		// listFiles gives null for a folder that cannot be listed
		File[] siblings = parentFile.listFiles();
		if (parentFile.isDirectory() && siblings != null) {
			// an external card is a sibling whose name contains "sdcard" but is not "sdcard" itself
			for (File f : siblings) {
				if (!f.getName().equalsIgnoreCase("sdcard")
						&& f.getName().contains("sdcard")) {
					// With several matches the last one listed wins, and listFiles gives no fixed
					// order.
					extSdCardPath = f.getPath();
					hasGetExtCardPath = true;
				}
			}
		}
		return extSdCardPath;
	}

}
