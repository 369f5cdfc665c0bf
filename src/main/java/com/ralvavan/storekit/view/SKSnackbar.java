package com.ralvavan.storekit.view;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.theme.KioskThemeInterface;

/**
 * This class allows to create a Snackbar which respect the current theme (text are colored).
 */
public class SKSnackbar {

    /**
     * Make a Snackbar with a forced custom color.
     * This allow to use different text color depending the snackbar background color.
     *
     * @param view     The view used to create the snackBar.
     * @param text     The text displayed in the snackBar.
     * @param duration The duration displayed in the snackBar.
     * @return The newly created snackBar.
     */
    public static Snackbar make(@NonNull View view, @NonNull CharSequence text, int duration) {
        // The action text color is chosen to be readable on the default snackbar background.
        Snackbar snackBar = Snackbar.make(view, text, duration);

        KioskThemeInterface theme = StoreKitApplication.getInstance().getKioskTheme();

        // Pick an action text color readable on the dark snackbar background.
        int textSize = Pixels.convertSpToPx(14);
        // The default snackbar background color, used only to measure contrast.
        int backgroundColorDark = Color.parseColor("#323232");
        // Uses the theme primary color when it contrasts enough with the background at this text
        // size, otherwise white.
        int color = AQColorUtils.getForegroundTextColor(theme.getPrimaryColor(), Color.WHITE, backgroundColorDark, textSize);

        snackBar.setActionTextColor(color);
        return snackBar;
    }

    /**
     * A special snackBar for no internet connection.
     * @param v The view used to create the snackBar.
     * @param l Click listener to bind to the "Settings" action text.
     * @return The newly created snackBar.
     */
    public static Snackbar makeNoInternetSnackBar(@NonNull final View v, @Nullable final View.OnClickListener l) {
        // Indefinite, so it stays until dismissed or replaced.
        final Snackbar snack= make(v, v.getContext().getResources().getString(com.ralvavan.kiosk.R.string.issue_detail_no_internet_toast), Snackbar.LENGTH_INDEFINITE);

        //allow 2 lines message
        TextView snackBarText = (TextView) snack.getView().findViewById(android.support.design.R.id.snackbar_text);
        snackBarText.setMaxLines(2);

        //add a "setting" button
        snack.setAction(v.getContext().getResources().getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Wi-Fi settings first, then runs the optional listener.
                v.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
        return snack;
    }

    /**
     * A special snackBar for timeout: application takes too much time to load data.
     * @param v The view used to create the snackBar.
     * @param l Click listener to bind to the "Retry" action text.
     * @return The newly created snackBar.
     */
    public static Snackbar makeTimeoutSnackBar(@NonNull View v, @Nullable final View.OnClickListener l) {
        Snackbar snack = make(v, v.getContext().getResources().getString(R.string.offline_loading_failed), Snackbar.LENGTH_INDEFINITE);
        snack.setAction(v.getContext().getString(R.string.offline_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
            }
        });

        // The orange background overrides the themed color set in make, so the action text is
        // forced to white.
        snack.getView().setBackgroundColor(v.getResources().getColor(R.color.orangeAlert));
        snack.setActionTextColor(Color.WHITE);
        ImageView alertIcon = new ImageView(v.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        alertIcon.setLayoutParams(layoutParams);
        alertIcon.setImageDrawable(ResourcesCompat.getDrawable(v.getResources(), R.drawable.ic_warning, v.getContext().getTheme()));
        alertIcon.setColorFilter(Color.WHITE);
        ((Snackbar.SnackbarLayout)snack.getView()).addView(alertIcon, 0);

        return snack;
    }

    /**
     * The color parameter is ignored, and the whole text is spanned with the theme's primary
     * opposite color.
     */
    public static CharSequence getTextColor(CharSequence text, int color) {
        Spannable spannable = new SpannableStringBuilder().append(text);
        spannable.setSpan(new ForegroundColorSpan(StoreKitApplication.getInstance().getKioskTheme().getPrimaryOppositeColor()), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * resColor is a color resource id, not a color value.
     */
    public static void setBackgroundColor(Snackbar snackBar, int resColor) {
        View view = snackBar.getView();
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), resColor));
    }

}
