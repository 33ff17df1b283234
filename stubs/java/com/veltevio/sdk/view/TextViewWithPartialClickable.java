package com.veltevio.sdk.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** Part of the channel SDK stand-in (stubs/): a coloured clickable span. */
public class TextViewWithPartialClickable extends ClickableSpan {

    private final int mColor;
    private final boolean mUnderline;
    private final View.OnClickListener mListener;

    public TextViewWithPartialClickable(int color, boolean underline, View.OnClickListener listener) {
        mColor = color;
        mUnderline = underline;
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(mUnderline);
    }
}
