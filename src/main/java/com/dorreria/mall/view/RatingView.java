package com.dorreria.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of five rating icons; the first {@code progress} icons are shown selected (the icon
 * resource is expected to be a selector). When clickable, tapping an icon sets the progress.
 * Written in Java: callers use both {@code isClickble} and {@code setClickble(...)}.
 */
public class RatingView extends LinearLayout {
    private static final int COUNT = 5;
    private int checkProgress = 0;
    private boolean clickble = true;

    public RatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (int i = 0; i < COUNT; i++) {
            final int index = i;
            ImageView iv = new ImageView(context);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickble) setCheckProgress(index + 1);
                }
            });
            addView(iv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Sets the space between the icons and the size of each icon, in pixels.
     */
    public void setRatingGap(int gap, int size) {
        for (int i = 0; i < getChildCount(); i++) {
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = i == 0 ? 0 : gap;
            getChildAt(i).setLayoutParams(lp);
        }
    }

    public void setRatingResource(int resId) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(resId);
        }
    }

    public void setCheckProgress(int progress) {
        checkProgress = Math.max(0, Math.min(COUNT, progress));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i < checkProgress);
        }
    }

    public int getCheckProgress() {
        return checkProgress;
    }

    public boolean isClickble() {
        return clickble;
    }

    public void setClickble(boolean clickble) {
        this.clickble = clickble;
    }
}
