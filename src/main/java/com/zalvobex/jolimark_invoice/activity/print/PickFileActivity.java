/*
 * Lets the user browse external storage and pick a document, returning its absolute path in the
 * filePath extra. The starting folder is the storage root, and browseDirectory refills the shared
 * files list, which the adapter displays. Each listing shows only visible files with a known
 * office, text or PDF extension and folders that are not empty, with files sorted before folders.
 * If the root contains a Tencent folder, a recent entry appears. It lists files from the QQ and
 * WeChat download folders under that folder. Tapping a folder descends into it, and back climbs to
 * the parent folder until the root is reached.
 */
package com.zalvobex.jolimark_invoice.activity.print;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
    功能描述：选择文件
 */

public class PickFileActivity extends BaseActivity {

	// 显示当前路径
	private TextView pathView;
	// 去获取文件
	private LinearLayout recentLayout;
	// 没有文件时显示
	private TextView emptyView;
	// 文件列表
	private ListView fileListView;
	// 存放文件和文件夹的集合
	private List<File> files;
	// 当前被点击的文件
	private File selectedFile;
	// 文件ListView得到适配器
	private FileAdapter adapter;
	// 适配器监听器
	private FileItemClickListener itemClickListener;
	// 当前所在的目录（文件夹）
	private String currentDir;
	// 根目录
	private String rootDir;

	/**
	 * Set to "/Tencent" or "/tencent" when the root holds such a folder and used as the prefix for
	 * the QQ and WeChat folders; it stays empty otherwise.
	 */
	private String subDirName = "";

	// QQ软件下载文件存储目录
	private String qqRecvDir = "/QQfile_recv";
	// 微信下载文件存储目录
	private String wechatDownloadDir = "/MicroMsg/Download";

