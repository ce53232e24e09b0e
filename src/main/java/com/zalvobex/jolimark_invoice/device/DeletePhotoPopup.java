/*
 * A full-screen popup that shows the delete-photo layout and closes when a touch is released above
 * the pop_layout panel. Releases on or below the panel leave it open.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.zalvobex.jolimark_invoice.R;

public class DeletePhotoPopup extends PopupBase {

    public DeletePhotoPopup(final Context context) {
        super(context);
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // getTop() and event.getY() share one frame because the listener sits on the
                // content view. If a release lands at y 300 while the panel top is at 800, the
                // popup dismisses. Returning true consumes every touch on the content view.
                int top = getContentView().findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {// 点击触摸区域时，使此弹出菜单消失
                    if (y < top) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.popup_del_photo;
    }
}
