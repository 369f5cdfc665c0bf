/*
 * A push-settings row with a label and a switch. Toggling the switch subscribes or unsubscribes
 * notifications for the row's id through a controller taken from the application, then forwards
 * the change to an optional extra listener. updateModel binds the label and switch state with the
 * switch listener detached, so binding alone never calls the controller. PushSettingsTitleData
 * holds the id, the label and the subscribed and enabled flags the switch shows, and it is updated
 * whenever the switch changes.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.framework.utils.view.SwitchUtils;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

public class NextGenPushSettingsItemView extends FrameLayout implements StoreKitGenericItemInterface<NextGenPushSettingsItemView.PushSettingsTitleData>, CompoundButton.OnCheckedChangeListener {

    private TextView _titleLabel;
    private SwitchCompat _titlePushSwitch;

    private PushSettingsTitleData _data;

    private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener;

    private PushSettingsTitleControllerInterface _controller;


    /**
     * SwitchUtils takes the track color before the thumb color, so the arguments are passed in the
     * reverse of this method's order.
     */
    public void setTitlePushSwitchColor(@ColorInt int selectedThumbColor, @ColorInt int selectedTrackColor) {
        SwitchUtils.setCheckBoxColors(_titlePushSwitch, selectedTrackColor, selectedThumbColor);
    }

    /**
     * Called after the controller call in onCheckedChanged; the list view uses it to hear the
     * general switch.
     */
    public void setCustomOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this._onCheckedChangeListener = onCheckedChangeListener;
    }

    public TextView getTitleLabel() {
        return _titleLabel;
    }

    public NextGenPushSettingsItemView(Context context) {
        this(context, null);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Every construction path builds the children at once, so the view works when created in code
     * without inflation.
     */
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * The four-argument FrameLayout constructor needs API 21.
     */
    @TargetApi(21)
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    @Override
    public void updateModel(PushSettingsTitleData item) {
        this._data = item;

        if (_data != null) {
            // Detaching first keeps setEnabled and setChecked from firing onCheckedChanged, which
            // would call the controller for a state that came from the data rather than the user.
            _titlePushSwitch.setOnCheckedChangeListener(null);
            _titleLabel.setText(_data.getLabel());
            _titlePushSwitch.setEnabled(_data.isEnabled());
            _titlePushSwitch.setChecked(_data.isSubscribed());
            _titlePushSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Fetches this row's controller, inflates the row layout into this view and looks up the label
     * and switch. It then colors the switch with the theme's primary dark color for the thumb and
     * its alpha variant for the track, and starts listening to it.
     */
    protected void buildUI() {
        _controller = NextGenApplication.getInstance().getKioskControllerFactory()
                .getPushSettingsTitleItemController(getContext());

        LayoutInflater.from(getContext()).inflate(R.layout.push_settings_item_view, this, true);

        _titleLabel = (TextView) findViewById(R.id.title_label);
        _titlePushSwitch = (SwitchCompat) findViewById(R.id.title_push_control);

        setTitlePushSwitchColor(NextGenApplication.getInstance().getKioskTheme().getPrimaryDarkColor(),
                NextGenApplication.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha());

        _titlePushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (_data != null) {
            // The row data is kept in step with the switch, so a rebind shows the same state.
            _data.setIsSubscribed(isChecked);
            if (isChecked) {
                _controller.subscribeToNotificationByTitle(_data.getId());
            } else {
                _controller.unsubscribeToNotificationByTitle(_data.getId());
            }
        }
        if (_onCheckedChangeListener != null) {
            _onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the external listener so a detached row no longer calls back into its owner.
        _onCheckedChangeListener = null;
    }

    /**
     * The row model. Its id is passed to the controller and may be null, as it is for the list's
     * general row.
     */
    public static class PushSettingsTitleData {
        private String _id;
        private String _label;
        private boolean _isSubscribed;
        private boolean _isEnabled;

        public boolean isEnabled() {
            return _isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this._isEnabled = isEnabled;
        }

        public String getId() {
            return _id;
        }

        public void setId(String id) {
            this._id = id;
        }

        public String getLabel() {
            return _label;
        }

        public void setLabel(String label) {
            this._label = label;
        }

        public boolean isSubscribed() {
            return _isSubscribed;
        }

        public void setIsSubscribed(boolean isSubscribed) {
            this._isSubscribed = isSubscribed;
        }

        public PushSettingsTitleData(String id, String label, boolean isSubscribed, boolean isEnabled) {
            this._id = id;
            this._label = label;
            this._isSubscribed = isSubscribed;
            this._isEnabled = isEnabled;
        }
    }
}
