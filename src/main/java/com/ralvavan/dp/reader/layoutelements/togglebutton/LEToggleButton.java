/*
 * Shows one image for a layout element, switching it between a default and a selected bitmap. It
 * can also paint a tinted overlay bitmap on top and a timed link highlight frame over it. Each
 * image is a BitmapWrapper that is created in onPreload and loaded in onLoad. Each one reports
 * back through onValidBitmap, which shows the initial selection once the needed bitmaps are ready
 * and then recomputes the load state. Selection is exclusive per channel: a static table holds the
 * one selected button for each channel id, and selecting another button on that channel switches
 * the previous one back to its default image. Bitmaps reach the ImageView through
 * CustomBitmapDrawable, whose overlay paint can be retinted later by color channel events.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

/**
 * The LEToggleButton replaces the displayed image depending on particular events:
 * - by selecting element, it will switch between the default image and a selected image.
 * - by drawing a color overlay image on the default image.
 */
public class LEToggleButton extends LayoutElement<LEToggleButtonDescription> implements BitmapWrapper.BitmapWrapperListener,
                OnColorChannelModified {

        /**
         * Maps a channel id to the button currently selected on it. It is shared by all instances,
         * so at most one button per channel is the recorded owner, and channel -1 is never stored.
         */
        private static Hashtable<Integer, LEToggleButton> _currentSelection;
        static {
                _currentSelection = new Hashtable<Integer, LEToggleButton>();
        }

        /**
         * Image used in every default case, or even if the layout element is not selected.
         */
        private BitmapWrapper _defaultImage;

        /**
         * Image used when layout element is selected.
         */
        private BitmapWrapper _selectedImage;

        /**
         * Image overlaid to the default image in case of this color overlay was specified.
         */
        private BitmapWrapper _colorOverlay;

        private ImageView _imageView;

        /**
         * Created in onPreload only when the description asks for a highlight; it stays null
         * otherwise, which the lifecycle methods check.
         */
        private HighlightView _highlightView;

        /**
         * Returned by getEventWellListener; it turns touches into selection, click actions and the
         * pressed tint.
         */
        private LEToggleButtonEventWellListener _gestureDetector;

        /**
         * Paint used only for the color overlay bitmap; its tint, blend mode and alpha are set in
         * onPreload, and its tint is replaced by onColorChannelModified.
         */
        private Paint _paint;

        public LEToggleButton(Context context) {
                super(context);
                _selectedImage = null;
                _colorOverlay = null;
                _gestureDetector = new LEToggleButtonEventWellListener(this);
                _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Building the image view in the constructor means setColorFilter, applyBitmap and
                // onInvalidBitmap never meet a null _imageView.
                buildUI();
        }

        protected void buildUI() {

                _imageView = new ImageView(getContext());
                /**
                 * As the size is unknown during creation, we just apply MatchParentsLayoutParams
                 */
                FrameLayout.LayoutParams matchParentsLayoutParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                _imageView.setLayoutParams(matchParentsLayoutParams);
                _imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addView(_imageView);
        }

        protected void applyBitmap(final Bitmap bitmap) {

                // Posted to _handler, so the drawable is swapped on that handler's thread
                // whichever thread delivered the bitmap. A new CustomBitmapDrawable does not carry
                // over a color filter set on the previous drawable.
                _handler.post(new Runnable() {

                        @Override
                        public void run() {
                                _imageView.setImageDrawable(new CustomBitmapDrawable(getResources(), bitmap));
                        }
                });
        }

        /**
         * Tints only the drawable shown now; a later applyBitmap installs a fresh, untinted
         * drawable. Does nothing while no drawable is set.
         */
        public void setColorFilter(int color, PorterDuff.Mode mode) {
                if (_imageView.getDrawable() != null) {
                        _imageView.getDrawable().setColorFilter(color, mode);
                        _imageView.invalidate();
                }
        }

        /**
         * Also does nothing without a drawable, so the listener can call it on every rejected
         * gesture.
         */
        public void disableColorFilter() {
                if (_imageView.getDrawable() != null) {
                        _imageView.getDrawable().setColorFilter(null);
                        _imageView.invalidate();
                }
        }

        @Override
        public LayoutElementEventWellListener<?> getEventWellListener() {
                return _gestureDetector;
        }

        /**
         * Selecting first claims the channel, which reverts any other button on it to its default
         * image. The selected image wins when it exists. If it exists but has not loaded yet,
         * nothing changes, and the default is used only when no selected image was configured.
         * Deselecting shows the default image but leaves this button's channel entry in place.
         */
        public void onSelectionChange(boolean isSelected) {

                if (isSelected) {
                        subscribeChannelAccess(_layoutElementDescription.getChannel(), this);
                        if (_selectedImage != null) {
                                if (_selectedImage.loaded()) {
                                        applyBitmap(_selectedImage.get());
                                }
                        } else {
                                if (_defaultImage != null && _defaultImage.loaded()) {
                                        applyBitmap(_defaultImage.get());
                                }
                        }

                } else {
                        if (_defaultImage != null && _defaultImage.loaded()) {
                                applyBitmap(_defaultImage.get());
                        }
                }
        }

        /**
         * Example: buttons A and B share channel 3 and A is selected. When B calls this,
         * A.onSelectionChange(false) shows A's default and the table maps 3 to B. Re-subscribing
         * the current owner does not deselect it.
         */
        protected static void subscribeChannelAccess(int channelId, LEToggleButton layoutElt) {
                if (channelId == -1) {
                        return;
                }

                if (_currentSelection.get(channelId) != null && _currentSelection.get(channelId) != layoutElt) {
                        _currentSelection.get(channelId).onSelectionChange(false);
                }

                _currentSelection.put(channelId, layoutElt);
        }

        /**
         * Removes the entry only while this button still owns the channel, so a button that was
         * already displaced cannot evict the new owner.
         */
        protected static void unsubscribeChannelAccess(int channelId, LEToggleButton layoutElt) {
                if (channelId == -1) {
                        return;
                }

                if (_currentSelection.get(channelId) != null && _currentSelection.get(channelId) == layoutElt) {
                        _currentSelection.remove(channelId);
                }
        }

        /**
         * True only when this exact instance holds the channel; always false for channel -1.
         */
        protected static boolean isChannelAccessSubscribed(int channelId, LEToggleButton layoutElt) {
                if (channelId == -1) {
                        return false;
                }

                if (_currentSelection.get(channelId) != null && _currentSelection.get(channelId) == layoutElt) {
                        return true;
                } else {
                        return false;
                }
        }

        /**
         * Creates and preloads each configured image. The overlay is set up only when both the
         * color overlay and its bitmap are described, and only then is this registered for color
         * channel events. The state is set to Loading here and is next updated when onValidBitmap
         * finds every created image loaded.
         */
        @Override
        public void onPreload() {

                if (_layoutElementDescription.getDefaultImage() != null) {
                        _defaultImage = new BitmapWrapper(getContext(), _layoutElementDescription.getDefaultImage()
                                        .getAbsoluteFilePath(), this);
                        _defaultImage.preload();
                }

                if (_layoutElementDescription.getSelectedImage() != null) {
                        _selectedImage = new BitmapWrapper(getContext(), _layoutElementDescription.getSelectedImage()
                                        .getAbsoluteFilePath(), this);
                        _selectedImage.preload();
                }

                if ((_layoutElementDescription.getColorOverlay() != null)
                                && (_layoutElementDescription.getColorOverlay().getOverlay() != null)) {
                        DispatchListenersManager.getInstance().addListener(OnColorChannelModified.class, this);
                        _paint.setColorFilter(new PorterDuffColorFilter(_layoutElementDescription.getColorOverlay()
                                        .getColor(), PorterDuff.Mode.SRC_ATOP));
                        _paint.setXfermode(new PorterDuffXfermode(_layoutElementDescription.getColorOverlay()
                                        .getBlendMode()));
                        // 160 of 255 draws the overlay at about 63 percent opacity.
                        _paint.setAlpha(160);

                        _colorOverlay = new BitmapWrapper(getContext(), _layoutElementDescription.getColorOverlay()
                                        .getOverlay().getAbsoluteFilePath(), this);
                        _colorOverlay.preload();
                }

                if (_layoutElementDescription.needHighlight()) {
                        // initialise the highlight view bound to this element
                        _highlightView = new HighlightView(getContext());
                        FrameLayout.LayoutParams matchParentsLayoutParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        _highlightView.setLayoutParams(matchParentsLayoutParams);
                        // Adding the highlight view is posted to the handler, like the bitmap
                        // swaps, rather than done directly here.
                        _handler.post(new Runnable() {
                                @Override
                                public void run() {
                                        addView(_highlightView);
                                }
                        });
                }

                setLoadContentState(Status.LoadState.Loading);
        }

        /**
         * Loads each image created in onPreload; without a prior onPreload the wrappers are still
         * null and nothing loads. Loading the highlight view starts its fade-out timer when the
         * highlighter is not persistent.
         */
        @Override
        public void onLoad() {
                if (_defaultImage != null) {
                        _defaultImage.load();
                }

                if (_selectedImage != null) {
                        _selectedImage.load();
                }

                if (_colorOverlay != null) {
                        _colorOverlay.load();
                }

                if (_highlightView != null) {
                        _highlightView.load();
                }
        }

        /**
         * Unloads the images but keeps the wrappers, so onLoad can load them again. It also
         * cancels the highlight timer and makes the highlight fully visible for the next load.
         */
        @Override
        public void onUnload() {
                if (_defaultImage != null) {
                        _defaultImage.unload();
                }

                if (_selectedImage != null) {
                        _selectedImage.unload();
                }

                if (_colorOverlay != null) {
                        _colorOverlay.unload();
                }

                if (_highlightView != null) {
                        _highlightView.unload();
                }

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPause() {

        }

        /**
         * Gives up the channel only if this button still owns it, detaches from color channel
         * events when an overlay is described, then destroys each wrapper.
         */
        @Override
        public void onDestroy() {
                unsubscribeChannelAccess(_layoutElementDescription.getChannel(), this);

                if (_layoutElementDescription.getColorOverlay() != null) {
                        DispatchListenersManager.getInstance().removeListener(OnColorChannelModified.class, this);
                }
                if (_defaultImage != null) {
                        _defaultImage.destroy();
                }

                if (_selectedImage != null) {
                        _selectedImage.destroy();
                }

                if (_colorOverlay != null) {
                        _colorOverlay.destroy();
                }
        }

        /**
         * Forwards the activity pause to each image wrapper that exists; onActivityResume mirrors
         * this.
         */
        @Override
        public void onActivityPause() {
                if (_defaultImage != null) {
                        _defaultImage.pause();
                }

                if (_selectedImage != null) {
                        _selectedImage.pause();
                }

                if (_colorOverlay != null) {
                        _colorOverlay.pause();
                }

        }

        @Override
        public void onActivityResume() {
                if (_defaultImage != null) {
                        _defaultImage.resume();
                }

                if (_selectedImage != null) {
                        _selectedImage.resume();
                }

                if (_colorOverlay != null) {
                        _colorOverlay.resume();
                }
        }

        /**
         * Called for a wrapper whose bitmap is ready. Without an overlay, the initial state
         * appears as soon as the wrapper it needs arrives. An initially selected button needs the
         * selected image, or the default when there is no selected image; an unselected button
         * needs the default. With an overlay, nothing is shown until the overlay has loaded. The
         * same choice is then made from the loaded flags, whichever wrapper called. Example: if
         * the overlay and default arrive before the selected image, an initially selected button
         * stays blank until the selected bitmap comes in.
         */
        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {

                if (_colorOverlay == null) {
                        if ((_layoutElementDescription.isInitialySelected())
                                        && ((wrapper == _selectedImage) || ((_selectedImage == null) && (wrapper == _defaultImage)))) {
                                onSelectionChange(true);
                        } else if (!(_layoutElementDescription.isInitialySelected()) && (wrapper == _defaultImage)) {
                                onSelectionChange(false);
                        }
                } else {
                        if (_colorOverlay.loaded()) {
                                if ((_layoutElementDescription.isInitialySelected())
                                                && ((_selectedImage != null) ? _selectedImage.loaded()
                                                                : ((_defaultImage != null) && _defaultImage.loaded()))) {
                                        onSelectionChange(true);
                                } else if (!(_layoutElementDescription.isInitialySelected())
                                                && ((_defaultImage != null) && (_defaultImage.loaded()))) {
                                        onSelectionChange(false);
                                }
                        }
                }

                // Runs after each ready bitmap, so the element turns Loaded when the last created
                // image arrives.
                checkLoadContentState();
        }

        /**
         * Loaded only if each existing wrapper reports loaded; images that were never configured
         * cannot hold the state at Loading.
         */
        private void checkLoadContentState() {
                Status.LoadState result = Status.LoadState.Loaded;
                if (_defaultImage != null && !_defaultImage.loaded()) {
                        result = Status.LoadState.Loading;
                }
                if (_selectedImage != null && !_selectedImage.loaded()) {
                        result = Status.LoadState.Loading;
                }
                if (_colorOverlay != null && !_colorOverlay.loaded()) {
                        result = Status.LoadState.Loading;
                }
                setLoadContentState(result);

        }

        /**
         * Clears the displayed image when any wrapper fails; the load state is not changed here.
         */
        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
                _imageView.setImageResource(android.R.color.transparent);
        }

        /**
         * Drawable for every applied bitmap: it draws the bitmap, then the color overlay on top
         * with _paint once the overlay has loaded.
         */
        private class CustomBitmapDrawable extends BitmapDrawable {

                private Rect _dstRect;

                private boolean _applyGravity;

                public CustomBitmapDrawable(Resources ressources, Bitmap bitmap) {
                        super(ressources, bitmap);
                        _dstRect = new Rect();
                        _applyGravity = true;
                }

                @Override
                public void draw(Canvas canvas) {

                        // A recycled bitmap is skipped, but the overlay is still painted over the
                        // empty area.
                        if (!getBitmap().isRecycled()) {
                                super.draw(canvas);
                        }

                        if ((_colorOverlay != null) && _colorOverlay.loaded()) {

                                // The target rectangle is worked out once per bounds:
                                // Gravity.apply places a box of the overlay's pixel size inside
                                // the bounds using this drawable's gravity. onBoundsChange sets
                                // the flag again.
                                if (_applyGravity) {
                                        copyBounds(_dstRect);
                                        android.view.Gravity
                                                        .apply(getGravity(), _colorOverlay.get().getWidth(),
                                                                        _colorOverlay.get().getHeight(), getBounds(),
                                                                        _dstRect);
                                        _applyGravity = false;
                                }
                                // A null source rectangle draws the whole overlay scaled into
                                // _dstRect.
                                canvas.drawBitmap(_colorOverlay.get(), null, _dstRect, _paint);
                        }
                }

                @Override
                protected void onBoundsChange(Rect bounds) {
                        super.onBoundsChange(bounds);
                        _applyGravity = true;
                }

        }

        /**
         * Registered only when an overlay bitmap is described, so getColorOverlay() is non-null
         * here. Only the tint is replaced; the blend mode and alpha set in onPreload stay.
         * Invalidating the image view redraws the overlay in the new color.
         */
        @Override
        public void onColorChannelModified(int channelID, int color) {
                if (channelID == _layoutElementDescription.getColorOverlay().getColorChannel()) {
                        _paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                        _imageView.invalidate();
                }
        }

        /**
         * Child view drawn over the image that shows the link highlight from the page's reader
         * settings. It is either a filled, bordered rectangle (HIGHLIGHT) or a bottom line
         * (UNDERLINE), and unless the highlighter is persistent it fades after its display
         * duration.
         */
        @SuppressLint("NewApi")
        private class HighlightView extends View {
                /**
                 * Fades the view over 500 ms on Honeycomb and later, where property animation
                 * exists; on older versions it hides the view at once.
                 */
                private Runnable _highlightDelayed = new Runnable() {
                        @Override
                        public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        animate().alpha(0f).setDuration(500);
                                } else {
                                        setVisibility(GONE);
                                }
                        }
                };

                private BorderDrawable _linkHighlightDrawable;

                LinkHighlighter _linkHighlighter;

                public HighlightView(Context context) {
                        super(context);

                        _linkHighlighter = _layoutElementDescription.getParentPage().getReaderSettings()
                                        .getLinkHighlighter();
                        // With no highlighter, or no style for its type, _linkHighlightDrawable
                        // stays null and the view draws nothing extra.
                        if (_linkHighlighter != null) {
                                // only if _linkHighlighter is not null, we will setup the view
                                if (_linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                                        HighlightStyle hStyle = _linkHighlighter.get(LinkHighlighter.HighlightType.HIGHLIGHT);
                                        if (hStyle != null) {
                                                _linkHighlightDrawable = new BorderDrawable(new RectShape());
                                                _linkHighlightDrawable.setFillColor(hStyle.getColor());
                                                _linkHighlightDrawable.setFillAlpha(hStyle.getAlpha());
                                                _linkHighlightDrawable.setStrokeColor(hStyle.getBorderColor());
                                                _linkHighlightDrawable.setStrokeWidth(hStyle.getThickness());
                                                // Rounds the padding to whole pixels: 2.4 gives 2,
                                                // 2.6 gives 3.
                                                int padding = (int)(hStyle.getPadding() + 0.5);
                                                _linkHighlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
                                        }
                                } else if (_linkHighlighter.getType().equals(LinkHighlighter.HighlightType.UNDERLINE)) {
                                        HighlightStyle hStyle = _linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                                        if (hStyle != null) {
                                                _linkHighlightDrawable = new BorderDrawable(new RectShape());
                                                // Zero fill alpha makes BorderDrawable.draw paint
                                                // only the outline.
                                                _linkHighlightDrawable.setFillAlpha(0f);
                                                _linkHighlightDrawable.setStrokeColor(hStyle.getBorderColor());
                                                _linkHighlightDrawable.setStrokeWidth(hStyle.getThickness());
                                                int padding = (int)(hStyle.getPadding() + 0.5);
                                                _linkHighlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
                                        }
                                }
                        }
                        // Clears the will-not-draw flag so the framework runs draw() for this
                        // view.
                        setWillNotDraw(false);
                }

                /**
                 * The drawable's bounds follow the view size. Example: a 200 by 100 view with
                 * thickness 3 gives a HIGHLIGHT rectangle of 0,0,200,100 and an UNDERLINE strip of
                 * 0,97,200,100.
                 */
                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                        super.onSizeChanged(w, h, oldw, oldh);
                        if (_linkHighlighter != null && _linkHighlightDrawable != null) {
                                if (_linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
                                        _linkHighlightDrawable.setBounds(0, 0, getWidth(), getHeight());
                                } else { // UNDERLINE
                                        HighlightStyle hStyle = _linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
                                        _linkHighlightDrawable.setBounds(0, getHeight() - hStyle.getThickness(),
                                                        getWidth(), getHeight());
                                }
                        }
                }

                @Override
                public void draw(Canvas canvas) {
                        super.draw(canvas);
                        if (_linkHighlightDrawable != null) {
                                _linkHighlightDrawable.draw(canvas);
                        }
                }

                /**
                 * The display duration is scaled by 1000 to the milliseconds postDelayed expects:
                 * a value of 3 gives a 3000 ms delay.
                 */
                public void load() {
                        if (_linkHighlighter != null) {
                                if (!(_linkHighlighter.isPersistence())) {
                                        _handler.postDelayed(_highlightDelayed, _linkHighlighter.getDisplayDuration() * 1000);
                                }
                        }
                }

                /**
                 * Cancels a pending fade and restores full visibility, so the next load starts
                 * from a visible highlight.
                 */
                public void unload() {
                        if (_linkHighlighter != null) {
                                if (!(_linkHighlighter.isPersistence())) {
                                        _handler.removeCallbacks(_highlightDelayed);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                setAlpha(1f);
                                        } else {
                                                setVisibility(VISIBLE);
                                        }
                                }
                        }

                }
        }

        /**
         * ShapeDrawable that fills with its own paint and outlines with a second paint. The
         * outline paint is copied from the fill paint and set to a 1 px black stroke until
         * setStrokeColor or setStrokeWidth change it.
         */
        public class BorderDrawable extends ShapeDrawable {
                private static final int WIDTH = 1;

                Paint strokepaint;
                Paint fillpaint;

                public BorderDrawable(Shape s) {
                        super(s);
                        fillpaint = this.getPaint();
                        strokepaint = new Paint(fillpaint);
                        strokepaint.setStyle(Paint.Style.STROKE);
                        strokepaint.setStrokeWidth(WIDTH);
                        strokepaint.setARGB(255, 0, 0, 0);
                        setWillNotDraw(false);
                }

                /**
                 * Fill first, then outline, so the border stays on top of the fill.
                 */
                @Override
                protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
                        shape.draw(canvas, paint);
                        shape.draw(canvas, strokepaint);
                }

                /**
                 * A non-zero fill alpha, or a missing shape, takes the regular ShapeDrawable path,
                 * which ends in onDraw.
                 */
                @Override
                public void draw(Canvas canvas) {
                        if (fillpaint.getAlpha() != 0 || getShape() == null) {
                                super.draw(canvas);
                                return;
                        }
                        // With a transparent fill only the outline is drawn.
                        Rect r = getBounds();
                        // The shape draws from its own origin, so the canvas is moved to the
                        // bounds' top-left corner and restored afterwards.
                        int count = canvas.save();
                        canvas.translate(r.left, r.top);
                        getShape().draw(canvas, strokepaint);
                        canvas.restoreToCount(count);
                }

                /**
                 * Takes a fraction from 0 to 1 and rounds it to 0..255: 0.5 gives 128, and 0 gives
                 * 0.
                 */
                public void setFillAlpha(float alpha) {
                        fillpaint.setAlpha((int)(255f * alpha + 0.5f));
                }

                public void setFillColor(int c) {
                        fillpaint.setColor(c);
                }

                public void setStrokeColor(int c) {
                        strokepaint.setColor(c);
                }

                public void setStrokeWidth(int w) {
                        strokepaint.setStrokeWidth(w);
                }
        }
}
