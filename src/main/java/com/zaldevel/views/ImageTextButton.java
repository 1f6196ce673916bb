/*
 * Clickable vertical layout that builds an optional image above a text label, using the standard
 * android:src and android:text attributes from its XML.
 */
package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图片加文字的按钮：布局中的 android:src 为图片，android:text 为文字
 */
public class ImageTextButton extends LinearLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public ImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // A resource reference gives its id. An absent or literal value gives 0, and then no image
        // view is added.
        int srcId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (srcId != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(srcId);
            addView(image);
        }
        TextView text = new TextView(context);
        // The text can be a string resource or a literal. The literal is read when no resource id
        // is found, and a missing attribute leaves the text empty.
        int textId = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
        if (textId != 0) {
            text.setText(textId);
        } else {
            text.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
        }
        text.setGravity(Gravity.CENTER);
        addView(text);
    }
}
