/*
 * Wraps a PopupWindow around a layout inflated from the subclass's getLayoutId(). It sets the
 * size, animation, a grey see-through background, outside-touch and focus. Showing goes through
 * showAsDropDown or showAtLocation, which report opened=true to the state listener. Every
 * dismissal reports false to both the onDismissed hook and the listener.
 */
package com.zalvobex.jolimark_invoice.device;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalvobex.jolimark_invoice.R;

public abstract class PopupBase {


    /**
     * Created once in initPopup and kept for the object's life. Every show, dismiss and query goes
     * to it.
     */
    private PopupWindow popupWindow;
    private Context context;
    private LayoutInflater inflater;
    private View contentView;
    private PopupStateListener stateListener;

    public abstract int getLayoutId();

    /**
     * Uses full-screen size and the scale animation. getLayoutId() is called from here before the
     * subclass constructor body runs.
     */
    public PopupBase(Context context) {
        initPopup(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.PopupScaleAnimation);
    }

    public PopupBase(Context context, int width, int height, int animStyleId) {
        initPopup(context, width, height, animStyleId);
    }

    private void initPopup(Context context, int width, int height, int animStyleId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(getLayoutId(), null);
        // 0 and -1 are shorthand here: 0 becomes WRAP_CONTENT, and -1 equals MATCH_PARENT anyway.
        // An actual zero size cannot be requested this way.
        if (width == 0) {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (width == -1) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (height == -1) {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setAnimationStyle(animStyleId); // 设置动画效果
        // This default grey background can be replaced through getPopupWindow(), as
        // PixelAdjustPopup does.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xA57F7F7F));
        popupWindow.setOutsideTouchable(true);
        // A focusable popup receives key events, so the back key can dismiss it.
        popupWindow.setFocusable(true);
        // Runs for every dismissal, whatever its cause. Opening is reported only by the two show
        // methods below, so showing the window directly through getPopupWindow() is not reported.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed(false);
                if (stateListener != null) {
                    stateListener.onStateChanged(popupWindow, false);
                }
            }
        });
    }

    /**
     * A hook for subclasses; the dismiss listener always passes false.
     */
    protected void onDismissed(boolean applyChange) {
    }

    public Context getContext() {
        return this.context;
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        popupWindow.showAsDropDown(anchor, xoff, yoff);
        if (stateListener != null) {
            stateListener.onStateChanged(popupWindow, true);
        }
    }

    public void showAtLocation(View anchor, int gravity, int x, int y) {
        popupWindow.showAtLocation(anchor, gravity, x, y);
        if (stateListener != null) {
            stateListener.onStateChanged(popupWindow, true);
        }
    }

    public void setStateListener(PopupStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public View getContentView() {
        return this.contentView;
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Popup显示状态改变监听.
     */
    public interface PopupStateListener {

        void onStateChanged(PopupWindow popup, boolean opened);

    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
