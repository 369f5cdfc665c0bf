/*
 * Binds the debug screen layout to two holder objects from NextGenDebugActivity: one for cache and
 * request-timer settings, and one for error emulation. Setters and observable changes record stale
 * parts as bits in mDirtyFlags and ask for a rebind. executeBindings then takes and clears those
 * bits under the lock, recomputes only the affected texts and listeners, and pushes them to the
 * views. Each observable read during binding is registered in a numbered slot from 0 to 4, so its
 * later changes return through onFieldChange and set the matching bit.
 */
package com.ralvavan.afdptemplatenextgen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.widget.NestedScrollView;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;

public class ActivityDebugBinding extends ViewDataBinding {
    /**
     * Both are set to null in the static block, so mapBindings is given no included layouts and no
     * ID-only views to resolve.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final SeekBar debugErrorRateSeekbar;
    public final SeekBar debugRequestTimerSeekBar;
    /**
     * When null, the views keep their defaults: DISABLED text, a 0 ms timer and no listeners.
     */
    private NextGenDebugActivity.CommonDebug mCommonDebug;
    private NextGenDebugActivity.ErrorEmulation mErrorEmulation;
    /**
     * Pending-work bits: 0x1 cache flag, 0x2 error rate, 0x4 emulated delay, 0x8 request timer,
     * 0x10 emulation flag (slots 0 to 4), 0x20 commonDebug replaced, 0x40 errorEmulation replaced,
     * 0x80 full rebind. It holds -1 until the constructor's invalidateAll sets it to 0x80.
     */
    private long mDirtyFlags = -1L;
    /**
     * mboundView1 shows the cache state and takes its click, mboundView2 the request timer,
     * mboundView4 the emulation state and its click, mboundView5 the delay text, mboundView6 the
     * error rate.
     */
    private final NestedScrollView mboundView0;
    private final Button mboundView1;
    private final TextView mboundView2;
    private final Button mboundView4;
    private final EditText mboundView5;
    private final TextView mboundView6;

    static {
        sViewsWithIds = null;
        sIncludes = null;
    }

