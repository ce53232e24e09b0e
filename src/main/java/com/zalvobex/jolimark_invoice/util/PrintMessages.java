/*
 * Turns numeric codes reported by the printer into Chinese display text, fills caller lists with
 * the labels of print options, and checks file extensions. Each text method falls back to a fixed
 * string for unknown codes. The fill methods append to whatever the list already holds, so calling
 * one twice adds its labels twice.
 */
package com.zalvobex.jolimark_invoice.util;

import android.content.Context;

import java.util.ArrayList;

public class PrintMessages {

    /**
     * Lower-case only; isImageExtension compares exactly, so "JPG" is not counted as an image.
     */
    public static String[] imageExtensions = new String[]{"jpg", "jpeg", "bmp", "png"};

    public static String jobStatusText(int jobState) {

        switch (jobState) {
            case 1:
                return "下载中";
            case 2:
                return "打印中";
            case 3:
                return "任务完成";
        }

        // Any state other than 1 to 3, including 0, shows the generic progress label.
        return "执行进度";
    }

    public static String imageStatusText(int status) {

        switch (status) {
            case 0:
                return "正常";
            case 1:
                return "url错误";
            case 2:
                return "镜像下载失败";
            case 3:
                return " 镜像校验错误";
            case 4:
                return "内部错误";
        }

        return "错误";
    }

    /**
     * Shares codes with printerStatusMessage but not all texts: 6 is paper jam here and printer
     * fault there, and 7 is busy here and printing there.
     */
    public static String workStatusText(int status) {

        switch (status) {
            case 34:
                return "墨盒信息错误";
            case 2:
                return "缺墨";
            case 14:
                return "没有导墨";
            case 1:
                return "缺纸";
            case 3:
                return "废墨满";
            case 0:
                return "空闲";
            case 4:
                return "喷头温度过高";
            case 6:
                return "卡纸";
            case 5:
                return "纸张错误";
            case 7:
                return "忙碌";
            case 100:
                return "升级中";
            case 33:
                return "没有墨盒";
        }

        // Unknown codes give an empty string, unlike the other methods, which give an error word.
        return "";
    }

    public static String downloadErrorText(int errorCode) {

        switch (errorCode) {
            case 7:
                return "内部其他错误";
            case 2:
                return "无效的url";
            case 3:
                return "用户密码错误";
            case 4:
                return "下载失败";
            case 5:
                return "打印格式不支持";
            case 6:
                return "下载超时";
            case 1:
                return "打印机忙";
        }

        return "错误";
    }

    public static String networkStatusText(int status) {

        switch (status) {
            case 0:
                return "获取异常";
            case 1:
                return "未配置";
            case 2:
                return "已配置未连接";
            case 3:
                return "已连接";
            case 4:
                return "已获取ip";
            case 5:
                return "已连接服务器";
        }

        // Unknown statuses read as connected, the same text as code 3.
        return "已连接";
    }

    public static String configModeText(int mode) {

        // Only 1, 2 and 3 are checked; every other value, 0 included, is shown as airkiss mode.
        return 1 == mode ? "有线模式"
                : 2 == mode ? "WiFi模式" :
                3 == mode ? "web配网模式" : "airkiss配网模式";
    }

    public static void showErrorToast(Context context, int errorCode) {

        // Codes 1 to 3 have their own message; anything else shows a general error.
        String errTip =
                1 == errorCode ? "命令不识别"
                        : 2 == errorCode ? "口令错误，请重新验证口令"
                        : 3 == errorCode ? "参数错误" : "其他错误";
        AppUtils.showToast(context, errTip);
    }

    public static String printerStatusMessage(int printerStatus) {

        switch (printerStatus) {

            case 33:
                return "没有墨盒";
            case 14:
                return "没有导墨";
            case 34:
                return "墨盒信息错误";
            case 0:
                return "空闲";
            case 1:
                return "打印机中缺纸，请将纸张放入打印机";
            case 2:
                return "打印机的剩余墨量不多，赶紧去购买耗材吧？";
            case 3:
                return "打印机的废墨已满，打印机停止打印，请跟换墨盒后经行打印。";
            case 4:
                return "墨头温度过高,请暂停打印";
            case 5:
                return "纸张异常，请检查纸张尺寸或材质";
            case 6:
                return "打印机异常，请检查打印机";
            case 7:
                return "打印中";
            case 8:
                return "下载中";
            case 9:
                return "解析中";
            case 10:
                return "内部异常";
            // -1 marks an offline printer; workStatusText has no case for it and would return an
            // empty string.
            case -1:
                return "打印机已离线";

        }

        return "错误";
    }

    /**
     * Labels are appended in a fixed order, so after an empty list position 0 is page-by-page and
     * position 1 is copy-by-copy.
     */
    public static void fillPrintModes(ArrayList<String> list) {

        list.add("逐页打印");
        list.add("逐份打印");
    }

    public static void fillPaperSizes(ArrayList<String> list) {

        list.add("A4");
        list.add("A5");
        list.add("B5");
    }

    public static void fillPrintQualities(ArrayList<String> list) {

        list.add("标准");
        list.add("经济");
        list.add("高品质");
    }

    public static void fillDuplexModes(ArrayList<String> list) {

        list.add("单面打印");
        list.add("双面打印");
    }

    public static void fillDocumentExtensions(ArrayList<String> list) {

        list.add("txt");
        list.add("html");
        list.add("pdf");
        list.add("doc");
        list.add("docx");
        list.add("xls");
        list.add("xlsx");
        list.add("ppt");
        list.add("pptx");
        list.add("vsd");
        // Both lower- and upper-case vxd are present; no other entry has an upper-case form.
        list.add("vxd");
        list.add("VXD");
        list.add("mpp");
    }

    public static boolean isImageExtension(String extension) {

        for (String s : imageExtensions) {
            // A null extension throws NullPointerException here, and a leading dot, as in ".png",
            // makes it fail to match.
            if (extension.equals(s)) {
                return true;
            }
        }

        return false;
    }
}
