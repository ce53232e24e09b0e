/*
 * Serves as a RecyclerView adapter that shows each bound device's nickname and head image and
 * forwards unbind taps to an OnItemClickListener. It keeps the list reference it is given, so
 * callers change rows by changing that list and then notifying the adapter. Rows are inflated from
 * list_item_hm and their views are cached in ViewHolder, and Glide loads each avatar.
 */
package com.zalvobex.jolimark_invoice.activity.setting;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvobex.jolimark_invoice.R;
import com.zalvobex.jolimark_invoice.bean.WXUserInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.List;

public class UserDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<WXUserInfo.DevicesBean> devices;
    private OnItemClickListener listener;
    private Context context;
    public UserDeviceAdapter(Context context, List<WXUserInfo.DevicesBean> devices) {
        this.devices = devices;
        this.context=context;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_hm, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        WXUserInfo.DevicesBean bindDeviceBean = devices.get(position);
        ((ViewHolder) holder).nameText.setText(bindDeviceBean.getNickName());

        // The image URL is logged before loading. Glide shows the default avatar both while
        // loading and when the load fails, for example for a broken URL.
        AppUtils.log(bindDeviceBean.getHeadImgurl());
        Glide.with(context)
                .load( bindDeviceBean.getHeadImgurl())
                .centerCrop()
                .placeholder( R.drawable.icon_default_toux)
                .error(R.drawable.icon_default_toux)
                .into( ((ViewHolder) holder).headImage);
        ((ViewHolder) holder).unbindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

    }

    /**
     * Can be set after the adapter is attached, since the listener is read at click time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the three row views once per inflated item, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView headImage;
        Button  unbindButton;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            headImage = itemView.findViewById(R.id.iv_head);
            unbindButton = itemView.findViewById(R.id.bt_relieve);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
