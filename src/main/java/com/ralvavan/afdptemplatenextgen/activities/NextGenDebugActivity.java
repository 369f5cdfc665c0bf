/*
 * Builds a debug screen from the activity_debug binding and gives it two holders of observable
 * state, one for cache control and a request timer, one for error emulation with its delay and
 * rate. Each holder owns its values and the listeners that change them, so clicks, seek bar moves
 * and typed text write into the observables and the bound views redraw from them. The values are
 * plain instance fields and are not saved, so they last only as long as this activity instance.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.SeekBar;

import com.ralvavan.afdptemplatenextgen.databinding.ActivityDebugBinding;

/**
 * Debug screen bound to activity_debug: custom cache control and request timer, and error
 * emulation with its delay and error rate.
 */
public class NextGenDebugActivity extends AppCompatActivity {

    /**
     * Created with the activity, so a recreated activity starts again with both switches off and
     * every number at zero.
     */
    private final CommonDebug _commonDebug = new CommonDebug();
    private final ErrorEmulation _errorEmulation = new ErrorEmulation();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app declares no binding adapter that needs a component.
        ActivityDebugBinding binding = ActivityDebugBinding.inflate(getLayoutInflater(), null);
        // The layout's expressions and listeners read from these two holders, which stay the same
        // objects for the activity's life.
        binding.setCommonDebug(_commonDebug);
        binding.setErrorEmulation(_errorEmulation);
        setContentView(binding.getRoot());
    }

    /**
     * Cache control switch and request timer (ms).
     */
    public static class CommonDebug {
        public final ObservableBoolean isCustomCacheControlEnable = new ObservableBoolean(false);
        public final ObservableInt requestTimer = new ObservableInt(0);

        public final View.OnClickListener cacheControlOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch on each click, off to on and on to off, and the view bound to
                // it redraws.
                isCustomCacheControlEnable.set(!isCustomCacheControlEnable.get());
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekBarProgressListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Copies the seek bar position into the timer, e.g. moving it to 250 sets
                // requestTimer to 250 ms; fromUser is ignored, so changes made in code count too.
                requestTimer.set(progress);
            }
        };

        public SeekBarBindingAdapter.OnStopTrackingTouch seekBarStopListener;
    }

    /**
     * Error emulation switch, emulated delay and error rate (%).
     */
    public static class ErrorEmulation {
        public final ObservableBoolean isErrorEmulationEnable = new ObservableBoolean(false);
        public final ObservableInt emulateDelay = new ObservableInt(0);
        public final ObservableInt errorRate = new ObservableInt(0);

        public final View.OnClickListener emulateErrorOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the cache switch, for error emulation.
                isErrorEmulationEnable.set(!isErrorEmulationEnable.get());
            }
        };

        public final SeekBarBindingAdapter.OnProgressChanged seekBarListener = new SeekBarBindingAdapter.OnProgressChanged() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Takes the raw seek bar progress as the rate in percent, so its bounds are those
                // of the seek bar.
                errorRate.set(progress);
            }
        };

        public final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Typed text becomes the delay, e.g. "1500" gives 1500; empty text, non-digits
                    // or a number past int range throw and reset the delay to 0.
                    emulateDelay.set(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    emulateDelay.set(0);
                }
            }
        };
    }
}
