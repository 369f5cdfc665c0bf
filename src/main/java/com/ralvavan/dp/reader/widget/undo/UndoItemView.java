/*
 * Builds a list row that shows swipeable content above an undo bar, inflating undo_item_view into
 * itself and placing the view from contentToSwipe() inside its content_layout. Taps on the
 * validate and undo buttons are passed, with this row, to the SwipeUndoControllerInterface given
 * at construction as deleteView or undoView. Subclasses supply the content view and receive bound
 * data through updateView.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItemView;

public abstract class UndoItemView<T> extends GenericItemView<T> {

    protected LinearLayout _cancel;
    protected LinearLayout _validate;
    protected FrameLayout _contentView;

    protected FrameLayout _rootView;
    protected ImageView _cancelIcon;
    protected ImageView _validateIcon;
    protected LinearLayout _undoView;

    protected SwipeUndoControllerInterface _undoController;

    /**
     * Width fills the parent and height wraps the row. initView runs before _undoController is
     * assigned, so nothing during inflation may use the controller; the click listeners only read
     * it later, when tapped.
     */
    public UndoItemView(final Context context, final SwipeUndoControllerInterface undoController) {
        super(context);
        ViewGroup.LayoutParams linearLayoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(linearLayoutParams);
        initView();
        _undoController = undoController;
    }

    private void initView() {
        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false so the cast gets the FrameLayout root itself, which is
        // added explicitly once its children are found.
        _rootView = (FrameLayout) layoutInflater.inflate(R.layout.undo_item_view, this, false);

        _undoView = (LinearLayout) _rootView.findViewById(R.id.undo_layout);
        _validate = (LinearLayout) _rootView.findViewById(R.id.validate);
        _cancel = (LinearLayout) _rootView.findViewById(R.id.undo);

        _validateIcon = (ImageView) _rootView.findViewById(R.id.validate_icon);
        _cancelIcon = (ImageView) _rootView.findViewById(R.id.cancel_icon);


        _contentView = (FrameLayout) _rootView.findViewById(R.id.content_layout);
        // contentToSwipe() is reached from the constructor, so an override runs before the
        // subclass's own field initializers.
        _contentView.addView(contentToSwipe());
        addView(_rootView);

        _validate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUndoControllerNotNull())
                    _undoController.deleteView(UndoItemView.this);
            }
        });

        _cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkUndoControllerNotNull()) {
                    _undoController.undoView(UndoItemView.this);
                }
            }
        });
    }

    @Override
    public void updateView(T data) {
        this._data = data;
    }

    protected View contentToSwipe() {
        return new LinearLayout(getContext());
    }

    /**
     * Returns true or throws AssertionError, never false, so the listeners fail loudly instead of
     * skipping when no controller is set.
     */
    protected boolean checkUndoControllerNotNull() {
        if (_undoController == null)
            throw new AssertionError("We haven't set any 'AnnotationUndoControllerInterface' to this view");
        return true;
    }
}
