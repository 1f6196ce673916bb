/*
 * Popup base that inflates a layout into mMenuView, spans the full width at content height, and is
 * shown anchored to the bottom of the window.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从底部弹出的窗口基类，mMenuView 为载入的布局
 */
public class BasePopupWindow extends PopupWindow {
    protected View mMenuView;

    public BasePopupWindow(Activity context, int layoutId) {
        super(context);
        mMenuView = context.getLayoutInflater().inflate(layoutId, null);
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 可获得焦点（输入框），点外部关闭
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is needed so that touches outside the popup dismiss it on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // 在页面底部显示
    public void showMenuBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
