/*
 * Initializes Fresco with a default pipeline configuration and keeps that configuration and the
 * pipeline's bitmap factory in static fields. Call initFresco before either getter, otherwise they
 * return null. The private setters only throw, so initFresco is the only place that assigns the
 * fields.
 */
package com.ralvavan.framework.utils.fresco;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class FrescoSettings {

    private static ImagePipelineConfig _frescoImagePipelineConfig = null;
    private static PlatformBitmapFactory _platformBitmapFactory = null;

    public static void initFresco(Context context){
        _frescoImagePipelineConfig = ImagePipelineConfig.newBuilder(context)
                .build();
        // Must run before ImagePipelineFactory.getInstance() below, which needs Fresco already
        // initialized.
        Fresco.initialize(context, _frescoImagePipelineConfig);

        // Keep the pipeline's bitmap factory for later reuse
        _platformBitmapFactory = ImagePipelineFactory.getInstance().getPlatformBitmapFactory();
    }

    public static ImagePipelineConfig getFrescoImagePipelineConfig() {
        return _frescoImagePipelineConfig;
    }

    private static void setFrescoImagePipelineConfig(ImagePipelineConfig frescoImagePipelineConfig) {
        throw new RuntimeException("Do not use setter for pipeline config, it is initialize one time, and must not been modified !");
    }

    public static PlatformBitmapFactory getPlatformBitmapFactory() {
        return _platformBitmapFactory;
    }

    private static void setPlatformBitmapFactory(PlatformBitmapFactory _platformBitmapFactory) {
        throw new RuntimeException("Do not use setter for platform bitmap factory, it is initialize one time, and must not been modified !");
    }
}
