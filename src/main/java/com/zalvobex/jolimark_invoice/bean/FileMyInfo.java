/*
 * Wraps a File together with list state: a type, the name of a first child, a child count and a
 * selection flag that starts false. The file is set only by a constructor and has no setter, while
 * the other fields have setters. The one-argument constructor leaves fileType at 0.
 */
package com.zalvobex.jolimark_invoice.bean;

import java.io.File;

public class FileMyInfo {
    private int fileType;
    private File file;
    private String firstChild;
    private int childCount;
    private boolean choose = false;

    public FileMyInfo(File file) {
        this.file = file;
    }


    public FileMyInfo(File file, int fileType) {
        this.file = file;
        this.fileType = fileType;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public File getFile() {
        return file;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFirstChild() {
        return firstChild;
    }

    public void setFirstChild(String firstChild) {
        this.firstChild = firstChild;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
