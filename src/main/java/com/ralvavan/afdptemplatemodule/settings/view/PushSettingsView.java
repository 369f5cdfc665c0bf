/*
 * Binds a settings panel's two checkboxes, push notifications and automatic download, to a
 * PushSettingsControllerImpl that reads and stores each preference. After inflation,
 * onFinishInflate finds the child views, makes each label toggle its checkbox, and hides the
 * download row when _isAutomaticDownloadEnabled is false. It then creates the controller and loads
 * the saved state without firing listeners. User changes go through onCheckedChanged. Turning push
 * off also clears and disables automatic download. A long press on the title shares the Firebase
 * device token.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.controller.PushSettingsControllerImpl;
import com.ralvavan.afdptemplatemodule.settings.controller.PushSettingsControllerInterface;
import com.ralvavan.framework.utils.view.ButtonUtils;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.firebase.FirebaseUtils;
import com.google.firebase.FirebaseApp;

public class PushSettingsView extends LinearLayout implements CompoundButton.OnCheckedChangeListener
{
    //Controller
    protected PushSettingsControllerInterface _controller;

    //Views
    protected AppCompatCheckBox _downloadCheckView;
    protected AppCompatCheckBox _pushCheckView;
    protected TextView _downloadText;
    protected TextView _pushText;

    //Booleans
    protected boolean _isAutomaticDownloadEnabled;
    /**
     * Hidden together with the download checkbox and its label when automatic download is off, so
     * no separator is left above an empty row.
     */
    protected View _separator;

    public PushSettingsView(Context context)
    {
        super(context);
    }

    public PushSettingsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PushSettingsView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The flag is read in onFinishInflate to hide or wire the download row. Setting it after
     * inflation changes only onCheckedChanged and later initCheckedView calls, not the row's
     * visibility.
     */
    public void setIsAutomaticDownloadEnabled(boolean isEnabled)
    {
        _isAutomaticDownloadEnabled = isEnabled;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // In the layout editor preview, nothing below runs: no view lookups, no controller and no
        // StoreKitApplication theme.
        if (isInEditMode())
        {
            return;
        }

        _pushCheckView = (AppCompatCheckBox) findViewById(R.id.checkBoxPush);
        _pushText = (TextView) findViewById(R.id.checkBoxTextPush);
        _downloadText = (TextView) findViewById(R.id.checkBoxTextAutoDownload);
        _downloadCheckView = (AppCompatCheckBox) findViewById(R.id.checkBoxAutoDownload);
        _separator = findViewById(R.id.separator);

        // Tapping the label toggles the checkbox, which fires onCheckedChanged just as a tap on
        // the box does.
        _pushText.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _pushCheckView.toggle();
            }
        });

        if (!_isAutomaticDownloadEnabled)
        {
            _downloadCheckView.setVisibility(GONE);
            _downloadText.setVisibility(GONE);
            _separator.setVisibility(GONE);
        }
        else
        {
            _downloadText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _downloadCheckView.toggle();
                }
            });
        }

        // The controller must exist before initCheckedView below, which reads the stored
        // preferences from it.
        _controller = new PushSettingsControllerImpl(getContext());

        View titleTextView = findViewById(R.id.pushTitle);
        titleTextView.setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(final View v)
            {
                // The token arrives in a callback. An empty or null token is treated as Firebase
                // having failed to initialize.
                FirebaseUtils.getToken(v.getContext(), new FirebaseUtils.FirebaseListener()
                {
                    @Override
                    public void onTokenReceived(String token, @Nullable FirebaseApp firebaseApp)
                    {
                        if (!TextUtils.isEmpty(token))
                        {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");

                            // The subject keeps this default text when the callback passes no
                            // FirebaseApp. Otherwise it carries the GCM sender id from that app's
                            // options.
                            String senderId = "??";
                            if (firebaseApp != null)
                            {
                                senderId = firebaseApp.getOptions().getGcmSenderId();
                            }
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Firebase token/senderId=" + senderId);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, token);
                            v.getContext().startActivity(Intent.createChooser(sharingIntent, "Share Firebase device token"));
                        }
                        else
                        {
                            Toast.makeText(v.getContext(), "Firebase failed to initialize (bad json?)", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                return false;
            }
        });

        // Colors are applied to both checkboxes, including a hidden download box, before
        // initCheckedView sets their checked state.
        setColorParams();
        initCheckedView();
    }

    private void setColorParams()
    {
        // Both colors come from the kiosk theme of the StoreKitApplication singleton, so the
        // application must be one by the time this view inflates.
        int color = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        int colorWithAlpha = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha();
        ButtonUtils.setCheckBoxColors(_pushCheckView, color, colorWithAlpha);
        ButtonUtils.setCheckBoxColors(_downloadCheckView, color, colorWithAlpha);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView == _pushCheckView)
        {
            // Acts only when the new state differs from what the controller reports, so the
            // controller is not told again about a state it already holds.
            if (isChecked != _controller.isPushNotificationEnabled())
            {
                // Switching push off, for example, with auto-download on stores auto-download as
                // false, unchecks its box and then disables it. The download box's listener fires
                // on that uncheck and stores false a second time.
                if (!isChecked)
                {
                    if (_isAutomaticDownloadEnabled)
                    {
                        if (_controller.isAutomaticDownloadEnabled())
                        {
                            _controller.setAutomaticDownloadEnabled(false);
                            _downloadCheckView.setChecked(false);
                        }

                        // Disabled even when auto-download was already off, because it depends on
                        // push being on.
                        _downloadCheckView.setEnabled(false);
                    }
                }
                else
                {
                    if (_isAutomaticDownloadEnabled)
                    {
                        _downloadCheckView.setEnabled(true);
                    }
                }

                // Stores the push choice after the dependent download state has been adjusted.
                _controller.activateTextualPush(isChecked);
            }
        }
        else if (_isAutomaticDownloadEnabled && buttonView == _downloadCheckView)
        {
            // Reached only when the download row is in use, so a hidden box never writes the
            // preference.
            _controller.setAutomaticDownloadEnabled(isChecked);
        }
    }

    /**
     * Both listeners are detached while the stored values are applied. Otherwise setChecked would
     * call onCheckedChanged and write those same values back through the controller.
     */
    public void initCheckedView()
    {
        boolean isSubscribeToPushNotification = _controller.isPushNotificationEnabled();
        _pushCheckView.setOnCheckedChangeListener(null);
        _pushCheckView.setChecked(isSubscribeToPushNotification);
        _pushCheckView.setOnCheckedChangeListener(this);

        if (_isAutomaticDownloadEnabled)
        {
            boolean isSubscribeToAutomaticDownload = _controller.isAutomaticDownloadEnabled();
            _downloadCheckView.setOnCheckedChangeListener(null);
            _downloadCheckView.setChecked(isSubscribeToAutomaticDownload);
            // The download box starts enabled only when push is on, which matches the rule
            // onCheckedChanged enforces.
            _downloadCheckView.setEnabled(isSubscribeToPushNotification);
            _downloadCheckView.setOnCheckedChangeListener(this);
        }
    }
}
