/*
 * Empties the app's cache, databases, shared preferences, files and external cache folders while
 * keeping each folder, and reports a folder's size as text. The clean methods share one recursive
 * delete helper. The size path sums file lengths recursively, then picks a unit by dividing by
 * 1024.
 */
package com.ixretec.company.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 清除缓存: empties the app's own folders and measures a folder.
 */
public final class DataCleanManager {

	/**
	 * 清除本应用内部缓存 (getCacheDir)
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/**
	 * 清除本应用所有数据库 (databases)
	 */
	public static void cleanDatabases(Context context) {
		deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "databases"));
	}

	/**
	 * 清除本应用SharedPreference (shared_prefs): each file is cleared through
	 * getSharedPreferences, so the loaded copy is empty too, then deleted.
	 */
	public static void cleanSharedPreference(Context context) {
		File dir = new File(context.getFilesDir().getParentFile(), "shared_prefs");
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && name.endsWith(".xml")) {
				// Dropping the last four characters removes ".xml", e.g. "settings.xml" gives
				// "settings". commit() writes the cleared state before the file is deleted.
				context.getSharedPreferences(name.substring(0, name.length() - 4),
						Context.MODE_PRIVATE).edit().clear().commit();
				file.delete();
			}
		}
	}

	/**
	 * 清除本应用files下的内容
	 */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/**
	 * 清除外部cache下的内容
	 */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除文件夹里的内容, keeping the folder itself
	 */
	private static void deleteFilesByDirectory(File directory) {
		if (directory == null) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// Subfolders are emptied first because File.delete() fails on a folder that still
				// has entries.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}

	/**
	 * 文件夹大小
	 */
	private static long getFolderSize(File file) {
		long size = 0;
		File[] fileList = file.listFiles();
		if (fileList == null) {
			// listFiles() gives null when this is not a readable folder, so the entry's own length
			// is used instead.
			return file.length();
		}
		for (File item : fileList) {
			if (item.isDirectory()) {
				size += getFolderSize(item);
			} else {
				size += item.length();
			}
		}
		return size;
	}

	/**
	 * 缓存大小, e.g. "0.0Byte", "12.34KB", "1.20MB"
	 */
	public static String getCacheSize(File file) throws Exception {
		return getFormatSize(getFolderSize(file));
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		// The first unit with a value of at least 1 is used, e.g. 1536 bytes is 1.5 KB, printed
		// "1.50KB". Under 1024 bytes the raw double is printed, e.g. "500.0Byte".
		if (kiloByte < 1) {
			return size + "Byte";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return round(kiloByte) + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return round(megaByte) + "MB";
		}
		return round(gigaByte) + "GB";
	}

	private static String round(double value) {
		// new BigDecimal(double) takes the double's exact binary value before rounding half up to
		// two places.
		return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

}
