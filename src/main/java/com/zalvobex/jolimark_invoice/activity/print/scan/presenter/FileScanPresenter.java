/*
 * Drives a file browser over the card folder, with a browse mode and a multi-select mode. Taps and
 * long presses from the adapter update the browsing, atRoot and currentPath fields, which decide
 * the title, the bottom bar and which buttons show. Every reload goes through loadDirectory, which
 * refills the one list the adapter was built on. attachView must run before any load because it
 * creates the model, and bindViews must run before any tap or load because every path touches the
 * bound views.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemLongClickListener;
import com.zalvobex.jolimark_invoice.activity.print.scan.adapter.FileListAdapter;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.FileMyInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanPresenter extends
        BasePresenter<FileScanContract.FileView,FileScanContract.FileModel> implements OnItemLongClickListener, OnItemClickListener {
    private FileListAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is refilled in place and never replaced.
     */
    ArrayList<FileMyInfo> files = new ArrayList<>();
    /**
     * True while the root folder is listed. It is cleared on entering a folder and set again by
     * handleBack.
     */
    private boolean atRoot = true;
    /**
     * True in browse mode and false while items are being selected. The bottom bar and capture
     * button swap visibility with it.
     */
    private boolean browsing = true;
    /**
     * The folder currently listed. It stays null until goToRoot or opening a folder sets it.
     */
    private String currentPath;

    private TextView titleView;
    private LinearLayout bottomBar;
    private RadioButton shareButton, renameButton, printButton;
    private ImageView captureButton;
    public FileScanPresenter(Context context) {
        super(context);
        adapter = new FileListAdapter(context, files);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void attachView(FileScanContract.FileView view) {
        super.attachView(view);
        model = new FileModelImpl();
    }

    public void bindViews(TextView titleView, LinearLayout bottomBar, RadioButton shareButton,
                          RadioButton renameButton, RadioButton printButton, ImageView captureButton) {
        this.titleView = titleView;
        this.bottomBar = bottomBar;
        this.shareButton = shareButton;
        this.renameButton = renameButton;
        this.printButton = printButton;
        this.captureButton = captureButton;
    }
    /**
     * All three buttons are shown again because a multi-selection may have hidden some of them.
     */
    private void loadDirectory(String path) {
        shareButton.setVisibility(View.VISIBLE);
        renameButton.setVisibility(View.VISIBLE);
        printButton.setVisibility(View.VISIBLE);
        getView().showLoading("加载中...");
        getView().showProgress();
        // The callback runs after the background listing ends. It hides the loading view and
        // replaces the list contents in place before notifying the adapter.
        model.loadFiles(path, new FileScanContract.FileListCallback() {
            @Override
            public void onFilesLoaded(List<FileMyInfo> loaded) {
                getView().dismissLoading();
                files.clear();
                files.addAll(loaded);
                adapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    public void onItemLongClick(View view, int position) {
        // A long press only starts selection from browse mode. In selection mode it is ignored.
        if (!browsing) return;
        browsing = false;
        captureButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
        adapter.getItem(position).setChoose(true);
        adapter.notifyItemChanged(position);

    }

    public void deleteSelected(){
        List<FileMyInfo> selectedItems = adapter.getSelectedItems();
        // All selected files are deleted before the asynchronous reload starts, and then the
        // presenter returns to browse mode.
        for (FileMyInfo fileMyInfo : selectedItems){

            // 删除数据
            FileUtils.deleteQuietly(fileMyInfo.getFile());
        }
        loadDirectory(currentPath);
        browsing = true;
        bottomBar.setVisibility(View.GONE);
        captureButton.setVisibility(View.VISIBLE);
    }

    public void goToRoot(){
        titleView.setText(R.string.myfile);
        currentPath = FileUtils.getRootDir();
        loadDirectory(currentPath);


    }

    public int getSelectedCount() {
        return adapter.getSelectedItems().size();
    }

    public List<File> getSelectedFiles() {
        return adapter.getSelectedFiles();
    }

    public FileListAdapter getAdapter(){
        return adapter;
    }


    public String getFirstSelectedName() {
        // Like buildSaveName and renameSelectedFile, this reads the first selected item, so at
        // least one item must be selected.
        FileMyInfo fileMyInfo = adapter.getSelectedItems().get(0);
        return fileMyInfo.getFile().getName();
    }

    public String buildSaveName(){

        FileMyInfo fileMyInfo = adapter.getSelectedItems().get(0);
        int fileType = fileMyInfo.getFileType();
        // Type 0 gets a timestamp name. Any other type gets the stored file count plus the
        // selected file's extension.
        if(fileType == 0){
            return "image"+ AppUtils.getTimestamp();
        }else {
            String name = fileMyInfo.getFile().getName();

            long fileCount = model.getFileCount();
            // The extension keeps its dot and falls back to .jpg: with a count of 7, a.png gives
            // 7.png and scan gives 7.jpg.
            return fileCount + (name.lastIndexOf(".") != -1 ? name.substring(name.lastIndexOf("."), name.length()) : ".jpg");

        }


    }

    /**
     * 重命名操作
     */
    public boolean renameSelectedFile(String newName) {
        //获取选中项
        FileMyInfo first = adapter.getSelectedItems().get(0);
        //获取原有主文件
        File sourceFile = first.getFile();

        // Only plain files get an extension added, and only when the new name has no dot.
        // Directories keep the name as typed.
        if (sourceFile.isFile()) {
            if (newName.lastIndexOf(".") == -1) {
                //获取原有文件扩展名
                String oldName = sourceFile.getName();
                String extension = oldName.lastIndexOf(".") != -1 ? oldName.substring(oldName.lastIndexOf("."), oldName.length()) : ".jpg";
                // For example, renaming 3.pdf to report gives report.pdf, and renaming a file with
                // no dot gives report.jpg.
                newName+=extension;
            }
        }

        //重命名
        boolean success = FileUtils.renameFile(newName,first.getFile());

        // On failure the presenter stays in selection mode and the caller gets false.
        if (success) {
            //刷新列表
            browsing = true;
            bottomBar.setVisibility(View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            loadDirectory(currentPath);

        }
        return success;

    }

    @Override
    public void onItemClick(View view, int position) {
        FileMyInfo fileMyInfo = adapter.getItem(position);
        // In selection mode a tap toggles the item, and the bar and buttons follow the new count.
        if (!browsing) {
            // Toggling first means the count below already includes this tap.
            adapter.toggleSelection(position);
            int selectedCount = getSelectedCount();
            // Deselecting the last item drops back to browse mode.
            if (selectedCount == 0) {
                browsing = true;
                bottomBar.setVisibility(View.GONE);
                captureButton.setVisibility(View.VISIBLE);
            } else if (selectedCount == 1) {
                shareButton.setVisibility(View.VISIBLE);
                renameButton.setVisibility(View.VISIBLE);
                printButton.setVisibility(View.VISIBLE);
            } else {
                // With several items selected, no button shows at the root. Inside a folder the
                // share and print buttons stay visible.
                if (atRoot) {
                    shareButton.setVisibility(View.GONE);
                    renameButton.setVisibility(View.GONE);
                    printButton.setVisibility(View.GONE);
                } else {
                    shareButton.setVisibility(View.VISIBLE);
                    renameButton.setVisibility(View.GONE);
                    printButton.setVisibility(View.VISIBLE);
                }

            }
        } else {
            // Only a directory tapped at the root is opened. Inside a folder, a tap on a directory
            // or a file starts selection with that item, like a long press.
            if (fileMyInfo.getFile().isDirectory() && atRoot ) {
                atRoot = false;
                String name = fileMyInfo.getFile().getName();
                titleView.setText(name);
                // The absolute path is kept so handleBack can strip its last segment.
                currentPath = fileMyInfo.getFile().getAbsolutePath();
                loadDirectory(currentPath);

            } else {
                browsing = false;
                bottomBar.setVisibility(View.VISIBLE);
                captureButton.setVisibility(View.GONE);
                adapter.getItem(position).setChoose(true);
                adapter.notifyItemChanged(position);

            }
        }

    }

    /**
     * Back first leaves selection mode and clears the choices, and otherwise leaves the folder. It
     * returns false only in browse mode at the root, which leaves back handling to the caller.
     */
    public boolean handleBack() {
        if (!browsing) {
            browsing = true;
            bottomBar.setVisibility(View.GONE);
            captureButton.setVisibility(View.VISIBLE);
            adapter.clearSelection();
            return true;
        } else if (!atRoot) {
            atRoot = true;
            titleView.setText(R.string.myfile);

            // Drops the last path segment, so /a/card/dir becomes /a/card.
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));
            loadDirectory(currentPath);
            return true;
        }
        return false;
    }
}
