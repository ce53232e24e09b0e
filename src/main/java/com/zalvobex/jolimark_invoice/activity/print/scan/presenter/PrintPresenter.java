/*
 * Sends print jobs either over HTTP or as a direct TCP packet, chosen by login type. With login
 * type 1 or 4, file names are mapped to card paths under the printer code and packed into a TCP
 * command. Otherwise the files go to the print endpoint with request id 1. Replies return through
 * onResponse for HTTP and handleTcpData for TCP, and both reach the view only while one is
 * attached.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintPresenter extends BasePresenter<PrintContract.PrintView, PrintContract.PrintModel> {
    public PrintPresenter(Context context) {
        super(context);
    }


    /**
     * 组装打印参数，提交到 /prt/user/print
     */
    private void sendPrintJob(List<File> filePaths, int printCategory, int printCopies,
                              int printSize, int printQty, int isByCopies, int isDoublePrint, int pageFrom,
                              int pageTo) {
        // Without an access token no request is sent and no callback follows.
        if(TextUtils.isEmpty(getAccessToken())) return;
        // Callers always pass category 1 and pages 1 to 1. isByCopies and isDoublePrint carry mode
        // and side from the folder and prefix methods, and 0 from printFiles.
        HashMap<String, Object> map = new HashMap<>(10);
        map.put("FilePaths",filePaths);
        map.put("PrintCategory",printCategory);
        map.put("PrintCopies",printCopies);
        map.put("PrintSize",printSize);
        map.put("PrintQty",printQty);
        map.put("IsByCopies",isByCopies);
        map.put("IsDoublePrint",isDoublePrint);
        map.put("PageFrom",pageFrom);
        map.put("PageTo",pageTo);
        map.put("PrinterCode", getSn());
        // Request id 1 is how onResponse recognises a print job.
        postRequest("/prt/user/print",map,1);

    }

    @Override
    protected void onResponse(int requestId, int status, String data) {
        super.onResponse(requestId, status, data);
        // Responses can arrive after the view detaches, so the null check comes first.
        if(getView() == null) return;

        // Only status 1 for request 1 reaches the view.
        if(status == 1  && requestId == 1){
            getView().showSuccess(requestId);
        }
    }

    @Override
    public void attachView(PrintContract.PrintView view) {
        super.attachView(view);
        model = new PrintModelImpl();
    }

    @Override
    protected void handleTcpData(TcpDataInfo tcpData) {
        super.handleTcpData(tcpData);
        if(getView() == null) return;

        // A 9201 reply with status 0 carries an error code, which is passed to the view as is.
        if(9201 == tcpData.cmd && tcpData.status == 0){
            int error = tcpData.data.error;
            getView().showError(error);
        }
    }


    public void printFile(String filename,int copies,int level,int size,int autoscale) {

        String tcppacket = null;
        // 登录类型为 1 或 4 时，按 FTP 路径下发打印指令
        if (getLoginType() == 1 || getLoginType() == 4) {
            String relativePath = FTPService.cardUrl(getPrinterCode(), filename);
            String sn = getSnFromCache();
            tcppacket = PrintCommandBuilder.buildAutoScalePrintJob(sn,relativePath,copies,level,size,autoscale);
        }
        else {
            // The HTTP path sends the file under the root directory as a one-file list through
            // printFiles.
            String absolutePath = FileUtils.getRootDir() + filename;
            List<File> filePaths = new ArrayList<>();
            filePaths.add(new File(absolutePath));

            printFiles(filePaths,copies,size,level);
            return;
        }

        connectTcpDirect(tcppacket);
    }

    public void printFiles(List<File> filePaths,int copies,int size,int level){
        // Sends a plain job: category 1, pages 1 to 1, the copies, then size and level in the
        // PrintSize and PrintQty slots, with both flags 0.
        sendPrintJob(filePaths,1,copies,size,level,0,0,1,1);

    }
    public void printFilesInFolders(List<File> filePaths,int copies,int level,int size,int mode,int side){
        String tcppacket = null;

        // 登录类型为 1 或 4 时，按 FTP 路径下发打印指令
        if (getLoginType() == 1 || getLoginType() == 4) {

            String name ;
            String relativePath;
            ArrayList<String> usbPaths = new ArrayList<>();
            String printCode = getPrinterCode();

            // Each file becomes its own card path, and the list keeps the order of filePaths.
            for (File file:filePaths
                    ) {
                name = file.getName();
                // The folder under the card root and the file name, so "dir" and "1.jpg" give
                // "dir/1.jpg"; a file in the root itself (its folder is "card") gives "1.jpg".
                String folder = file.getParentFile().getName();
                relativePath = FTPService.cardUrl(printCode, (StorageHelper.isValidFolderType(folder) ? "" : folder + File.separator) + name);
                usbPaths.add(relativePath);
            }
            String sn = getSnFromCache();
            tcppacket  = PrintCommandBuilder.buildPrintListJob(sn, usbPaths,copies, level, size,mode, side);
        }else {
            // The HTTP path sends the File objects themselves, with mode as IsByCopies and side as
            // IsDoublePrint.
            sendPrintJob(filePaths,1,copies,size,level,mode,side,1,1);
            return;


        }
        connectTcpDirect(tcppacket);


    }

    /**
     * Works like printFilesInFolders, except that the folder part comes from prefixString instead
     * of each file's parent.
     */
    public void printFilesWithPrefix(List<File> filePaths, String prefixString, int copies, int level, int size, int mode, int side) {
        String tcppacket = null;

        // 登录类型为 1 或 4 时，按 FTP 路径下发打印指令
        if (getLoginType() == 1 || getLoginType() == 4) {

            String name ;
            String relativePath;
            ArrayList<String> usbPaths = new ArrayList<>();
            String printCode = getPrinterCode();

            for (File file:filePaths
                    ) {
                name = file.getName();
                // The prefix is joined to the bare name with no separator added, so a prefix of
                // dir/ and the name 2.jpg give dir/2.jpg.
                relativePath = FTPService.cardUrl(printCode, prefixString + name);
                usbPaths.add(relativePath);
            }
            String sn = getSnFromCache();
            tcppacket  = PrintCommandBuilder.buildPrintListJob(sn, usbPaths,copies, level, size,mode, side);
        }else {
            // prefixString shapes only the TCP paths. The HTTP job gets the File objects
            // unchanged.
            sendPrintJob(filePaths,1,copies,size,level,mode,side,1,1);
            return;


        }
        connectTcpDirect(tcppacket);
    }


    public String getPrinterCode(){
        return AppUtils.getPrinterCode(getContext());
    }

}
