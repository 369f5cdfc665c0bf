/*
 * Loads the player's icons, arrow bitmaps and background images once per process and keeps them in
 * public fields for other player classes to read. The first call to getInstance builds the single
 * instance: it reads the screen density, picks the icon and arrow set sized for it, then loads the
 * images shared by all densities. Later calls return the same instance and ignore their Context.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.ralvavan.utils.ResourceUtils;

public class AFPlayerRessources
{
    /**
     * Set once inside the synchronized getInstance and never cleared, so the images stay loaded as
     * long as the class does.
     */
    private static AFPlayerRessources _instance;

    //bonhomme
    public Drawable ic_menu_instructions;
    public Drawable ic_menu_settings;
    public Drawable ic_menu_pages;
    public Drawable ic_menu_backplayer;

    //bonhomme
    public Drawable ic_dialog_instructions;
    public Drawable ic_dialog_settings;

    // fleche
    public Bitmap right_arrow;
    public Bitmap left_arrow;

    // zone de lecture
    public Bitmap zone_lecture;
    // Pas d'images
    public Bitmap no_thumb;
    public Bitmap info_background;
    public BitmapDrawable pages_background;

    /**
     * The first caller's Context must be an Activity, because load casts it to read the display
     * metrics. Contexts passed on later calls are not used.
     */
    public static synchronized AFPlayerRessources getInstance(Context c)
    {
        if (_instance == null)
        {
            _instance = new AFPlayerRessources(c);
        }
        return _instance;
    }

    private AFPlayerRessources(Context c)
    {
        // Everything is loaded eagerly here, so getInstance returns only after all fields have
        // been set.
        load(c, getClass());
    }

    private void load (Context c, Class<?> clazz)
    {
        // Metrics come from the Activity's default display, which is why the cast is needed. The
        // ranges below cover every dpi value, so exactly one loader runs. For example, 213 falls
        // in 161 to 240 and gets the high-density set, and 480 gets the extra-extra-high set.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) c).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        //ldpi 120
        //mdpi 160
        //tdpi 213
        //hdpi 240
        //xhdpi 320
        //xxhdpi 480

        if (metrics.densityDpi <= 120)
            loadForLowDensityScreen(c, clazz);
        else if (metrics.densityDpi > 120 && metrics.densityDpi <= 160)
            loadForMediumDensityScreen(c, clazz);
        else if (metrics.densityDpi > 160 && metrics.densityDpi <= 240)
            loadForHighDensityScreen(c, clazz);
        else if (metrics.densityDpi > 240 && metrics.densityDpi <= 320)
            loadForXHighDensityScreen(c, clazz);
        else if (metrics.densityDpi > 320)
            loadForXXHighDensityScreen(c, clazz);

        // These images do not depend on density and are loaded whichever set was chosen above.
        zone_lecture = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_zone_lecture_2.png");
        Bitmap temp = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_no_thumb.png");
        // Adds a shadow of size 8 in black at alpha 128 of 255, about half opacity. temp is
        // recycled right after, so no_thumb must be a separate bitmap from temp.
        no_thumb = AFImageUtilities.addShadow(temp, 8, Color.argb(128, 0, 0, 0));
        temp.recycle();
        info_background = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_info_background.png");
        // The background tiles in both directions instead of stretching, so one small image fills
        // any screen size.
        pages_background = new BitmapDrawable(c.getResources(), ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_background_pages.png"));
        pages_background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Uses icons at 36 and 24, which is three quarters of the 48 and 32 used by the medium-density
     * set.
     */
    private void loadForLowDensityScreen(Context c, Class<?> clazz)
    {
        ic_menu_instructions = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_36.png", 0);
        ic_menu_settings = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_settings_36.png", 0);
        ic_menu_pages = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_pages_36.png", 0);
        ic_menu_backplayer = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_36.png", 0);

        ic_dialog_instructions = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_24.png", 0);
        ic_dialog_settings = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_24.png", 0);

        right_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_rarrow_ldpi.png");
        left_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_larrow_ldpi.png");

    }

    private void loadForMediumDensityScreen(Context c, Class<?> clazz)
    {
        ic_menu_instructions = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_48.png", 0);
        ic_menu_settings = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_settings_48.png", 0);
        ic_menu_pages = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_pages_48.png", 0);
        ic_menu_backplayer = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_48.png", 0);

        ic_dialog_instructions = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_32.png", 0);
        ic_dialog_settings = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_32.png", 0);

        right_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_rarrow_mdpi.png");
        left_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_larrow_mdpi.png");
    }

    /**
     * This is the shared icon set for every density above 160, at 72 and 48, which is 1.5 times
     * the medium sizes. Only the arrows differ per density, so each caller sets them after this
     * call.
     */
    private void loadOldHightRessources(Context c, Class<?> clazz)
    {
        ic_menu_instructions = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_instructions_72.png", 0);
        ic_menu_settings = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_settings_72.png", 0);
        ic_menu_pages = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_pages_72.png", 0);
        ic_menu_backplayer = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_menu_backplayer_72.png", 0);

        ic_dialog_instructions = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_dialog_instructions_48.png", 0);
        ic_dialog_settings = ResourceUtils.getDrawable(c, clazz, "com/ralvavan/playerscreen/ressources/ic_dialog_settings_48.png", 0);
    }

    private void loadForHighDensityScreen(Context c, Class<?> clazz)
    {
        loadOldHightRessources(c, clazz);
        right_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_rarrow_hdpi.png");
        left_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_larrow_hdpi.png");
    }

    private void loadForXHighDensityScreen(Context c, Class<?> clazz)
    {
        loadOldHightRessources(c, clazz);

        right_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_rarrow_xhdpi.png");
        left_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_larrow_xhdpi.png");
    }

    private void loadForXXHighDensityScreen(Context c, Class<?> clazz)
    {
        loadOldHightRessources(c, clazz);

        right_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_rarrow_xxhdpi.png");
        left_arrow = ResourceUtils.getBitmap(c, clazz, "com/ralvavan/playerscreen/ressources/af_larrow_xxhdpi.png");
    }
}
