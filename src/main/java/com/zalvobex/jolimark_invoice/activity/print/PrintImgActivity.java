/*
 * Collects up to three photos in fixed slots and sends them to PrintPresenter with a copy count, a
 * quality index and a size index. Tapping a slot opens the system image picker. The result must
 * have an image suffix and be under 20 MiB before its path is stored in imagePaths and a sampled
 * thumbnail is shown. selectedIndex, set by the slot or delete tap, tells loadImage and
 * clearSelectedImage which slot to change. On print, the presenter's login type decides whether
 * the images are copied into the image directory and sent as URLs, or sent as local files.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.print.cloud.PrintContract;
import com.zalvobex.jolimark_invoice.activity.print.cloud.PrintPresenter;
import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.OptionListDialog;
import com.zalvobex.jolimark_invoice.device.DeletePhotoPopup;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.BitmapUtils;
import com.zalvobex.jolimark_invoice.util.ImageUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;
import com.zalvobex.jolimark_invoice.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 照片打印
 */
public class PrintImgActivity extends BaseMvpActivity implements PrintContract.PrintCallback {

    /**
     * Filled once in initView. Only the chosen positions, qualityIndex and sizeIndex, reach the
     * presenter.
     */
    private ArrayList<String> qualityOptions = new ArrayList<>();
    private ArrayList<String> sizeOptions = new ArrayList<>();

    private OptionListDialog optionDialog;
    private DeletePhotoPopup popupWindow;
    private TextView copiesView,
            qualityView,
            sizeView;

    /**
     * Parallel arrays indexed by slot 0 to 2. A null or empty path means the slot is empty and
     * shows the add image.
     */
    private ImageView[] imageViews;
    private String[] imagePaths;

