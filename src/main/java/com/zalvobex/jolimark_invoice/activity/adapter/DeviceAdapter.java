/*
 * Fills a list with printer devices. Each row shows the device name, a wifi icon for local
 * devices, a second icon picked from the isLocal, isNet, isAdmin and isRemote flags, and a check
 * mark on the row whose serial number matches the selected one. The selection starts as the
 * presenter's current serial number and moves through setSelectedSn, which redraws the list. Rows
 * reuse inflated views through a view holder kept in each view's tag.
 */
package com.zalvobex.jolimark_invoice.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.activity.init.printer.BindPrinterPresenter;
import com.zalvobex.jolimark_invoice.bean.SBInfo;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. getCount reads its size on every call, so a caller that
     * changes the list must also call notifyDataSetChanged.
     */
    private ArrayList<SBInfo> devices = null;
    private Context context;
    private BindPrinterPresenter presenter;
    /**
     * Serial number of the row that gets the check mark; getView compares it with SBInfo.getSn.
     */
    private String selectedSn;


    public DeviceAdapter(Context context, ArrayList<SBInfo> devices, BindPrinterPresenter presenter) {
        this.context = context;
        this.devices = devices;
        this.presenter = presenter;
        this.selectedSn = presenter.getCurrentSn();
    }


    public SBInfo getDevice(int position) {
        return devices.get(position);
    }


    public void setSelectedSn(String sn) {
        // Null or empty serial numbers are ignored, and so is the value already selected. The list
        // therefore redraws only on a real change, and this method cannot clear the selection.
        if (!TextUtils.isEmpty(sn) && !sn.equals(this.selectedSn)) {
            this.selectedSn = sn;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_device, null);
            holder.dianImage = convertView.findViewById(R.id.iv_dian);
            holder.defaultImage = convertView.findViewById(R.id.iv_defalut);
            holder.blueImage = convertView.findViewById(R.id.iv_blue);
            holder.wifiImage = convertView.findViewById(R.id.iv_wifi);
            holder.localOrRemoteImage = convertView.findViewById(R.id.iv_loacl_or_remote);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        SBInfo device = getDevice(position);
        holder.nameText.setText(device.getName());
        // Reset to visible on every bind because a recycled row may have been hidden by the
        // no-network branch below.
        holder.localOrRemoteImage.setVisibility(View.VISIBLE);

        boolean isLocal = device.getIsLocal() == 1;
        if (isLocal) {
            holder.wifiImage.setVisibility(View.VISIBLE);
            holder.localOrRemoteImage.setImageResource(R.drawable.icon_bs_bd);
        } else {
            holder.wifiImage.setVisibility(View.INVISIBLE);
            if (device.getIsNet() == 1) {
                // Example: isLocal 0, isNet 1, isAdmin 1, isRemote 0 gives icon_bs_yc; only
                // isAdmin 0 together with isRemote 0 gives icon_bs_lx.
                if (device.getIsAdmin() == 0 && device.getIsRemote() == 0) {
                    holder.localOrRemoteImage.setImageResource(R.drawable.icon_bs_lx);
                } else {
                    holder.localOrRemoteImage.setImageResource(R.drawable.icon_bs_yc);
                }
            } else {
                holder.localOrRemoteImage.setVisibility(View.INVISIBLE);
            }
        }

        //显示勾
        if (!TextUtils.isEmpty(selectedSn) && selectedSn.equals(device.getSn())) {
            // Both branches set visibility because a reused row may still carry the check mark of
            // the row it showed before.
            holder.defaultImage.setVisibility(View.VISIBLE);
        } else {
            holder.defaultImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row rather than on each
     * bind.
     */
    class DeviceViewHolder {
        ImageView dianImage;
        ImageView defaultImage;
        ImageView blueImage;
        ImageView wifiImage;
        ImageView localOrRemoteImage;
        TextView nameText;
    }
}
