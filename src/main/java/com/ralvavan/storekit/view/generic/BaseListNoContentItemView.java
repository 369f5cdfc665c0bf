/*
 * Renders the empty-list placeholder: after inflation it binds an icon and a text view, and
 * updateModel then picks one of three states from the device's connectivity and the error carried
 * by a NoContentDTO. Showing or hiding the placeholder through setVisibility also runs an alpha
 * fade.
 */
package com.ralvavan.storekit.view.generic;

import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.Internet;

/**
 * Meant to be the root of a layout that holds no_content_icon and no_content_text, because
 * updateModel writes to both without checking them.
 */
public class BaseListNoContentItemView extends FrameLayout implements StoreKitGenericItemInterface<NoContentDTO> {

    public static final String TAG = "BaseListNoContentItemView";
    protected ImageView _icon;
    protected TextView _text;

    public BaseListNoContentItemView(Context context) {
        super(context);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the ids are not looked up, so _icon and _text stay null there.
        if (!isInEditMode()) {
            _icon = (ImageView) findViewById(R.id.no_content_icon);
            _text = (TextView) findViewById(R.id.no_content_text);
        }
    }

    @Override
    public void updateModel(NoContentDTO data) {
        boolean isConnected = Internet.checkInternetConnection(getContext());
        // True when there is no DTO, no error, or an error that is not a server error; only a
        // reported server error makes it false.
        boolean isServerOk = data == null || data.getConnectionError() == null || (data.getConnectionError() != null && !data.getConnectionError().isServerError());

        // Being offline takes priority, so even a DTO carrying a server error shows the connection
        // message. Example: connected and isServerError() true gives the warning icon with the
        // generic empty text.
        if (!isConnected) {
            _text.setText(R.string.afsmt_empty_content_caused_by_connection);
            _icon.setImageResource(R.drawable.no_connexion);
        } else if (isServerOk) {
            // The DTO's own text is used only when it is non-empty; otherwise the generic
            // empty-content string is shown.
            _text.setText(data != null && !TextUtils.isEmpty(data.getNoContentErrorText()) ? data.getNoContentErrorText() : getResources().getString(R.string.afsmt_empty_content));
            _icon.setImageResource(R.drawable.no_content);
        } else {
            _text.setText(R.string.afsmt_empty_content);
            _icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_warning_storekit, getContext().getTheme()));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if (isInEditMode()) {
            super.setVisibility(visibility);
        }
        // The fade runs only on a real change. The start alpha is forced first (0 when appearing,
        // 1 when hiding) so that every fade covers the full range over the platform's medium
        // animation time.
        if (getVisibility() != visibility) {
            boolean appears = visibility == View.VISIBLE;
            TimeInterpolator interpolator = appears ? new AccelerateDecelerateInterpolator() : new AccelerateInterpolator();
            setAlpha(appears ? 0f : 1f);
            ViewPropertyAnimator animator = animate()
                    .alpha(appears ? 1f : 0f)
                    .setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setInterpolator(interpolator);

            animator.start();
        }
        // The new visibility is applied right after the animation starts, not when it ends.
        super.setVisibility(visibility);
    }
}