    /**
     * Slot that the last picker result or delete applies to. It is set by the slot taps and by
     * showCardPopup, and kept across recreation.
     */
    private int selectedIndex;
    private int pickerType = 0;	//1:质量 2:尺寸
    /**
     * copies starts at 1 and the minus button never takes it below 1. Both indexes start at the
     * first option.
     */
    private int copies = 1,
            qualityIndex = 0,
            sizeIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_print_img;
    }

    @Override
    protected void initView() {
        // The dialog is given this activity as its confirm listener; its confirm button arrives in
        // onClick as bt_confirm.
        optionDialog = new OptionListDialog(this);
        optionDialog.setConfirmListener(this);

        PrintMessages.fillPrintQualities(qualityOptions);
        PrintMessages.fillPaperSizes(sizeOptions);
        // The popup's cancel and delete buttons are handled in onClick under bt_del_cancel and
        // bt_del_photo.
        popupWindow = new DeletePhotoPopup(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        imageViews = new ImageView[3];
        imagePaths = new String[3];

        copiesView = findViewById(R.id.tv_copies);
        qualityView = findViewById(R.id.tv_quality);
        sizeView = findViewById(R.id.tv_size);

        imageViews[0] = findViewById(R.id.iv_card1);
        imageViews[1] = findViewById(R.id.iv_card2);
        imageViews[2] = findViewById(R.id.iv_card3);

        ViewGroup.LayoutParams lp;
        // Each slot is made square at 30% of the screen width, so a 1080-pixel-wide screen gives
        // 324 by 324.
        int px = (int) (0.3 * YMApp.screenWidth);
        for (int i = 0; i < imageViews.length; ++i) {
            lp = imageViews[i].getLayoutParams();
            lp.width = px;
            lp.height = px;

            imageViews[i].setLayoutParams(lp);
        }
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
            case R.id.lin_size:
                optionDialog.setData(sizeOptions, "打印尺寸", sizeView.getText().toString());
                optionDialog.show();
                pickerType = 2;
                break;

            case R.id.lin_quality:
                optionDialog.setData(qualityOptions, "打印质量", qualityView.getText().toString());
                optionDialog.show();
                pickerType = 1;
                break;

            case R.id.bt_jian:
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

            case R.id.iv_card1:
                selectedIndex = 0;
                // Every slot uses request code 2; selectedIndex, set just before, is what tells
                // the result which slot to fill.
                pickImage(2);
                break;
            case R.id.iv_card2:
                selectedIndex = 1;
                pickImage(2);
                break;
            case R.id.iv_card3:
                selectedIndex = 2;
                pickImage(2);
                break;

            case R.id.iv_del1:
                // The delete popup opens only for a slot that holds a path.
                if (imagePaths[0] != null)
                    showCardPopup(imageViews[0], 0);
                break;
            case R.id.iv_del2:
                if (imagePaths[1] != null)
                    showCardPopup(imageViews[1], 1);
                break;
            case R.id.iv_del3:
                if (imagePaths[2] != null)
                    showCardPopup(imageViews[2], 2);
                break;

            case R.id.bt_confirm:
                int index = optionDialog.getSelectedIndex();
                optionDialog.dismiss();
                // Only pickers 1 and 2 exist on this page, so other values leave both settings
                // unchanged.
                switch (pickerType) {
                    case 1:		//打印质量
                        qualityView.setText(qualityOptions.get(index));
                        qualityIndex = index;
                        break;
                    case 2:		//打印尺寸
                        sizeView.setText(sizeOptions.get(index));
                        sizeIndex = index;
                        break;
                }
                break;

            case R.id.bt_del_cancel:
                popupWindow.dismiss();
                break;

            case R.id.bt_del_photo:
                clearSelectedImage();
                popupWindow.dismiss();
                break;

            case R.id.bt_print:
                //检查是否有选择图片
                boolean hasUrl = false;
                // Printing needs at least one filled slot; empty slots are skipped later when
                // files or URLs are built.
                for (String s: imagePaths) {
                    if (!TextUtils.isEmpty(s)) {
                        hasUrl = true;
                        break;
                    }
                }

                //没有选择图片
                if (!hasUrl) {
                    AppUtils.showToast(this, "您还没有选择打印的图片");
                    return;
                }

                int loginType = ((PrintPresenter) getPresenter()).getLoginType();

                // Login types 1 and 4 send URLs of copies in the image directory. Every other type
                // sends the local files directly.
                if (loginType == 1 || loginType == 4) {
                    ((PrintPresenter) getPresenter()).printUrls(copyImagesForPrint(), copies, qualityIndex, sizeIndex);
                } else {
                    ((PrintPresenter) getPresenter()).printFiles(getSelectedFiles(), copies, sizeIndex, qualityIndex);
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Records the slot first so that a confirmed delete clears this slot and not the last picked
     * one.
     */
    private void showCardPopup(View view, int position) {
        selectedIndex = position;
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void clearSelectedImage() {
        // Clearing the path makes the slot count as empty for printing and restores the add image.
        imagePaths[selectedIndex] = null;
        imageViews[selectedIndex].setImageResource(R.drawable.img_tianjia);
    }

    public void pickImage(int requestCode) {
        // Asks any app that can pick from external image storage. If none can start, the exception
        // is caught and a message tells the user to install one.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppUtils.showMessage(this, "请安装图片浏览器");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for request 2 are handled; a cancelled pick leaves the slot as
        // it was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 2) {	//获取媒体图片
                    if (data != null)
                        loadImage(data.getData());
                }
                break;
        }
    }

    private void loadImage(Uri uri) {
        String filePath = ImageUtils.getPath(this, uri);

        if (!TextUtils.isEmpty(filePath)) {		//获取图片路径成功
            //获取文件名后缀
            String tail = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

            if (PrintMessages.isImageExtension(tail)) {
                try {
                    long size = StorageHelper.getFileSize(new File(filePath));
                    Log.e("getPhotoSizeFile===", size + "");
                    // The limit is 20 × 1024 × 1024 = 20,971,520 bytes, and a file of exactly that
                    // size is already rejected.
                    if (size >= 20 * 1024 * 1024) {
                        AppUtils.showToast(this, "该图片已超过20M不支持打印");
                        return;
                    }

                    imagePaths[selectedIndex] = filePath;
                    // The thumbnail is sampled to slot 0's size, which fits every slot because
                    // initData gives all three the same dimensions.
                    imageViews[selectedIndex].setImageBitmap(BitmapUtils.loadSampledBitmap(filePath, imageViews[0].getWidth(), imageViews[0].getHeight()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("getPhotoSize===", e.toString());
                    AppUtils.showToast(this, "未获取到该图片大小");
                }
            } else {
                AppUtils.showToast(this, "该图片格式不正确");
            }
        } else {
            AppUtils.showToast(this, "获取图片URL失败");
        }
    }

    /**
     * Returns the filled slots in slot order, skipping empty ones, so two filled slots give a list
     * of two.
     */
    public List<File> getSelectedFiles() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < imagePaths.length; ++i) {
            if (!TextUtils.isEmpty(imagePaths[i]))
                files.add(new File(imagePaths[i]));
        }
        return files;
    }

    private ArrayList<String> copyImagesForPrint() {
        ArrayList<String> list = new ArrayList<>();
        File file;
        String filename;
        String url;
        String tail;

        for (int i = 0; i < imagePaths.length; ++i) {
            url = imagePaths[i];
            if (!TextUtils.isEmpty(url)) {
                //图片已经存在本地
                if (url.contains("/zalvobex_ink/img")) {
                    file = new File(url);
                    list.add(((PrintPresenter) getPresenter()).imageUrl(file.getName()));
                } else {
                    //获取文件名后缀
                    tail = url.substring(url.lastIndexOf("."), url.length());
                    // Other images are copied under the current time in milliseconds, the slot
                    // index and the original suffix, e.g. "<millis>_<slot>.jpg".
                    filename = System.currentTimeMillis() + "_" + i + tail;

                    // The URL is built from the new name before copying but is added only if
                    // copyFile succeeds.
                    String imgUrl = ((PrintPresenter) getPresenter()).imageUrl(filename);
                    if (((PrintPresenter) getPresenter()).copyFile(url, StorageHelper.getImageDir() + filename )) {
                        list.add(imgUrl);
                    } else {
                        // A failed copy empties that slot and leaves it out of the returned list,
                        // while the other slots are still sent.
                        AppUtils.showToast(this, "文件操作失败，请重新选取");
                        imagePaths[i] = null;
                        imageViews[i].setImageResource(R.drawable.img_tianjia);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void showError(int error) {
        // Code 0 means the print job was accepted and closes the page. Other codes are shown as
        // text from PrintMessages.downloadErrorText.
        if (error == 0) {
            AppUtils.showToast(this, "打印任务添加成功");
            finish();
        } else {
            AppUtils.showToast(this, PrintMessages.downloadErrorText(error));
        }
    }

    @Override
    public void onUploadSuccess(int requestCode) {
        // A completed remote job also ends the page.
        AppUtils.showToast(this, "远程图片打印任务添加成功");
        finish();
    }

    @Override
    public void showUploadFailure(int requestCode) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved array replaces the one created in initData, and a thumbnail is redrawn for
            // each filled slot.
            selectedIndex = savedInstanceState.getInt("index");
            imagePaths = savedInstanceState.getStringArray("urls");
            if (imagePaths != null) {
                for (int i = 0; i < imagePaths.length; ++i) {
                    if (!TextUtils.isEmpty(imagePaths[i])) {
                        imageViews[i].setImageBitmap(BitmapUtils.loadSampledBitmap(imagePaths[i], imageViews[0].getWidth(), imageViews[0].getHeight()));
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves all three slots, including empty ones, together with the current slot.
        if (imagePaths != null)
            outState.putStringArray("urls", imagePaths);
        outState.putInt("index", selectedIndex);
        super.onSaveInstanceState(outState);
    }
}
