/*
 * Displays one translated annotation: its number, its text, and left and right arrow images whose
 * clicks are passed on to registered listeners. The child views are looked up in onFinishInflate,
 * so the view must come from a layout that contains the translation_tv, dot, left_arrow and
 * right_arrow ids before updateView or the arrow methods are called. updateView reads the selected
 * id, number and translation map from a ComicsAnnotationData. The enable methods keep each arrow's
 * drawable in step with a flag, and the click handlers check that flag.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.layoutelements.translation.AnnotationTranslation;

import java.util.ArrayList;
import java.util.List;

public class ComicsAnnotationView extends FrameLayout {

    private ImageView _leftArrow;
    private ImageView _rightArrow;

    private TextView _translationTextView;

    private TextView _annotationNumber;

    private List<ComicsAnnotationViewListener> _listeners;

    /**
     * Both arrows start disabled, so clicks do nothing until enableLeftArrow or
     * enableRightArrow(true) is called. An early call with false changes neither drawable, because
     * the state does not change.
     */
    private boolean _enabledLeft = false;
    private boolean _enabledRight = false;

    public ComicsAnnotationView(Context context) {
        super(context);

        initialize();
    }

    public ComicsAnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public ComicsAnnotationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initialize();
    }

    /**
     * Every constructor calls this, so the listener list exists before any addListener call.
     */
    private void initialize() {
        _listeners = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _translationTextView = (TextView) findViewById(R.id.translation_tv);

        _annotationNumber = (TextView) findViewById(R.id.dot);

        _leftArrow = (ImageView) findViewById(R.id.left_arrow);
        _rightArrow = (ImageView) findViewById(R.id.right_arrow);

        _leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on a disabled arrow are dropped. Otherwise listeners are told in the
                // order they were added.
                if(_enabledLeft) {
                    if (_listeners != null && !_listeners.isEmpty()) {
                        for (ComicsAnnotationViewListener listener : _listeners) {
                            listener.leftArrowClicked();
                        }
                    }
                }
            }
        });

        _rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_enabledRight) {
                    if (_listeners != null && !_listeners.isEmpty()) {
                        for (ComicsAnnotationViewListener listener : _listeners) {
                            listener.rightArrowClicked();
                        }
                    }
                }
            }
        });
    }

    public void updateView(ComicsAnnotationData annotationData) {

        if (annotationData != null) {

            // The number is written only when it is positive. Zero or a negative value leaves the
            // previous text showing.
            if (annotationData.getSelectedAnnotationNumber() > 0) {
                _annotationNumber.setText(String.valueOf(annotationData.getSelectedAnnotationNumber()));
            }

            // If the map or the selected id is null, or the id has no entry, the previous
            // translation stays on screen. Only an entry whose translation is null clears the
            // text.
            if (annotationData.getAnnotationTranslations() != null && annotationData.getSelectedAnnotationId() != null) {
                AnnotationTranslation annotationTranslation = annotationData.getAnnotationTranslations().get(annotationData.getSelectedAnnotationId());
                if (annotationTranslation != null) {
                    if (annotationTranslation.getTranslation() != null) {
                        // The HTML is parsed, then flattened to plain text and trimmed. For
                        // example, "<p>Hi</p>" becomes "Hi\n\n" and then "Hi".
                        _translationTextView.setText(Html.fromHtml(annotationTranslation.getTranslation()).toString().trim());
                    } else {
                        _translationTextView.setText("");
                    }
                }
            }
        }
    }

    public void enableLeftArrow(boolean enabled) {

        // The drawable is replaced only when the state changes, so repeated calls with the same
        // value load no resources.
        if(_enabledLeft != enabled) {
            _leftArrow.setImageDrawable(getResources().getDrawable(enabled ? R.drawable.left : R.drawable.left_off, getContext().getTheme()));
        }

        _enabledLeft = enabled;
    }

    public void enableRightArrow(boolean enabled) {

        if(_enabledRight != enabled) {
            _rightArrow.setImageDrawable(getResources().getDrawable(enabled ? R.drawable.right : R.drawable.right_off, getContext().getTheme()));
        }

        _enabledRight = enabled;
    }

    /**
     * Add a new Listener to this view
     *
     * @param listener
     */
    public void addListener(ComicsAnnotationViewListener listener) {
        // Null and duplicate listeners are ignored, so each listener gets a click at most once.
        if (listener != null && !_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    /**
     * Remove a listener to this view
     *
     * @param listener
     */
    public void removeListener(ComicsAnnotationViewListener listener) {
        if (listener != null && _listeners.contains(listener)) {
            _listeners.remove(listener);
        }
    }

    public interface ComicsAnnotationViewListener {
        void leftArrowClicked();

        void rightArrowClicked();
    }
}
