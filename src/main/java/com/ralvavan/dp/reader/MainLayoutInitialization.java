/*
 * Whenever it receives a non-zero size, this layout estimates the system bar size from the display
 * size and reports a reduced screen size to the reader activity.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;

@SuppressLint("ViewConstructor")
public class MainLayoutInitialization extends LinearLayout {

    private ReaderActivity _controller;

    public MainLayoutInitialization(Context context, ReaderActivity readerActivity) {
        super(context);
        _controller = readerActivity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped, so the activity only ever gets a real measured size.
        if (w == 0 || h == 0){
            return;
        }

        Point size = DeviceUtils.getDisplaySize(getContext());

        int width = size.x;
        int height = size.y;

        int heightSystemBar1 = width - w;
        int heightSystemBar2 = height - h;

        // The larger gap is subtracted from both sides; for example a 1080x1920 display with a
        // 1080x1776 view gives gaps 0 and 144, so the activity gets 936x1776.
        int heightSystemBar = heightSystemBar2 > heightSystemBar1 ? heightSystemBar2 : heightSystemBar1;

        _controller.initializeScreenSize(width - heightSystemBar, height - heightSystemBar);
    }
}
