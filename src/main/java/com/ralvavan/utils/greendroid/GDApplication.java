package com.ralvavan.utils.greendroid;

import android.app.Application;

/**
 * Base Application of the apps built on the GreenDroid-derived widgets.
 */
public abstract class GDApplication extends Application {
}
