/*
 * Shows one clipping entry as a tile: a thumbnail inside an inner container, an editable name
 * field, a date line and a check-mark image. The constructor runs five setup steps in a fixed
 * order, because the layout rules refer to view ids that are set during initialisation.
 * updateModel binds a ClippingFile and shows either a folder icon or a clip thumbnail, taken from
 * the cache or loaded in the background. Tapping the name makes the field editable. Losing focus,
 * any editor action, or Back while the keyboard is up makes it read-only again and dispatches a
 * rename to OnClippingActionListener listeners. The previous name, kept as the hint, is restored
 * when the text is empty, unchanged or the rename fails.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import java.text.SimpleDateFormat;

/**
 * Acts as an AFIGenItem cell for ClippingFile models and is its own click, editor-action and focus
 * listener for the name field.
 */
public class ClippingFileItem extends RelativeLayout implements AFIGenItem<ClippingFile>, View.OnClickListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {

    protected static final String BITMAP_CACHE_KEY = "feelingWeekly-folder_default_icon";

    protected ImageView _fileImage;
    protected RelativeLayout _imageViewContainer;
    protected EditText _fileNameView;
    protected TextView _fileDateView;
    protected ImageView _checkedView;

    protected LayoutParams _fileThumbnailContainerLayoutParams;
    protected LayoutParams _fileThumbnailLayoutParams;
    protected LayoutParams _fileNameLayoutParams;
    protected LayoutParams _fileDateLayoutParams;
    protected LayoutParams _checkedLayoutParams;

    /**
     * The model bound by updateModel, compared by reference both to skip rebinding and to drop
     * thumbnail loads that finish for an earlier model.
     */
    protected ClippingFile _file;
    /**
     * Selection state changed through setChecked or toggle and read through isChecked; no child
     * view is updated from it here.
     */
    protected boolean _isChecked;

    /**
     * The EditText's default background, captured before initInternalComponents makes it
     * transparent, and restored while the name is being edited.
     */
    protected Drawable _originalDrawable;

    /**
     * Icon for directories and for the initial placeholder; being an instance field, a subclass
     * initializer that changes it runs only after this constructor has already used it.
     */
    protected int _folderRessource = R.drawable.afdpkw_clipping_item_folder;

    /**
     * Order matters: components must exist before they are configured, the name and date ids must
     * be set before the ABOVE rules read them, and listeners attach last.
     */
    public ClippingFileItem(Context context) {
        super(context);

        createInternalComponents();
        initInternalComponents();
        createInternalLayoutParams();
        addInternalComponents();
        createInternalListener();

    }

    /**
     * The context must be an Activity or the cast throws; the soft-input mode applies to the whole
     * window, not just this item.
     */
    private void createInternalComponents() {
        AQViewUtils.setBackgroundDrawable(this, getResources().getDrawable(
                R.drawable.afdpkw_clipping_item_bacground_selector));
        _fileImage = new ImageView(getContext());
        _fileNameView = new EditText(getContext());
        _fileDateView = new TextView(getContext());
        _checkedView = new ImageView(getContext());

        _imageViewContainer = new RelativeLayout(getContext());

        ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _originalDrawable = _fileNameView.getBackground();
    }

    private void initInternalComponents() {
        Rect rect = new Rect();
        // The shadow drawable's padding is applied as left and bottom padding so the image sits
        // inside its shadow; updateModel repeats this after each image change.
        getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);

        _fileImage.setImageResource(_folderRessource);
        _fileImage.setAdjustViewBounds(true);

        _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
        _fileImage.setPadding(rect.left, 0, 0, rect.bottom);

        _fileNameView.setGravity(Gravity.CENTER);
        _fileNameView.setTypeface(null, Typeface.BOLD);
        _fileNameView.setTextSize(16);
        _fileNameView.setBackgroundColor(Color.TRANSPARENT);
        // The field starts read-only; onClick turns it editable and onFocusChange turns it back.
        _fileNameView.setFocusable(false);
        _fileNameView.setFocusableInTouchMode(false);
        _fileNameView.setClickable(false);
        // These ids are what the ABOVE rules in createInternalLayoutParams point at.
        _fileNameView.setId(R.id.afdpkw_clippingitem_filename);
        // visible-password variation keeps the keyboard from offering suggestions
        _fileNameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        _fileDateView.setGravity(Gravity.CENTER);
        _fileDateView.setTextSize(14);
        _fileDateView.setBackgroundColor(Color.TRANSPARENT);
        _fileDateView.setId(R.id.afdpkw_clippingitem_filedate);

