/*
 * File helpers built around a storage root that findStorageRoot chooses once at class load, by
 * scanning the mount table for the SD card and otherwise falling back to external storage. The
 * save methods, resolvePath and the methods named with Root prefix rootDir to the name they
 * receive. listCardFiles, deleteQuietly, deleteRecursively and deleteByPath use paths as given.
 * deleteQuietly swallows exceptions and saveBitmapWithQuality only logs failures.
 */
package com.zalvobex.jolimark_invoice.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zalvobex.jolimark_invoice.bean.FileMyInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileUtils {

	/**
	 * Public and non-final, so reassigning it redirects every root-relative method; the mount scan
	 * runs once, when the class is first used.
	 */
	public static String rootDir = findStorageRoot() + "/zalvobex_ink/card/";

	public static String getRootDir() {
		return rootDir;
	}

	/**
	 * The filter is used only for its side effect. Each entry becomes a FileMyInfo: type 0 for a
	 * directory, with its child count and first jpg or png child, and type 1 for anything else.
	 * accept returns true so nothing is skipped, and a missing directory yields an empty list.
	 */
	public static ArrayList<FileMyInfo> listCardFiles(String dir) {
		final ArrayList<FileMyInfo> files = new ArrayList<FileMyInfo>();
		File folder = new File(dir);
		folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				FileMyInfo fileMyInfo = new FileMyInfo(file);
				if (file.isDirectory()) {
					fileMyInfo.setFileType(0);
					File[] childFiles = file.listFiles();
					if (childFiles != null) {
						fileMyInfo.setChildCount(childFiles.length);
						for (File childFile : childFiles) {
							// The suffix is the text after the last dot and is case-sensitive, so
							// "a.JPG" does not match; a name with no dot is compared whole.
							String postfix = childFile.getName().substring(
									childFile.getName().lastIndexOf(".") + 1,
									childFile.getName().length());
							if (postfix.equals("jpg") || postfix.equals("png")) {
								fileMyInfo.setFirstChild(childFile
										.getAbsolutePath());
								break;
							}
						}
					}
				} else {
					fileMyInfo.setFileType(1);
				}
				files.add(fileMyInfo);
				return true;
			}
		});
		return files;
	}

	/**
	 * An existing file is deleted and rewritten. Failures, including a parent folder that cannot
	 * be created, are only logged.
	 */
	public static void saveBitmapWithQuality(Bitmap bitmap, String fileName,
			int quality) {
		fileName = rootDir + fileName;
		if (ensureParentDirs(fileName)) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(
						fileName);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						fileOutputStream);
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
						bufferedOutputStream);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				AppUtils.log("saveBitmap2:成功-------" + fileName + "-------quality---"
						+ quality);
			} catch (IOException e) {
				AppUtils.log("saveBitmap2:失败");
				e.printStackTrace();
			}
		} else {

			AppUtils.log("saveBitmap2:失败--- 文件夹创建失败");

		}
	}

	public static void deleteQuietly(File file) {
		try {
			if (file.isFile()) {
				file.delete();
			} else {
				FileUtils.deleteRecursively(file);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Works like saveBitmapWithQuality at quality 100, but reports whether the write finished.
	 */
	public static boolean saveJpeg(Bitmap bitmap, String fileName) {
		fileName = rootDir + fileName;
		AppUtils.log("jpegName:" + fileName);
		if (ensureParentDirs(fileName)) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(
						fileName);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
						fileOutputStream);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						bufferedOutputStream);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				AppUtils.log("saveBitmap成功:" + fileName);
				return true;
			} catch (IOException e) {
				AppUtils.log("saveBitmap:失败");
				e.printStackTrace();
				return false;
			}
		} else {

			AppUtils.log("saveBitmap:失败--- 文件夹创建失败");

		}

		return false;

	}

	/**
	 * The new file goes into the old file's directory. False means the name is taken or an
	 * exception occurred; a missing oldFile still gives true, and so does any outcome of renameTo.
	 */
	public static boolean renameFile(String newName, File oldFile) {
		try {
			if (oldFile.exists()) {
				String parent = oldFile.getParent();
				File newFile = new File(parent + File.separatorChar + newName);
				if (!newFile.exists())
					oldFile.renameTo(newFile);
				else
					return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Looks for a mount line containing both "sdcard" and ".android_secure" and takes its second
	 * field without the "/.android_secure" suffix, so "tmpfs /mnt/sdcard/.android_secure tmpfs ro
	 * 0 0" gives "/mnt/sdcard". No match or any exception falls back to the external storage
	 * directory.
	 */
	private static String findStorageRoot() {
		Runtime runtime = Runtime.getRuntime();
		try {
			Process proc = runtime.exec("cat /proc/mounts");
			BufferedInputStream is = new BufferedInputStream(proc
					.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				if (line.contains("sdcard") && line.contains(".android_secure")) {
					String[] strArray = line.split(" ");
					if (strArray != null && strArray.length >= 5) {
						return strArray[1].replace("/.android_secure", "");
					}
				}
				if (proc.waitFor() != 0) {
					proc.exitValue();
				}
			}
			bufferedReader.close();
			is.close();
		} catch (Exception ex) {
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Only directories are removed: their children go first, depth first, then the directory
	 * itself. A plain file passed directly, null or a missing path is left alone.
	 */
	public static void deleteRecursively(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				if (child.isFile()) {
					child.delete();
				} else if (child.isDirectory()) {
					FileUtils.deleteRecursively(child);
				}
			}
			file.delete();
		}
	}

	public static void deleteByPath(String filePath) {
		deleteQuietly(new File(filePath));
	}

	public static void deleteFromRoot(String fileName) {
		deleteQuietly(new File(rootDir + fileName));
	}

	public static void deleteDirFromRoot(String dirName) {
		deleteRecursively(new File(rootDir + dirName));
	}

	public static boolean deleteRootFile(String filePath) {
		filePath = rootDir + filePath;
		File file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}

	public static Bitmap loadBitmapFromRoot(String filePath) {
		filePath = resolvePath(filePath);
		File file = new File(filePath);
		if (file.exists()) {
			return BitmapFactory.decodeFile(filePath);
		}
		return null;
	}

	public static String resolvePath(String path) {
		return rootDir + path;
	}

	/**
	 * Returns true as soon as the file or its parent exists; otherwise it creates all missing
	 * parent folders and reports whether that worked.
	 */
	public static boolean ensureParentDirs(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent.exists()) {
			return true;
		}
		return parent.mkdirs();
	}

}