	// 进入某文件夹
	private void browseDirectory(String curDir) {
		// The recent entry is hidden on every listing and shown again below only when the root
		// contains a Tencent folder.
		recentLayout.setVisibility(View.GONE);
		pathView.setText(curDir);
		currentDir = curDir;
		File dir = new File(curDir);
		if (dir.exists()) {
			files.clear();
			File[] items = dir.listFiles();
			// listFiles returns null for an unreadable directory; an empty array stands in so the
			// listing just comes out empty.
			for (File item : items != null ? items : new File[0]) {
				// Empty folders and files with other extensions are left out, so every entry leads
				// to an openable document.
				if (!item.isHidden()
						&& ((item.isDirectory() && hasSubFiles(item)) || isOpenableFile(item))) {
					files.add(item);
				}
			}
			Collections.sort(files, new FilesFirstComparator());
			adapter.notifyDataSetChanged();

			if (curDir.equals(rootDir)) {
				// 扫描QQ文件夹
				for (File item : files) {
					// If both spellings exist, the later one in the sorted list wins, since each
					// match overwrites subDirName.
					if (item.getName().equals("Tencent")) {
						subDirName = "/Tencent";
						recentLayout.setVisibility(View.VISIBLE);
					} else if (item.getName().equals("tencent")) {
						subDirName = "/tencent";
						recentLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void loadRecentFiles(String qqPath,
								 String wechatPath) {
		recentLayout.setVisibility(View.GONE);
		pathView.setText("最近");
		// Pointing currentDir one level below the root means a back press from the recent list
		// lands on the root listing through its parent.
		currentDir = rootDir + subDirName;

		File qqDir = new File(rootDir + subDirName + qqPath);
		files.clear();
		// Either folder may be missing; matches from both are appended without sorting, QQ files
		// first.
		if (qqDir.exists()) {
			File[] items = qqDir.listFiles();
			for (File item : items != null ? items : new File[0]) {
				if (!item.isHidden() & !item.isDirectory() && isOpenableFile(item)) {
					files.add(item);
				}
			}

		}

		File wechatDir = new File(rootDir + subDirName + wechatPath);

		if (wechatDir.exists()) {
			File[] items = wechatDir.listFiles();
			for (File item : items != null ? items : new File[0]) {
				if (!item.isHidden() & !item.isDirectory() && isOpenableFile(item)) {
					files.add(item);
				}
			}
		}

		adapter.notifyDataSetChanged();

	}

	// 判断有无子文件
	private boolean hasSubFiles(File dir) {
		// dir.list() can return null for an unreadable folder; the resulting exception is caught
		// and the folder counts as empty.
		try {
			String[] subNames = dir.list();
			if (subNames.length > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * txt、html、wps、pdf、ppt、pptx、doc、docx、dot、xls、xlsx、xlt、pps、ppsx、vsd、vxd、VXD、mpp
	 */
	private boolean isOpenableFile(File file) {
		String path = file.getAbsolutePath();
		// Takes the text after the last dot, lowercased, so /sdcard/a/Report.PDF gives pdf; a name
		// with no dot yields the whole path, which matches no extension.
		String type = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		if (type.equals("txt")) {
			return true;
		}
		if (type.equals("html")) {
			return true;
		}
		if (type.equals("wps")) {
			return true;
		}
		if (type.equals("pdf")) {
			return true;
		}

		if (type.equals("ppt")) {
			return true;
		}
		if (type.equals("pptx")) {
			return true;
		}

		if (type.equals("doc")) {
			return true;
		}
		if (type.equals("docx")) {
			return true;
		}
		if (type.equals("dot")) {
			return true;
		}
		if (type.equals("xls")) {
			return true;
		}
		if (type.equals("xlsx")) {
			return true;
		}
		if (type.equals("xlt")) {
			return true;
		}
		if (type.equals("pps")) {
			return true;
		}
		if (type.equals("ppsx")) {
			return true;
		}
		if (type.equals("vxd")) {
			return true;
		}
		if (type.equals("vsd")) {
			return true;
		}
		if (type.equals("VXD")) {
			return true;
		}
		if (type.equals("mpp")) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// At the root the screen closes with an empty filePath; anywhere else it steps up one
		// folder.
		if (currentDir.equals(rootDir)) {
			Intent i = new Intent();
			i.putExtra("filePath", "");
			setResult(RESULT_CANCELED, i);
			super.onBackPressed();
		} else {
			browseDirectory(new File(currentDir).getParent());
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.getfile_tv:
				loadRecentFiles(qqRecvDir, wechatDownloadDir);
				break;
			case R.id.ib_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_pick);
		initViews();
		initData();
	}

	private void initViews() {
		pathView = findViewById(R.id.path);
		recentLayout = findViewById(R.id.getfile_tv);
		recentLayout.setOnClickListener(this);
		emptyView = findViewById(R.id.tv_empty);
		fileListView = findViewById(R.id.lv_files);
		fileListView.setEmptyView(emptyView);
		itemClickListener = new FileItemClickListener();
		fileListView.setOnItemClickListener(itemClickListener);
	}

	private void initData() {
		files = new ArrayList<File>();
		adapter = new FileAdapter(this, files);
		fileListView.setAdapter(adapter);
		// The external storage root is both the first listing and the level at which back closes
		// the screen.
		rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		browseDirectory(rootDir);
		pathView.setText(rootDir);
	}

	private class FileItemClickListener implements
			AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			selectedFile = files.get(position);
			// A file ends the screen and passes its absolute path back under filePath; a folder is
			// opened in place.
			if (!selectedFile.isDirectory()) {
				// 将所选文件路径返回
				Intent i = new Intent();
				i.putExtra("filePath", selectedFile.getAbsolutePath());
				setResult(RESULT_CANCELED, i);
				finish();
				return;
			}
			browseDirectory(selectedFile.getAbsolutePath());
		}

	}

	public class FilesFirstComparator implements Comparator<File> {// 比较器将文件排在前面，目录排在后面

		@Override
		public int compare(File file1, File file2) {
			// Folders score 1 and files 0, so files come first. Collections.sort is stable, so
			// each group keeps its listing order.
			return (file1.isDirectory() ? 1 : 0) - (file2.isDirectory() ? 1 : 0);
		}
	}
}