        _checkedView.setImageDrawable(getResources().getDrawable(R.drawable.afdpkw_clipping_item_checked_selector));
    }

    public void setFileNameTextColor(int color) {
        _fileNameView.setTextColor(color);
    }

    public void setFileDateTextColor(int color) {
        _fileDateView.setTextColor(color);
    }
    
    public void setCheckedViewDrawable(Drawable drawable) {
    	_checkedView.setImageDrawable(drawable);
    }
    
    
    /**
     * Requests layout because a new background may bring different padding.
     */
    public void setBackgroundItemDrawable(Drawable drawable) {
    	AQViewUtils.setBackgroundDrawable(this, drawable);
    	requestLayout();
    }

    private void createInternalLayoutParams() {
        Pixels.convertDipsToPixels(192);
        int padding = Pixels.convertDipsToPixels(2);
        int paddingBottom = padding;
        int thumbnailPadding = Pixels.convertDipsToPixels(5);

        // The check mark is a fixed square anchored to the top-right corner.
        int checkedsize = Pixels.convertDipsToPixels(60);

        // Fills the parent, but the ABOVE rule stops its bottom at the name field, and the
        // thumbnail is centred in the space that remains.
        _fileThumbnailContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        _fileNameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        _fileDateLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        _checkedLayoutParams = new LayoutParams(checkedsize, checkedsize);

        _fileThumbnailLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        _fileThumbnailContainerLayoutParams.setMargins(thumbnailPadding, thumbnailPadding, thumbnailPadding, 0);
        _fileNameLayoutParams.setMargins(padding, padding, padding, 0);
        _fileDateLayoutParams.setMargins(padding, 0, padding, paddingBottom);

        _fileThumbnailLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        _fileThumbnailContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Builds a bottom-up stack: the date is pinned to the bottom, the name sits above the
        // date, and the thumbnail container sits above the name.
        _fileThumbnailContainerLayoutParams.addRule(RelativeLayout.ABOVE, _fileNameView.getId());
        _fileNameLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _fileNameLayoutParams.addRule(RelativeLayout.ABOVE, _fileDateView.getId());
        _fileDateLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        _fileDateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        _checkedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        _checkedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * The check view is added last, so it is drawn over the thumbnail where they overlap.
     */
    private void addInternalComponents() {
        _imageViewContainer.addView(_fileImage, _fileThumbnailLayoutParams);

        addView(_imageViewContainer, _fileThumbnailContainerLayoutParams);
        addView(_fileNameView, _fileNameLayoutParams);
        addView(_fileDateView, _fileDateLayoutParams);
        addView(_checkedView, _checkedLayoutParams);
    }

    /**
     * setOnClickListener also makes the field clickable again, which is how onClick receives taps
     * on the read-only name.
     */
    public void createInternalListener() {
        _fileNameView.setOnEditorActionListener(this);
        _fileNameView.setOnFocusChangeListener(this);
        _fileNameView.setOnClickListener(this);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void updateModel(ClippingFile model) {
        // Reference comparison: passing the same instance does nothing, even if its contents
        // changed. Passing null first is skipped, because _file starts null, but passing null
        // later throws.
        if (model != _file) {
            _file = model;
            // Every non-directory entry is treated as a ClippingClip; any other non-directory
            // subtype would fail the cast.
            if (!_file.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)) {
                String id = ((ClippingClip) _file).getThumbnailPath();

                // A cache hit paints synchronously; a miss starts a background Task and leaves the
                // current image until it finishes.
                Bitmap imageBitmap = BitmapCache.getInstance(getContext()).get(id);
                if (imageBitmap == null) {
                    // Captured so postExecute can discard a result if this view was rebound to
                    // another model while the bitmap was loading.
                    final ClippingFile boundFile = _file;
                    Task<String, Bitmap> bitmapLoadTask = new Task<String, Bitmap>(
                            ((ClippingClip) _file).getThumbnailPath()) {

                        @Override
                        public void postExecute(Bitmap result) {
                            if (_file != boundFile) {
                                return;
                            }
                            _fileImage.setImageBitmap(result);
                            _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                            Rect rect = new Rect();
                            getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);
                            _fileImage.setPadding(rect.left, 0, 0, rect.bottom);
                            _fileImage.invalidate();

                            requestLayout();
                            invalidate();

                        }

                        @Override
                        public Bitmap doInBackground() {
                            String id = _data;

                            // Checks the cache again, since another load may have stored the same
                            // path meanwhile. On a miss it decodes the file and caches it under
                            // the path.
                            Bitmap _imageBitmap = BitmapCache.getInstance(getContext()).get(id);
                            if (_imageBitmap == null) {
                                _imageBitmap = BitmapFactory.decodeFile(_data);
                                BitmapCache.getInstance(getContext()).put(id, _imageBitmap, null);
                            }
                            return _imageBitmap;
                        }
                    };
                    bitmapLoadTask.execute();
                } else {
                    _fileImage.setImageBitmap(imageBitmap);
                    _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                    Rect rect = new Rect();
                    getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);
                    _fileImage.setPadding(rect.left, 0, 0, rect.bottom);
                    _fileImage.invalidate();

                    requestLayout();
                    invalidate();
                }

                // Pattern gives day/month/four-digit-year and 24-hour time, both two-digit fields,
                // separated by a space.
                SimpleDateFormat _dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                String dateText = _dateFormat.format(((ClippingClip) _file).getDate());

                _fileNameView.setText(_file.getFileName());
                _fileDateView.setText(dateText);
            } else {
                // Directories get the folder icon and an empty date line.
                _fileImage.setImageResource(_folderRessource);
                _fileImage.setBackgroundResource(R.drawable.afdpkw_imageview_background_shadow);
                Rect rect = new Rect();
                getResources().getDrawable(R.drawable.afdpkw_imageview_background_shadow).getPadding(rect);
                _fileImage.setPadding(rect.left, 0, 0, rect.bottom);
                _fileImage.invalidate();

                _fileNameView.setText(_file.getFileName());
                _fileDateView.setText("");
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Works only when the item is not activated and a model is bound. requestFocus triggers
        // onFocusChange with hasFocus true, which saves the current name as the hint before the
        // keyboard appears.
        if (!isActivated() && v == _fileNameView && _file != null) {
            _fileNameView.setFocusable(true);
            _fileNameView.setFocusableInTouchMode(true);
            _fileNameView.setClickable(true);
            _fileNameView.requestFocus();

            InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(_fileNameView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Only a real change triggers relayout and redraw; both branches currently do the same.
     */
    public void setChecked(boolean checked) {
        if (_isChecked != checked) {
            _isChecked = checked;

            if (_isChecked) {
                requestLayout();
                invalidate();
            } else {
                requestLayout();
                invalidate();
            }
        }
    }

    public boolean isChecked() {
        return _isChecked;
    }

    public void toggle() {
        setChecked(!_isChecked);
    }

    /**
     * Wobbles between -2 and 2 degrees around the view centre, 60 ms per sweep, reversing forever
     * until the caller cancels it.
     */
    public Animation createFastRotateAnimation() {

        Animation rotate = new RotateAnimation(-2, 2, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(60);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());

        return rotate;
    }

    /**
     * Done hides the keyboard and returns true. Any other action commits without hiding the
     * keyboard and returns false, so default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            onFocusChange(_fileNameView, false);
            handled = true;
        } else {
            onFocusChange(_fileNameView, false);
        }

        return handled;
    }

    /**
     * Commits the edit when Back arrives before the keyboard consumes it; the event is still
     * passed on, so the keyboard closes as usual.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onFocusChange(_fileNameView, false);
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The isFocusable check makes the commit run once: Done, Back and real focus loss can all
        // arrive, but the first call clears focusability.
        if (v == _fileNameView && !hasFocus && _fileNameView.isFocusable()) {
            _fileNameView.setFocusable(false);
            _fileNameView.setFocusableInTouchMode(false);
            _fileNameView.setClickable(false);
            _fileNameView.setBackgroundColor(Color.TRANSPARENT);

            // Read before dispatch because the listener callback may run later and the field can
            // be reset meanwhile.
            final String name = _fileNameView.getText().toString();

            // The hint holds the name from when editing began, so a case-only change counts as
            // unchanged. For example, hint "Notes" and text "notes" trigger no rename and the text
            // reverts to "Notes".
            if (!TextUtils.isEmpty(name)
                    && !_fileNameView.getText().toString()
                            .equalsIgnoreCase(_fileNameView.getHint().toString())) {
                
                // Dispatches to the OnClippingActionListener listeners managed by
                // DispatchListenersManager; any listener returning false shows a toast and
                // restores the old name.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnClippingActionListener>(OnClippingActionListener.class) {
                    
                    @Override
                    public void dispatch(OnClippingActionListener listener) {
                        boolean renamed = listener.renameFileTo(_file, name);
                        if (!renamed) {
                            Toast.makeText(getContext(), "Creation error", Toast.LENGTH_LONG).show();
                            _fileNameView.setText(_fileNameView.getHint());
                        }
                        
                    }
                });
                
                
            } else {
                _fileNameView.setText(_fileNameView.getHint());
            }
        } else if (v == _fileNameView && hasFocus) {
            // Saving the current name as the hint lets the commit compare against it and restore
            // it, and the original background brings back the editing look.
            _fileNameView.setHint(_fileNameView.getText().toString());
            AQViewUtils.setBackgroundDrawable(_fileNameView, _originalDrawable);
        }
    }

    int heightDiff = 0;

}
