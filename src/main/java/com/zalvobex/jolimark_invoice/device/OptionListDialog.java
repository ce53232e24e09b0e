/*
 * Shows a list of strings in a dialog and reports the row the user picks. setData fills the shared
 * items list and marks the row whose text equals the given value. Tapping a row stores its index,
 * enables the confirm button and clicks it at once, so the listener from setConfirmListener runs
 * straight away and can read getSelectedIndex. The inner adapter reads the dialog's items list
 * directly, so changes show once notifyDataSetChanged is called.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.ArrayList;

public class OptionListDialog extends DialogBase {
	private TextView tipText;
	private Button confirmButton;
	private ListView listView;
	private ArrayList<String> items = new ArrayList<String>();
	private String selectedValue;
	/**
	 * Stays 0 until a row is tapped, and setData does not reset it.
	 */
	private int selectedIndex = 0;
	private OptionAdapter adapter;
	private Context context;

	public OptionListDialog(Context context) {
		super(context);
		this.context = context;
		setCanceledOnTouchOutside(false);// 设置点击外部不消失
		tipText = getDialog().findViewById(R.id.textView1);
		confirmButton = getDialog().findViewById(R.id.bt_confirm);
		confirmButton.setEnabled(false);// 默认按钮不显示点击效果
		listView = getDialog().findViewById(R.id.ble_ll);
		// 取消
		getDialog().findViewById(R.id.ib_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 绑定数据
		initAdapter();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				confirmButton.setEnabled(true);// 当选择列表某项时，相对应的按钮效果
				// Runs the listener given to setConfirmListener; with none set, the tap only
				// records the index.
				confirmButton.performClick();// 并模拟单击相对应按钮的点击事件
			}
		});
	}

	// 绑定数据
	private void initAdapter() {
		adapter = new OptionAdapter(context);
		listView.setAdapter(adapter);
	}

	@Override
	public int getLayoutId() {
		// 对话框布局
		return R.layout.dialog_blexz;
	}

	public void setConfirmListener(View.OnClickListener confirmListener) {
		confirmButton.setOnClickListener(confirmListener);
	}

	// 接受列表数据
	public void setData(ArrayList<String> data, String tip, String value) {
		// Clearing first makes a second call replace the rows rather than append. The height
		// helper then runs once the new items are in place.
		items.clear();
		selectedValue = value;
		tipText.setText(tip);
		items.addAll(data);
		AppUtils.setListViewHeight(listView);
		adapter.notifyDataSetChanged();// 数据更改了的自动实时更新
	}

	@Override
	public void show() {
		super.show();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	class OptionAdapter extends BaseAdapter {
		private Context context;

		public OptionAdapter(Context ctx) {
			context = ctx;
		}

		public String getItemText(int position) {
			if (items != null) {
				return items.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return getItemText(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so item ids cannot tell rows apart; use the position
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView. The dot icon uses the
			// marked drawable only for the row whose text equals selectedValue.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_blelb, null);
			holder.title = convertView.findViewById(R.id.ble_ll_tv1);
			holder.icon = convertView.findViewById(R.id.ble_ll_iv);
			convertView.setTag(holder);
			String value = getItemText(position);
			if (value != null) {
				if (value.equals(selectedValue)) {
					holder.icon.setImageResource(R.drawable.icon_dian);
				} else {
					holder.icon.setImageResource(R.drawable.icon_dian1);
				}
				holder.title.setText(value);
			}
			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView icon;
		}
	}
}