    public ActivityDebugBinding(final DataBindingComponent bindingComponent, final View root) {
        // Five observable slots are reserved, matching the registration indexes 0 to 4 used in
        // executeBindings.
        super(bindingComponent, root, 5);
        // Collects the eight bound views into an array. Each view's tag is cleared below once it
        // has been picked up.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, ActivityDebugBinding.sIncludes, ActivityDebugBinding.sViewsWithIds);
        this.debugErrorRateSeekbar = (SeekBar) bindings[7];
        this.debugErrorRateSeekbar.setTag((Object) null);
        this.debugRequestTimerSeekBar = (SeekBar) bindings[3];
        this.debugRequestTimerSeekBar.setTag((Object) null);
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag((Object) null);
        this.mboundView1 = (Button) bindings[1];
        this.mboundView1.setTag((Object) null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag((Object) null);
        this.mboundView4 = (Button) bindings[4];
        this.mboundView4.setTag((Object) null);
        this.mboundView5 = (EditText) bindings[5];
        this.mboundView5.setTag((Object) null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag((Object) null);
        this.setRootTag(root);
        // Marks everything dirty so that the first pass fills every view.
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than OR-ed: 0x80 alone is enough, because every mask in
            // executeBindings includes it.
            this.mDirtyFlags = 128L;
        }
        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            // True while any bit is set, including before the first pass has run.
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Id 1 maps to commonDebug and id 2 to errorEmulation. Any other id returns false, telling the
     * caller this layout does not bind it. A value of the wrong type throws ClassCastException.
     */
    public boolean setVariable(final int variableId, final Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            case 1: {
                this.setCommonDebug((NextGenDebugActivity.CommonDebug) variable);
                break;
            }
            case 2: {
                this.setErrorEmulation((NextGenDebugActivity.ErrorEmulation) variable);
                break;
            }
            default: {
                variableSet = false;
                break;
            }
        }
        return variableSet;
    }

    /**
     * Bit 0x20 appears in every commonDebug mask (0xA0, 0xA1, 0xA8), so the next pass rereads all
     * values taken from this holder.
     */
    public void setCommonDebug(final NextGenDebugActivity.CommonDebug commonDebug) {
        this.mCommonDebug = commonDebug;
        synchronized (this) {
            this.mDirtyFlags |= 0x20L;
        }
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    public NextGenDebugActivity.CommonDebug getCommonDebug() {
        return this.mCommonDebug;
    }

    /**
     * Bit 0x40 appears in every errorEmulation mask (0xC0, 0xC2, 0xC4, 0xD0).
     */
    public void setErrorEmulation(final NextGenDebugActivity.ErrorEmulation errorEmulation) {
        this.mErrorEmulation = errorEmulation;
        synchronized (this) {
            this.mDirtyFlags |= 0x40L;
        }
        this.notifyPropertyChanged(2);
        super.requestRebind();
    }

    public NextGenDebugActivity.ErrorEmulation getErrorEmulation() {
        return this.mErrorEmulation;
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 cache flag, 1 error rate, 2 delay, 3
     * request timer, 4 emulation flag. Returning true leads to a rebind, and unknown slots return
     * false.
     */
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        boolean localFieldChanged = false;
        switch (localFieldId) {
            case 0: {
                localFieldChanged = this.onChangeIsCustomCach((ObservableBoolean) object, fieldId);
                break;
            }
            case 1: {
                localFieldChanged = this.onChangeErrorRateErr((ObservableInt) object, fieldId);
                break;
            }
            case 2: {
                localFieldChanged = this.onChangeEmulateDelay((ObservableInt) object, fieldId);
                break;
            }
            case 3: {
                localFieldChanged = this.onChangeRequestTimer((ObservableInt) object, fieldId);
                break;
            }
            case 4: {
                localFieldChanged = this.onChangeIsErrorEmula((ObservableBoolean) object, fieldId);
                break;
            }
        }
        return localFieldChanged;
    }

    /**
     * Only fieldId 0, a change of the whole observable, sets bit 0x1 and returns true. Any other
     * property id returns false.
     */
    private boolean onChangeIsCustomCach(final ObservableBoolean IsCustomCacheControlEnableCommonDebug, final int fieldId) {
        boolean rebind = true;
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                    // This break leaves the switch from inside the lock, so default is skipped and
                    // rebind stays true. The four handlers below follow the same pattern.
                    break;
                }
            }
            default: {
                rebind = false;
                break;
            }
        }
        return rebind;
    }

    /**
     * Slot 1, bit 0x2.
     */
    private boolean onChangeErrorRateErr(final ObservableInt ErrorRateErrorEmulation, final int fieldId) {
        boolean rebind = true;
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x2L;
                    break;
                }
            }
            default: {
                rebind = false;
                break;
            }
        }
        return rebind;
    }

    /**
     * Slot 2, bit 0x4.
     */
    private boolean onChangeEmulateDelay(final ObservableInt EmulateDelayErrorEmulation, final int fieldId) {
        boolean rebind = true;
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x4L;
                    break;
                }
            }
            default: {
                rebind = false;
                break;
            }
        }
        return rebind;
    }

    /**
     * Slot 3, bit 0x8.
     */
    private boolean onChangeRequestTimer(final ObservableInt RequestTimerCommonDebug, final int fieldId) {
        boolean rebind = true;
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x8L;
                    break;
                }
            }
            default: {
                rebind = false;
                break;
            }
        }
        return rebind;
    }

    /**
     * Slot 4, bit 0x10.
     */
    private boolean onChangeIsErrorEmula(final ObservableBoolean IsErrorEmulationEnableErrorEmulation, final int fieldId) {
        boolean rebind = true;
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x10L;
                    break;
                }
            }
            default: {
                rebind = false;
                break;
            }
        }
        return rebind;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The flags are copied and cleared under the lock. A change that arrives during this pass
        // sets fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // These defaults stand when a holder or observable is null: null listeners, zero numbers
        // and DISABLED from the false booleans.
        String isCustomCacheControl = null;
        String isErrorEmulation = null;
        int requestTimer_ = 0;
        String stringValueOfStringR = null;
        SeekBarBindingAdapter.OnProgressChanged seekBarProgressListener = null;
        View.OnClickListener cacheControlOnClick = null;
        SeekBarBindingAdapter.OnProgressChanged seekBarListener = null;
        SeekBarBindingAdapter.OnStopTrackingTouch seekBarStopListener = null;
        String stringValueOfIntError_ = null;
        String stringErrorRateStrin = null;
        int emulateDelay_ = 0;
        boolean isCustomCacheControlEnable = false;
        ObservableBoolean isCustomCacheControlEnable2 = null;
        TextWatcher textWatcher = null;
        ObservableInt errorRate3 = null;
        int errorRate2 = 0;
        ObservableInt emulateDelay2 = null;
        View.OnClickListener emulateErrorOnClick = null;
        ObservableInt requestTimer4 = null;
        final NextGenDebugActivity.CommonDebug commonDebug = this.mCommonDebug;
        final NextGenDebugActivity.ErrorEmulation errorEmulation = this.mErrorEmulation;
        ObservableBoolean isErrorEmulationEnable2 = null;
        boolean isErrorEmulationEnable = false;
        // 0xA9 covers every input of commonDebug values: full rebind, holder replaced, cache flag
        // and request timer.
        if ((dirtyFlags & 0xA9L) != 0x0L) {
            // Listeners are reread only when the holder itself changed or on a full rebind, not
            // when one of its observables fires.
            if ((dirtyFlags & 0xA0L) != 0x0L && commonDebug != null) {
                seekBarProgressListener = commonDebug.seekBarProgressListener;
                seekBarStopListener = commonDebug.seekBarStopListener;
                cacheControlOnClick = commonDebug.cacheControlOnClick;
            }
            if ((dirtyFlags & 0xA1L) != 0x0L) {
                if (commonDebug != null) {
                    isCustomCacheControlEnable2 = commonDebug.isCustomCacheControlEnable;
                }
                // Puts the current observable in slot 0 in place of any earlier one, so
                // onFieldChange hears from the new object. Null only drops the old registration.
                this.updateRegistration(0, isCustomCacheControlEnable2);
                if (isCustomCacheControlEnable2 != null) {
                    isCustomCacheControlEnable = isCustomCacheControlEnable2.get();
                }
                if ((dirtyFlags & 0xA1L) != 0x0L) {
                    if (isCustomCacheControlEnable) {
                        // This records the chosen branch in the local copy only; mDirtyFlags is
                        // left as it is.
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
                if (isCustomCacheControlEnable) {
                    isCustomCacheControl = "ENABLED";
                } else {
                    isCustomCacheControl = "DISABLED";
                }
            }
            if ((dirtyFlags & 0xA8L) != 0x0L) {
                if (commonDebug != null) {
                    requestTimer4 = commonDebug.requestTimer;
                }
                this.updateRegistration(3, requestTimer4);
                if (requestTimer4 != null) {
                    requestTimer_ = requestTimer4.get();
                }
                // Example: a requestTimer of 250 gives "Request timer:  250ms", with two spaces as
                // written.
                final String stringValueOfR = String.valueOf(requestTimer_);
                final String stringRequestTimerSt = "Request timer:  " + stringValueOfR;
                stringValueOfStringR = stringRequestTimerSt + "ms";
            }
        }
        // 0xD6 covers errorEmulation inputs: full rebind, holder replaced, error rate, delay and
        // emulation flag.
        if ((dirtyFlags & 0xD6L) != 0x0L) {
            if ((dirtyFlags & 0xC0L) != 0x0L && errorEmulation != null) {
                seekBarListener = errorEmulation.seekBarListener;
                textWatcher = errorEmulation.textWatcher;
                emulateErrorOnClick = errorEmulation.emulateErrorOnClick;
            }
            if ((dirtyFlags & 0xC2L) != 0x0L) {
                if (errorEmulation != null) {
                    errorRate3 = errorEmulation.errorRate;
                }
                this.updateRegistration(1, errorRate3);
                if (errorRate3 != null) {
                    errorRate2 = errorRate3.get();
                }
                // Example: an errorRate of 25 gives "Error Rate:  25%".
                final String stringValueOfErrorRate2 = String.valueOf(errorRate2);
                final String stringErrorRateStr = "Error Rate:  " + stringValueOfErrorRate2;
                stringErrorRateStrin = stringErrorRateStr + "%";
            }
            if ((dirtyFlags & 0xC4L) != 0x0L) {
                if (errorEmulation != null) {
                    emulateDelay2 = errorEmulation.emulateDelay;
                }
                this.updateRegistration(2, emulateDelay2);
                if (emulateDelay2 != null) {
                    emulateDelay_ = emulateDelay2.get();
                }
                // The delay is shown as a bare number, so 500 becomes "500".
                stringValueOfIntError_ = String.valueOf(emulateDelay_);
            }
            if ((dirtyFlags & 0xD0L) != 0x0L) {
                if (errorEmulation != null) {
                    isErrorEmulationEnable2 = errorEmulation.isErrorEmulationEnable;
                }
                this.updateRegistration(4, isErrorEmulationEnable2);
                if (isErrorEmulationEnable2 != null) {
                    isErrorEmulationEnable = isErrorEmulationEnable2.get();
                }
                if ((dirtyFlags & 0xD0L) != 0x0L) {
                    if (isErrorEmulationEnable) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                if (isErrorEmulationEnable) {
                    isErrorEmulation = "ENABLED";
                } else {
                    isErrorEmulation = "DISABLED";
                }
            }
        }
        // Each block runs only if its mask matches. Example: if only the error rate fired (flags
        // 0x2), only the 0xC2 block runs and only mboundView6 is rewritten.
        if ((dirtyFlags & 0xC0L) != 0x0L) {
            // The error-rate seekbar gets only a progress callback, while the start, stop and
            // attribute-change slots get null.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugErrorRateSeekbar, null, null, seekBarListener, (InverseBindingListener) null);
            this.mboundView4.setOnClickListener(emulateErrorOnClick);
            this.mboundView5.addTextChangedListener(textWatcher);
        }
        if ((dirtyFlags & 0xA0L) != 0x0L) {
            // The request-timer seekbar gets stop-tracking and progress callbacks.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.debugRequestTimerSeekBar, null, seekBarStopListener, seekBarProgressListener, (InverseBindingListener) null);
            this.mboundView1.setOnClickListener(cacheControlOnClick);
        }
        if ((dirtyFlags & 0xA1L) != 0x0L) {
            // mboundView1 both shows ENABLED or DISABLED and carries the cacheControlOnClick set
            // above.
            TextViewBindingAdapter.setText(this.mboundView1, isCustomCacheControl);
        }
        if ((dirtyFlags & 0xA8L) != 0x0L) {
            TextViewBindingAdapter.setText(this.mboundView2, stringValueOfStringR);
        }
        if ((dirtyFlags & 0xD0L) != 0x0L) {
            TextViewBindingAdapter.setText(this.mboundView4, isErrorEmulation);
        }
        if ((dirtyFlags & 0xC4L) != 0x0L) {
            TextViewBindingAdapter.setText(this.mboundView5, stringValueOfIntError_);
        }
        if ((dirtyFlags & 0xC2L) != 0x0L) {
            TextViewBindingAdapter.setText(this.mboundView6, stringErrorRateStrin);
        }
    }

    public static ActivityDebugBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Attaches to root when requested and returns the binding that DataBindingUtil creates for
     * R.layout.activity_debug.
     */
    public static ActivityDebugBinding inflate(final LayoutInflater inflater, final ViewGroup root, final boolean attachToRoot, final DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityDebugBinding>inflate(inflater, R.layout.activity_debug, root, attachToRoot, bindingComponent);
    }

    public static ActivityDebugBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDebugBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflates without a parent, so no container layout params are applied, then binds the
        // resulting view.
        return bind(inflater.inflate(R.layout.activity_debug, (ViewGroup) null, false), bindingComponent);
    }

    public static ActivityDebugBinding bind(final View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityDebugBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Only a view tagged as this layout's root is accepted. Any other view, including one with
        // no tag, throws RuntimeException.
        if ("layout/activity_debug_0".equals(view.getTag())) {
            return new ActivityDebugBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
