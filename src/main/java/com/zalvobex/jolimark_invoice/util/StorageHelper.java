/*
 * Finds a storage root once when the class loads, and creates folders named img, pdf and card
 * under rootDir on demand. The root comes from scanning the mount table for a secure sdcard mount,
 * with Environment's external storage directory as the fallback. The class also has two
 * byte-for-byte file copy helpers and a file-size lookup.
 */
package com.zalvobex.jolimark_invoice.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StorageHelper {
    /**
     * Set in the static initializer, so the mount scan runs once, on first use of the class. The
     * field is public and not final, so any later assignment changes every folder path built from
     * it.
     */
    public static String rootDir = findStorageRoot() + "/zalvobex_ink";

    /**
     * The size comes from available() on a freshly opened stream. A missing file gives 0, and an
     * existing path that cannot be opened, such as a directory, throws.
     */
    public static long getFileSize(File file) throws IOException {
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                return fis.available();
            }
        } else {
            return 0;
        }
    }

    /**
     * 获取app缓存图片保存外部目录
     */
    public static String getImageDir() {
        // mkdirs also creates missing parents. The path is returned with a trailing slash whether
        // or not creation succeeded; getPdfDir and getCardDir repeat this pattern.
        File dir = new File(rootDir + "/img");
        if (!dir.exists()) {
            if (!dir.getParentFile().exists()) {
                dir.getParentFile().mkdirs();
            }
            dir.mkdirs();
        }
        return rootDir + "/img/";
    }

    /**
     * Exact, case-sensitive match against the three folder names; a null argument throws
     * NullPointerException.
     */
    public static boolean isValidFolderType(String folderType) {
        return folderType.equals("img") || folderType.equals("pdf") || folderType.equals("card");
    }

/**
 * Deletes an existing target first and creates a missing parent folder. Any exception, including a
 * missing source, is printed and turned into false.
 */
public static boolean copyFile(String oldPath, String newPath) {
    try {
        File file = new File(newPath);
        if (file.exists()) {
            //这句话删除文件，需要在读取前
            file.delete();
        } else {//检查目标文件夹是否存在，不存在建立
            if (!file.getParentFile().exists())
                if (!file.getParentFile().mkdirs()) {
                    AppUtils.logError("文件夹创建失败");
                    return false;
                }
        }
        InputStream inStream = new FileInputStream(oldPath); //读入原文件
        FileOutputStream fs = new FileOutputStream(file);
        byte[] buffer = new byte[2048];
        int byteRead;
        while ((byteRead = inStream.read(buffer)) != -1) {
            fs.write(buffer, 0, byteRead);
        }
        fs.flush();
        inStream.close();
        fs.close();
        return true;
    } catch (Exception e) {
        e.printStackTrace();
        return false;
    }
}

    /**
     * 复制文件
     *
     * @param oldPath  String 原文件路径  如：c:/fqf.txt
     * @param newPath  String 复制后路径 如：f:/fqf.txt
     * @param override boolean 是否覆盖
     * @return boolean
     */

    public static boolean copyFileWithOverwrite(String oldPath, String newPath, boolean override) {
        File srcFile = new File(oldPath);
        if (!srcFile.exists()) {
            AppUtils.logDebug("----------------源文件：" + oldPath + "不存在！");
            return false;
        } else if (!srcFile.isFile()) {
            AppUtils.logDebug("----------------复制文件失败，源文件：" + oldPath + "不是一个文件！");
            return false;
        }
        File destFile = new File(newPath);
        if (destFile.exists()) {
            // With override false, an existing target is kept and nothing is copied.
            if (!override) return false;
            destFile.delete();
        } else {
            //检查目标文件夹是否存在，不存在建立
            if (!destFile.getParentFile().exists()) {
                if (!destFile.getParentFile().mkdirs()) {
                    AppUtils.logDebug("----------------复制文件失败：创建目标文件所在目录失败");
                    return false;
                }
            }
        }
        int byteRead = 0;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            while ((byteRead = fis.read(buf)) != -1) {
                fos.write(buf, 0, byteRead);
            }
            //强制将缓存区的数据刷出
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            // A source that cannot be opened, or an unwritable target, ends here as false without
            // a stack trace.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Runs in finally on both success and failure, closing output before input.
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static String getPdfDir() {
        File dir = new File(rootDir + "/pdf");
        if (!dir.exists()) {
            if (!dir.getParentFile().exists()) {
                dir.getParentFile().mkdirs();
            }
            dir.mkdirs();
        }
        return rootDir + "/pdf/";
    }

    public static String getCardDir() {
        File dir = new File(rootDir + "/card");
        if (!dir.exists()) {
            if (!dir.getParentFile().exists()) {
                dir.getParentFile().mkdirs();
            }
            dir.mkdirs();
        }
        return rootDir + "/card/";
    }

    /**
     * Runs cat /proc/mounts and takes the first line containing both sdcard and .android_secure.
     * Its second space-separated field is the mount point, with /.android_secure removed. Example:
     * "/dev/block/vold/179:1 /mnt/sdcard/.android_secure vfat rw 0 0" yields "/mnt/sdcard". A
     * matching line with fewer than five fields is skipped. Any exception is swallowed, and the
     * fallback is used.
     */
    private static String findStorageRoot() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process proc = runtime.exec("cat " + "/proc/mounts");
            InputStream is = proc.getInputStream();
            InputStreamReader isr = new InputStreamReader(new BufferedInputStream(is));
            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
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
            is.close();
            isr.close();

            br.close();
        } catch (Exception e) {

        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}
