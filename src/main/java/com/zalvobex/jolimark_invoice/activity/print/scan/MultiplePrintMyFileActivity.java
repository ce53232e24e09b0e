/*
 * Same printing screen, but the images arrive as a list of full paths in the "data" extra and may
 * sit in different folders. files keeps a placeholder at index 0 for the add tile, followed by the
 * images. Drag, swipe and click handling skip that slot, and printing sends only the entries after
 * it. The add tile starts CaptureActivity for a result with request code 100, and the returned
 * paths are appended up to 30 images in total. Any other result code is a tile position from
 * CaptureResultActivity and refreshes that tile. The shared option dialog stores the chosen
 * setting index according to currentOption.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMovementListener;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.adapter.OnItemClickListener;
import com.zalvobex.jolimark_invoice.activity.print.scan.adapter.ImageGridAdapter;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.PrintContract;
import com.zalvobex.jolimark_invoice.activity.print.scan.presenter.PrintPresenter;
import com.zalvobex.jolimark_invoice.base2.BaseMvpActivity;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.device.OptionListDialog;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;
import com.zalvobex.jolimark_invoice.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 图片打印页面，针对多个文件夹里面的图片的打印
 */
public class MultiplePrintMyFileActivity extends BaseMvpActivity implements OnItemMoveListener,
        OnItemMovementListener, OnItemClickListener ,PrintContract.PrintView{

    private TextView copiesText;
    private TextView qualityText;//打印质量
    private TextView sizeText;//打印尺寸
    private TextView pageModeText;//逐份页打印
    private TextView duplexText;//单双面打印

    private GridLayoutManager gridLayoutManager;
    private ImageGridAdapter adapter;
    private SwipeMenuRecyclerView recyclerView;   //拖拽用
    /**
     * Entries after the placeholder carry full paths, so printing needs no folder prefix.
     */
    private ArrayList<File> files = new ArrayList<>();   //图片打印数据集合
    private OptionListDialog optionDialog;               //通用的对话框

    /**
     * Which setting the open dialog edits: 1 quality, 2 size, 3 page mode, 4 duplex. With 0,
     * confirming changes nothing.
     */
    private int currentOption = 0;
    private int copies = 1;
    /**
     * Each index is a position in the matching option list, sent unchanged to the presenter when
     * printing.
     */
    private int qualityIndex = 0;
    private int sizeIndex = 0;
    private int pageModeIndex = 0;
    private int duplexIndex = 0;

    private ArrayList<String> qualityOptions = new ArrayList<>();//打印质量选择
    private ArrayList<String> sizeOptions = new ArrayList<>();//打印尺寸选择
    private ArrayList<String> pageModeOptions = new ArrayList<>();//逐份页打印选择
    private ArrayList<String> duplexOptions = new ArrayList<>();//单双面打印选择
    private ArrayList<String> otherOptions = new ArrayList<>();//其他选择

    /**
     * 加载打印图片
     */
    private void loadFiles() {
        // Each path becomes one File, in the order given. No count limit is applied here, unlike
        // the 30-image cap when adding, and the paths are not checked for existence.
        files.clear();
        ArrayList<String> paths = getIntent().getStringArrayListExtra("data");
        File placeholder = Environment.getDataDirectory();//添加占位
        files.add(placeholder);
        for (String path : paths) {
            files.add(new File(path));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.grid_recycler);
        copiesText = findViewById(R.id.tv_copies);
        qualityText = findViewById(R.id.tv_quality);
        sizeText = findViewById(R.id.tv_size);
        pageModeText = findViewById(R.id.tv_zfydy);
        duplexText = findViewById(R.id.tv_dsmdy);
    }

    @Override
    public void showError(int error) {
        // A code of 0 means the task was added and the screen closes. Other codes show their
        // PrintMessages text and keep the screen open.
        if(error == 0){
            AppUtils.showToast(MultiplePrintMyFileActivity.this,"打印任务添加成功");
            finish();
        }else {
            AppUtils.showToast(MultiplePrintMyFileActivity.this, PrintMessages.downloadErrorText(error));
        }
    }

    @Override
    public void showSuccess(int requestId) {
        AppUtils.showToast(MultiplePrintMyFileActivity.this,"远程图片打印任务添加成功");
        finish();
    }

    protected PrintPresenter newPresenter() {
        return new PrintPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_multiple_print;
    }

    @Override
    protected void initView() {        //初始化
        // The confirm button of this dialog is delivered to onClick as bt_confirm.
        optionDialog = new OptionListDialog(this);
        optionDialog.setConfirmListener(this);
        PrintMessages.fillPrintQualities(qualityOptions);
        PrintMessages.fillPaperSizes(sizeOptions);
        PrintMessages.fillPrintModes(pageModeOptions);
        PrintMessages.fillDuplexModes(duplexOptions);
        PrintMessages.fillDocumentExtensions(otherOptions);

        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);//竖向
        recyclerView.setLayoutManager(gridLayoutManager);
        // Must run before the adapter is built, since the adapter is handed the files list.
        loadFiles();
        adapter = new ImageGridAdapter(this, files);
        adapter.setClickListener(this);//设置监听
        recyclerView.setAdapter(adapter);

        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setOnItemMovementListener(this);
        recyclerView.setOnItemMoveListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 100 is the request code the add tile uses for CaptureActivity. The new paths come in
            // the "newPaths" extra, and a null extra adds nothing.
            if (requestCode == 100) {
                ArrayList<String> newPaths = data.getStringArrayListExtra("newPaths");
                if (newPaths == null) return;
                // count is the number of free slots: the 30-image cap plus the placeholder gives
                // 31. It is then clamped to the number of returned paths. Example: 28 entries (27
                // images) and 5 new paths give count 3, so only the first 3 paths are appended and
                // the rest are dropped.
                int count = 31 - files.size();
                if (count > 0) {
                    if (count > newPaths.size())
                        count = newPaths.size();
                    for (int i = 0; i < count; i++) {
                        File file = new File(newPaths.get(i));
                        files.add(file);
                    }
                }
                // The start is computed after appending, so subtracting count gives the first new
                // position. In the example that is insertItems(28, 3).
                adapter.insertItems(files.size() - count, count);
            } else {
                // Other codes are tile positions from CaptureResultActivity, so only that tile is
                // refreshed.
                adapter.updateItem(requestCode);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_confirm://通用的对话框点击事件
                // The dialog returns only an index, and currentOption picks which list and field
                // receive it. Example: with currentOption 4, index 1 shows duplexOptions.get(1)
                // and sets duplexIndex to 1.
                int newOption = optionDialog.getSelectedIndex();
                optionDialog.dismiss();
                switch (currentOption) {
                    case 1:
                        qualityText.setText(qualityOptions.get(newOption));
                        qualityIndex = newOption;
                        break;
                    case 2:
                        sizeText.setText(sizeOptions.get(newOption));
                        sizeIndex = newOption;
                        break;
                    case 3:
                        pageModeText.setText(pageModeOptions.get(newOption));
                        pageModeIndex = newOption;
                        break;
                    case 4:
                        duplexText.setText(duplexOptions.get(newOption));
                        duplexIndex = newOption;
                        break;
                    default:
                        break;
                }
                break;
            case R.id.lin_quality:
                optionDialog.setData(qualityOptions, "打印质量", qualityText.getText().toString());
                optionDialog.show();
                currentOption = 1;
                break;
            case R.id.lin_size:
                optionDialog.setData(sizeOptions, "打印尺寸", sizeText.getText().toString());
                optionDialog.show();
                currentOption = 2;
                break;
            case R.id.lin_zfydy:
                optionDialog.setData(pageModeOptions, "逐/份页打印", pageModeText.getText().toString());
                optionDialog.show();
                currentOption = 3;
                break;
            case R.id.lin_dsmdy:
                optionDialog.setData(duplexOptions, "单/双面打印", duplexText.getText().toString());
                optionDialog.show();
                currentOption = 4;
                break;
            case R.id.bt_jian:
                // Copies stay at 1 or more, and plus has no upper bound here.
                if (copies > 1) {
                    copies--;
                    copiesText.setText(copies + "");
                } else {
                    AppUtils.showToast(this, "打印最小数量为1份");
                }
                break;
            case R.id.bt_jia:
                copies++;
                copiesText.setText(copies + "");
                break;
            case R.id.ib_back:
                // The back control finishes directly, since this class does not override
                // onBackPressed.
                finish();
                break;
            case R.id.bt_print:
                // Only the placeholder is left when size is below 2. The sublist from index 1 is a
                // view over files, not a copy.
                if (files.size() < 2) {
                    AppUtils.showToast(MultiplePrintMyFileActivity.this, "请至少添加一张图片");
                    return;
                }
                ((PrintPresenter) getPresenter()).printFilesInFolders(files.subList(1, files.size()), copies,
                        qualityIndex, sizeIndex, pageModeIndex, duplexIndex);
                break;
        }
    }

    //可拖拽的方向
    @Override
    public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Position 0, and the first item after any headers, is the add tile and cannot be dragged.
        // The grid allows all four directions, 15 = 1+2+4+8.
        int position = viewHolder.getAdapterPosition();
        if (position == 0) {//拖动第一个不能处理
            return 0;
        }
        if (position - this.recyclerView.getHeaderItemCount() == 0) {
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return 15;  //grid时可以上下左右处理
        } else if (layoutManager instanceof LinearLayoutManager) {//线性时只能支持上下或者左右了
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {//横向布局
                return 12;//左右
            } else {//竖向
                return 3;//上下
            }
        }
        return 0;
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
        // Header views are subtracted to get the files index. The file itself is not deleted from
        // disk.
        int position = viewHolder.getAdapterPosition() - this.recyclerView.getHeaderItemCount();
        files.remove(position);
        adapter.removeItem(position);
    }

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // Moves between items of different view types are refused.
        if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
            return false;
        }

        int fromPosition = srcHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
        int toPosition = targetHolder.getAdapterPosition() - recyclerView.getHeaderItemCount();
        // A target of 0 is refused so the placeholder stays first. Adjacent swaps then shift the
        // items in between: moving 4 to 2 swaps (4,3) then (3,2).
        if (toPosition == 0) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(files, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(files, i, i - 1);
            }
        }

        // The adapter gets the same move so the grid matches files.
        adapter.moveItem(fromPosition, toPosition);
        return true;
    }

    //可侧滑的方向
    @Override
    public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The add tile cannot be swiped. Swipes run across the scroll direction: left and right
        // (12) in a vertical layout, and up and down (3) in a horizontal one.
        int position = viewHolder.getAdapterPosition();
        if (position == 0) {//拖动第一个不能处理
            return 0;
        }
        if (position - this.recyclerView.getHeaderItemCount() == 0) {
            return 0;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // This cast holds because GridLayoutManager extends LinearLayoutManager.
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {//横向布局
                return 3;//上下
            } else {
                return 12;//左右
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {//横向布局
                return 3;//上下
            } else {
                return 12;//左右
            }
        }
        return 0;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == 0) {
            // Adding is allowed while fewer than 30 images are listed.
            if (files.size() < 31) {
                Intent intent = new Intent();
                intent.setClass(this, CaptureActivity.class);
                // The folder part for CaptureActivity comes from the parent folder of the last
                // entry. When StorageHelper.isValidFolderType accepts that name, it is blanked so
                // that only the separator is sent.
                String fileName = files.get(files.size() - 1).getParentFile().getName();
                if (StorageHelper.isValidFolderType(fileName)) {
                    fileName = "";
                }
                intent.putExtra("mCameraFileName", fileName + File.separator);
                if (files.size() > 1)
                    intent.putExtra("mCameraName", files.get(files.size() - 1).getName());
                intent.putExtra("type_print", 1);
                intent.putExtra("scanning", 1);
                // This screen stays open, and the captured paths come back under request code 100
                // to onActivityResult.
                startActivityForResult(intent, 100);
            } else {
                AppUtils.showToast(MultiplePrintMyFileActivity.this, "一次最多不能超过30张");
            }
        } else {
            if (view.getId() == R.id.print_iv_x1) {
                // The remove icon deletes the file from storage as well as from the list and the
                // grid.
                FileUtils.deleteQuietly(files.get(position));
                files.remove(position);
                adapter.removeItem(position);
            } else {
                // The parent folder's name, mapped and ended with a separator as for the add tile.
                String fileName = files.get(position).getParentFile().getName();
                // When StorageHelper.isValidFolderType accepts the name, an empty string is used,
                // so the extra becomes just the separator.
                if (StorageHelper.isValidFolderType(fileName)) {
                    fileName = "";
                }
                String name = files.get(position).getName();

                Bundle bundle = new Bundle();
                bundle.putInt("filetype", 1);
                bundle.putString("mCameraName", name);
                bundle.putString("mCameraFileName", fileName + File.separator);
                // The tile position doubles as the request code, which onActivityResult passes to
                // adapter.updateItem.
                AppUtils.startActivityForResult(MultiplePrintMyFileActivity.this, CaptureResultActivity.class, position, bundle);
            }
        }
    }
}
