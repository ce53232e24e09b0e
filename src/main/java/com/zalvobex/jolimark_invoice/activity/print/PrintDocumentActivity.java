/*
 * Lets the user pick a document, set print options and a page range, and submit it through
 * PrintPresenter. A PDF is loaded into a hidden PDFView only to learn its page count, which fills
 * the range fields and bounds the checks made when printing. Any other supported format is
 * uploaded through the presenter for conversion. The converted file comes back as an FTPInfo event
 * on the main thread and is then handled like a PDF. The converting flag is shared by the upload
 * start, the print and preview buttons, upload failures and the event handler, and blocks printing
 * and preview while it is set.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.cloud.PrintContract;
import com.zalvobex.jolimark_invoice.activity.print.cloud.PrintPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.FTPInfo;
import com.zalvobex.jolimark_invoice.device.OptionListDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.ImageUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文件打印页面
 */
public class PrintDocumentActivity extends BaseMvpActivity implements OnLoadCompleteListener, PrintContract.PrintCallback {

    private TextView copiesView, qualityView, sizeView, pageModeView, duplexModeView, fileNameView, previewView;
    private ImageView fileIcon, deleteIcon;
    private EditText startPageInput, endPageInput;
    private PDFView pdfView;

    //选项列表
    private ArrayList<String> qualityOptions = new ArrayList<>();
    /**
     * Each option list is filled once in initView. The matching index field below holds the
     * position chosen in it, and printFileRange receives that position, not the text.
     */
    private ArrayList<String> sizeOptions = new ArrayList<>();
    private ArrayList<String> pageModeOptions = new ArrayList<>();
    private ArrayList<String> duplexOptions = new ArrayList<>();
    //打印文件的格式
    private ArrayList<String> supportedFormats = new ArrayList<>();

    private OptionListDialog optionDialog;
    /**
     * Set when a picker opens and read in the bt_confirm case. A value of 0 matches no case there,
     * so a confirm without an opened picker changes no setting.
     */
    private int pickerType = 0;	//1:质量 2:尺寸 3:逐/份页打印 4:单/双面打印

    /**
     * copies starts at 1 and the minus button never takes it below 1; the plus button has no upper
     * limit. The four indexes start at 0, the first entry of each option list.
     */
    private int copies = 1,
            qualityIndex = 0,
            sizeIndex = 0,
            pageModeIndex = 0,
            duplexIndex = 0;

    /**
     * Nothing in this class changes printMode, so printFileRange always receives 1.
     */
    private int printMode = 1;
    /**
     * Filled from the two inputs only when printing a PDF. Between prints they are not kept in
     * step with the text fields.
     */
    private int startPage = 1, endPage = 1;		//起始页

