/*
 * Implements ImageProcessor by passing each bitmap to BitmapUtils.fastblur and naming itself by
 * its class name.
 */
package com.ralvavan.afdptemplatemodule.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.greendroid.ImageProcessor;

public class BlurredImageProcessor implements ImageProcessor {

    private Context _context;

    private StringBuilder _stringBuilder = new StringBuilder();

    public BlurredImageProcessor(Context context) {
        super();
        _context = context;
    }

    @Override
    public Bitmap processImage(Bitmap broughtBitmap) {
        // Every bitmap gets the same call, with the stored context and the fixed value 8.
        return BitmapUtils.fastblur(_context, broughtBitmap, 8);
    }

    @Override
    public String getProcessId() {
        // The builder is a reused field, so it is cleared first; otherwise each call would append
        // the name again.
        _stringBuilder.setLength(0);
        _stringBuilder.append(BlurredImageProcessor.class.getName());

        return _stringBuilder.toString();
    }

}
