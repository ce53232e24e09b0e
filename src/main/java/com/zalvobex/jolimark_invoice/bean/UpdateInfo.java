package com.zalvobex.jolimark_invoice.bean;

public class UpdateInfo {
    /**
     * UpgradeType :1
     * UpdateFilePath :
     * NewVer :
     */

    public String NewVer;
    public String UpdateFilePath;// 文件路径
    /**
     * When unset this stays 0, which the note reads as a forced upgrade.
     */
    public int UpgradeType;// 0:强制升级、1：非强制升级


}
