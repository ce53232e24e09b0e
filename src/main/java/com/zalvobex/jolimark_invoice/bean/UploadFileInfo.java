/*
 * Wraps a list of PrintFile entries, each with a name, a path and an integer file type.
 */
package com.zalvobex.jolimark_invoice.bean;

import java.util.ArrayList;

public class UploadFileInfo {
    public ArrayList<PrintFile> PrintFiles;

    public class PrintFile {
        public String FileName;
        public String FilePath;
        public int FileType;
    }
}