    /**
     * Holds the picked file, the cached PDF copy once printing starts, or the converted PDF from
     * an FTP event. It is null after clearSelection and is saved under "pdfPath" when the activity
     * is recreated.
     */
    private String filePath;
    /**
     * Set only in loadComplete(int) once a PDF finishes loading. Until then it is 0, so every start
     * page fails the page-count check.
     */
    private int pageCount;		//源文件总页数
    /**
     * True from the start of a conversion until showUploadFailure(3) or an FTP event clears it. While
     * true, print and preview only show a wait message.
     */
    private boolean converting = false;		//是否正在转换文件格式
    /**
     * Set by showPdf before loading and cleared if the load call throws. The preview button checks
     * it only when no conversion is running.
     */
    private boolean previewable = false;	//是否能预览

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_document;
    }

    @Override
    protected void initView() {

        // The dialog is given this activity as its confirm listener, and its confirm button is
        // handled in onClick under bt_confirm.
        optionDialog = new OptionListDialog(this);
        optionDialog.setConfirmListener(this);

        // The lists are filled before any picker can open, and a file token is requested from the
        // presenter right away.
        PrintMessages.fillPrintQualities(qualityOptions);
        PrintMessages.fillPaperSizes(sizeOptions);
        PrintMessages.fillPrintModes(pageModeOptions);
        PrintMessages.fillDuplexModes(duplexOptions);
        PrintMessages.fillDocumentExtensions(supportedFormats);

        ((PrintPresenter) getPresenter()).requestFileToken();
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {

        // Registers for FTPInfo events handled by onFtpDownloadResult; onDestroy unregisters.
        EventBus.getDefault().register(this);

        copiesView = findViewById(R.id.tv_copies);
        qualityView = findViewById(R.id.tv_quality);
        sizeView = findViewById(R.id.tv_size);
        pageModeView = findViewById(R.id.tv_zfydy);
        duplexModeView = findViewById(R.id.tv_dsmdy);
        fileNameView = findViewById(R.id.tv_file_name);
        fileIcon = findViewById(R.id.iv_text);
        deleteIcon = findViewById(R.id.iv_del);
        // The delete icon and the preview link stay hidden until openFile accepts a file.
        deleteIcon.setVisibility(View.GONE);

        previewView = findViewById(R.id.tv_look);
        previewView.setOnClickListener(this);
        previewView.setVisibility(View.GONE);

        endPageInput = findViewById(R.id.et_end);
        startPageInput = findViewById(R.id.et_start);
        pdfView = findViewById(R.id.pdfView);
    }

    protected PrintPresenter newPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_quality:
                optionDialog.setData(qualityOptions, "打印质量", qualityView.getText().toString());
                optionDialog.show();
                // Marks which setting the next confirm applies to; each picker case assigns its
                // own number.
                pickerType = 1;
                break;

            case R.id.lin_size:
                optionDialog.setData(sizeOptions, "打印尺寸", sizeView.getText().toString());
                optionDialog.show();
                pickerType = 2;
                break;

            case R.id.lin_zfydy:
                optionDialog.setData(pageModeOptions, "逐/份页打印", pageModeView.getText().toString());
                optionDialog.show();
                pickerType = 3;
                break;

            case R.id.lin_dsmdy:
                optionDialog.setData(duplexOptions, "单/双面打印", duplexModeView.getText().toString());
                optionDialog.show();
                pickerType = 4;
                break;

            case R.id.bt_jian:
                // With copies at 1 this shows the minimum-quantity toast and leaves the count
                // unchanged.
                if (copies > 1) {
                    copies -= 1;
                    copiesView.setText(copies + "");
                } else {
                    AppUtils.showToast(this, "打印最小数量为1份");
                }
                break;

            case R.id.bt_jia:
                copies += 1;
                copiesView.setText(copies + "");
                break;

            case R.id.lin_choose_text:
                // Request code 0 is handled in onActivityResult for both OK and cancelled results.
                AppUtils.openForResult(this, PickFileActivity.class, 0);
                break;

            case R.id.iv_del:
                clearSelection();
                break;

                //开始打印
            case R.id.bt_print:
                if (TextUtils.isEmpty(filePath)) {
                    AppUtils.showToast(this, "请选择文件");
                    return;
                }

                //获取文件名后缀
                String tail = filePath.substring(filePath.lastIndexOf("."), filePath.length());

                // Here tail keeps the dot, so "/docs/report.pdf" gives ".pdf". openFile drops the
                // dot instead.
                if (tail.equals(".pdf")) {
                    // A PDF needs no conversion, so the flag is cleared before the range checks.
                    converting = false;

                    // Printing uses the path cacheFile returns. An empty result means the copy
                    // failed, and the selection is dropped.
                    filePath = ((PrintPresenter) getPresenter()).cacheFile(filePath, tail);
                    if (TextUtils.isEmpty(filePath)) {
                        clearSelection();
                        return;
                    }

                    //获取打印的起始页
                    String start = startPageInput.getText().toString();
                    if (TextUtils.isEmpty(start)) {
                        AppUtils.showToast(PrintDocumentActivity.this, "请输入开始页");
                        return;
                    } else {
                        // Parsing as a double accepts decimals and very large values. "3.7"
                        // becomes 3, and "1e12" is capped at Integer.MAX_VALUE, which then fails
                        // the page-count check.
                        startPage = (int) Math.min(Double.parseDouble(start), Integer.MAX_VALUE);
                    }

                    // With pageCount 10, a start page of 11 stops here.
                    if (startPage > pageCount) {
                        AppUtils.showToast(PrintDocumentActivity.this, "开始页超过文档总页数");
                        return;
                    }

                    //获取打印的结束页
                    String end = endPageInput.getText().toString();
                    if (TextUtils.isEmpty(end)) {
                        AppUtils.showToast(PrintDocumentActivity.this, "请输入结束页");
                        return;
                    } else {
                        endPage = (int) Math.min(Double.parseDouble(end), Integer.MAX_VALUE);
                    }

                    // With pageCount 10, start 3 and end 12 pass the start check but stop here.
                    if (endPage > pageCount) {
                        AppUtils.showToast(PrintDocumentActivity.this, "结束页超过文档总页数");
                        return;
                    }

                    // Start 8 and end 5 both fit a 10-page document but are rejected here as
                    // reversed.
                    if (startPage > endPage) {
                        AppUtils.showToast(PrintDocumentActivity.this, "开始页大于结束页数");
                        return;
                    }
                    ((PrintPresenter) getPresenter()).printFileRange(filePath, copies, qualityIndex, sizeIndex, pageModeIndex, duplexIndex, printMode, startPage, endPage);
                } else {
                    // Any other format must be converted first. Pressing print again during a
                    // conversion only shows a wait message; otherwise the upload starts again.
                    if (converting) {
                        AppUtils.showToast(this, "正在转换文件格式，请稍后。。。");
                        return;
                    }
                    converting = true;
                    File file = new File(filePath);
                    ((PrintPresenter) getPresenter()).uploadFile(file);
                }

                break;

            case R.id.bt_confirm:
                // The dialog's selected index is applied to whichever setting pickerType names.
                // Both the label and the index field are updated so that what is shown matches
                // what is printed.
                int index = optionDialog.getSelectedIndex();
                optionDialog.dismiss();
                switch (pickerType) {
                    case 1:		//打印质量
                        qualityView.setText(qualityOptions.get(index));
                        qualityIndex = index;
                        break;
                    case 2:		//打印尺寸
                        sizeView.setText(sizeOptions.get(index));
                        sizeIndex = index;
                        break;
                    case 3:		//逐/份页打印
                        pageModeView.setText(pageModeOptions.get(index));
                        pageModeIndex = index;
                        break;
                    case 4:		//单/双面打印
                        duplexModeView.setText(duplexOptions.get(index));
                        duplexIndex = index;
                        break;
                }
                break;

            case R.id.tv_look: //预览
                // The conversion check comes first, so a file being converted gets the wait
                // message even if an older PDF made previewable true.
                if (converting) {
                    AppUtils.showToast(this, "正在转换文件格式，请稍后。。。");
                } else {
                    if (!previewable) {
                        AppUtils.showToast(this, "抱歉，此pdf编码不支持预览");
                    } else {
                        Bundle bundle = new Bundle();
                        // PdfActivity is opened with request code 2, and its result fills the page
                        // range fields in onActivityResult.
                        bundle.putString("filePath", filePath);
                        AppUtils.openForResultWithExtras(PrintDocumentActivity.this, PdfActivity.class, 2, bundle);
                    }
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    //选择文件返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {		//成功
            if (requestCode == 1) {
                previewView.setVisibility(View.GONE);

                // ImageUtils turns the returned Uri into a file path. An empty result shows a
                // toast instead of opening a file.
                String fPath = ImageUtils.getPath(this, data.getData());
                AppUtils.logInfo(fPath);

                if (!TextUtils.isEmpty(fPath))
                    openFile(fPath);
                else
                    AppUtils.showToast(this, "获取文件URL失败");


            } else if (requestCode == 0) {		//文件选择器
                // The file picker returns its choice as the "filePath" string extra. A null or
                // empty value counts as no selection.
                String fPath = data.getStringExtra("filePath");
                if (fPath != null && fPath.length() > 0) {
                    openFile(fPath);
                } else {
                    AppUtils.showToast(this, "未选择文件");
                }

            } else if (requestCode == 2) {	//PDF View
                // The viewer returns the chosen start and end pages as strings. They only prefill
                // the inputs and are parsed later when printing, and the cursor is moved to the
                // end of the end field.
                String start = data.getStringExtra("print_ksy");
                String end = data.getStringExtra("print_jsy");

                startPageInput.setText(start);
                endPageInput.setText(end);
                endPageInput.setSelection(endPageInput.length());
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 0) {
                // A cancelled picker can still return a path, so it is opened the same way. The
                // catch also covers the exception raised when no Intent comes back.
                try {
                    String fPath = data.getStringExtra("filePath");
                    if (fPath != null && fPath.length() > 0) {
                        openFile(fPath);
                    } else {
                        AppUtils.showToast(this, "未选择文件");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * PDFView calls loadComplete on this activity when the document has loaded. previewable is set
     * first and is reset only if the load call itself throws.
     */
    private void showPdf(File file) {
        pdfView.setVisibility(View.VISIBLE);
        previewable = true;
        try {
            pdfView
                    .fromFile(file)
                    .enableSwipe(false)
                    .enableDoubletap(true)
                    .onLoad(this)
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
            previewable = false;
        }
    }

    /**
     * Here tail drops the dot, so "report.docx" gives "docx". It must match an entry in
     * supportedFormats exactly, so letter case counts.
     */
    private void openFile(String fPath) {
        //获取文件名后缀
        String tail = fPath.substring(fPath.lastIndexOf(".") + 1, fPath.length());

        if (supportedFormats.contains(tail)) {
            File file = new File(fPath);
            fileNameView.setText(file.getName());
            deleteIcon.setVisibility(View.VISIBLE);
            fileIcon.setImageResource(R.drawable.img_wd);
            filePath = fPath;

            // A PDF is loaded at once to read its page count. Other formats hide the preview and
            // start an upload for conversion.
            if (tail.equals("pdf")) {
                previewView.setVisibility(View.VISIBLE);
                showPdf(file);
            } else {
                previewView.setVisibility(View.GONE);
                converting = true;
                ((PrintPresenter) getPresenter()).uploadFile(file);
            }
        } else {
            AppUtils.showToast(this, "该文件格式不支持");
        }
    }

    // PDF 加载完成，记录总页数
    @Override
    public void loadComplete(int nbPages) {
        // The range defaults to the whole document, so 12 pages gives 1 to 12. The PDFView is then
        // hidden again.
        pageCount = nbPages;
        startPageInput.setText("1");
        startPageInput.setSelection(startPageInput.length());
        endPageInput.setText(nbPages + "");
        pdfView.setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // openFile runs again, so a restored non-PDF path starts a fresh upload, and a PDF is
        // reloaded, which sets pageCount again.
        filePath = savedInstanceState.getString("pdfPath");
        if (!TextUtils.isEmpty(filePath))
            openFile(filePath);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when no file is selected, so a recreated page starts empty.
        if (!TextUtils.isEmpty(filePath))
            outState.putString("pdfPath", filePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the file, the range fields and the labels to the no-selection state. It is used by
     * the delete icon and when caching a PDF fails.
     */
    public void clearSelection() {
        filePath = null;
        startPageInput.setText("");
        endPageInput.setText("");
        fileNameView.setText("请选择文档");
        deleteIcon.setVisibility(View.GONE);
        fileIcon.setImageResource(R.drawable.img_wend);
        previewView.setVisibility(View.GONE);
    }

    @Override
    public void showError(int error) {
        // Code 0 means the print job was accepted and closes the page. Any other code is turned
        // into a message by PrintMessages.downloadErrorText.
        if (error == 0) {
            AppUtils.showToast(this, "打印任务添加成功");
            finish();
        } else {
            AppUtils.showToast(this, PrintMessages.downloadErrorText(error));
        }
    }

    @Override
    public void onUploadSuccess(int requestCode) {
        // A completed remote upload also ends the page.
        AppUtils.showToast(this, "文件远程打印任务添加成功");
        finish();
    }

    @Override
    public void showUploadFailure(int requestCode) {
        // Only request 3 (the upload) clears the flag; other requests leave print and preview
        // blocked.
        if (requestCode == 3) {
            converting = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFtpDownloadResult(FTPInfo info) {
        // Events that arrive while the activity is finishing are ignored entirely, including the
        // loading dismissal.
        if (!isFinishing()) {
            dismissLoading();
            // Code 4 replaces filePath with the converted file and loads it with showPdf, which
            // fills pageCount and the range fields through loadComplete.
            if (info.code == 4) {		//文件转换成功
                filePath = info.filePath;
                File file = new File(filePath);

                showPdf(file);
                fileNameView.setText(file.getName());
                previewView.setVisibility(View.VISIBLE);
            } else if (info.code == 1) {
                // Code 1 keeps the flag set and returns before the shared reset at the end, while
                // the presenter resets and asks for a new token.
                converting = true;
                ((PrintPresenter) getPresenter()).resetAndRequestToken();
                return;

            } else {
                AppUtils.showToast(this, "文件转换失败");
                AppUtils.logError("FTP下载失败: " + info.errMsg);
            }
            // Reached after code 4 and after any failure code, so either outcome unblocks print
            // and preview.
            converting = false;
        }
    }


    @Override
    protected void onDestroy() {
        ((PrintPresenter) getPresenter()).release();
        // The presenter is released before the base class is destroyed, and EventBus is
        // unregistered last, pairing the register in initData.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
