/*
 * Shows a picture with one or two selection rectangles over it, each held to its own width/height
 * ratio, plus cancel and validate buttons. On validate, each active selection is cut from the
 * displayed picture and written as a JPEG, and the listener gets the saved path. When the two
 * ratios are equal only the horizontal selection is used. Otherwise the screen orientation decides
 * which selection is in front, and that one forwards its touches to the other so both move and
 * scale together. Layout changes recompute the picture bounds and move the selections to keep
 * their relative positions. Setting a new image resets them to default centered positions.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.RectSelectionTool;
import com.ralvavan.framework.utils.widgets.RectSelectionTool.IRectLimitSelectionToolExecutor;
import com.ralvavan.framework.utils.widgets.RectSelectionTool.RectSelectionToolListener;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.CameraView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The view is its own listener for both selection views: it draws their frames, constrains them to
 * their ratios, and handles the two button clicks.
 */
public class ClippingImageView extends FrameLayout implements
		RectSelectionToolListener, OnClickListener,
		IRectLimitSelectionToolExecutor {

	/**
	 * Static, and createInternalComponents overwrites it with 65 dips in pixels, so creating any
	 * instance resets it for every instance. It is the minimum selection size in applyRatioLimits
	 * and the width threshold in getRelativeSelection.
	 */
	public static int MIN_SELECT_RECT_SIZE = 250;

	/**
	 * When true, createInternalComponents forces the horizontal ratio to the inverse of the
	 * vertical one and shows both selections.
	 */
	protected boolean _debugView = false;

	protected ImageView _pictureView;

	/**
	 * Holds the path given to setImageBitmap, the resource id as a decimal string, or the Uri
	 * path, depending on which setter ran last.
	 */
	protected String _picturePath = "";

	protected FrameLayout.LayoutParams _imageLayoutParams;

	/**
	 * Shared by both selection views, so each covers the whole frame and can draw its
	 * out-of-selection zone over the full picture.
	 */
	protected FrameLayout.LayoutParams _selectionLayoutParams;
	/**
	 * Each selection view is constrained by its own ratio in executeApplyLimits. The vertical one
	 * stays invisible when the two ratios are equal.
	 */
	protected RectSelectionView _selectionViewHorizontal;
	protected RectSelectionView _selectionViewVertical;

	protected RelativeLayout _buttonsPanel;
	protected FrameLayout.LayoutParams _buttonsPanelLayoutParams;
	protected Button _cancelButton;
	protected RelativeLayout.LayoutParams _cancelButtonLayoutParams;
	protected Button _validateButton;
	protected RelativeLayout.LayoutParams _validateButtonLayoutParams;

	/**
	 * Output paths for the vertical and horizontal snapshots. A null or empty path makes
	 * takeSnapshot fall back to CameraView.getOutputMediaFile(1).
	 */
	protected String _saveVFilePath;
	protected String _saveHFilePath;

	protected OnClippingImageViewListener _onClippingImageViewListener;

	/**
	 * The show*SelectionView methods reassign the colors and widths of these border paints. A
	 * paint that is exactly white makes onSelectionDraw add the shadow and corner squares.
	 */
	protected Paint _paintVSelectInner = new Paint();
	protected Paint _paintRect = new Paint();
	protected Paint _paintHSelectInner = new Paint();
	/**
	 * Arrow bitmaps are loaded only in two-ratio or debug mode, and onSelectionDraw draws them
	 * only once loaded.
	 */
	protected BitmapWrapper _clipVArrowBitmap;
	protected BitmapWrapper _clipHArrowBitmap;

	/**
	 * Ratios are width divided by height. A ratio of 0 or less disables the constraint in
	 * applyRatioLimits. The constructors without ratios leave both at 0, which counts as equal and
	 * selects single-selection mode.
	 */
	protected float _verticalSelectionRatio = 0;
	protected float _horizontalSelectionRatio = 0;

	/**
	 * Set by moveSelectionElement when the user moves a selection in that orientation, and cleared
	 * whenever a new image is set. While one is set, entering the other orientation no longer
	 * links the front selection to the back one.
	 */
	protected boolean _movedInPortaitOrientation = false;
	protected boolean _movedInLandscapeOrientation = false;

	public ClippingImageView(Context context) {
		super(context);
		initComponent();
	}

	public ClippingImageView(Context context, float verticalRatio,
			float horizontalRatio) {
		super(context);
		// The ratios must be assigned before initComponent, because createInternalComponents
		// compares them to choose single or two-selection mode.
		_verticalSelectionRatio = verticalRatio;
		_horizontalSelectionRatio = horizontalRatio;
		initComponent();
	}

	public ClippingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	public ClippingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponent();
	}

	/**
	 * Order matters. Components must exist before the layout params read the validate button id.
	 * Listeners must run before addInternalViews, because on old APIs they replace _pictureView
	 * and the replacement is the view that gets added.
	 */
	public void initComponent() {
		createInternalComponents();

		createInternalLayoutParams();

		createInternalListeners();

		addInternalViews();
	}

	protected void createInternalComponents() {
		// Writes the shared static field, converting 65 dips to pixels for the current display
		// density.
		MIN_SELECT_RECT_SIZE = Pixels.convertDipsToPixels(65);

		_paintRect.setColor(Color.WHITE);

		_pictureView = new ImageView(getContext());

		// No drawable is set yet, so the initial surface is the display size. The 1x1 default
		// selection is a placeholder that updateSelectionRectBounds replaces.
		_selectionViewHorizontal = new RectSelectionView(getContext(),
				createRectWithViewBounds(), new Rect(0, 0, 1, 1), this);
		_selectionViewVertical = new RectSelectionView(getContext(),
				createRectWithViewBounds(), new Rect(0, 0, 1, 1), this);

		_buttonsPanel = new RelativeLayout(getContext());
		_validateButton = new Button(getContext());
		_cancelButton = new Button(getContext());

		// Both buttons get a ButtonUtils touch listener built from the same grey SRC_ATOP color
		// filter.
		_validateButton.setOnTouchListener(ButtonUtils
				.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999,
						PorterDuff.Mode.SRC_ATOP)));

		_cancelButton.setOnTouchListener(ButtonUtils
				.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999,
						PorterDuff.Mode.SRC_ATOP)));

		_pictureView.setAdjustViewBounds(true);
		_selectionViewHorizontal.setLimitExecutor(this);
		_selectionViewHorizontal.setMinimumRectSize(MIN_SELECT_RECT_SIZE);
		// Initial link: touches on the horizontal selection are forwarded to the vertical one. The
		// show*SelectionView methods rewire this per orientation.
		_selectionViewHorizontal
				.setRectViewWhichCacthGesture(_selectionViewVertical);

		_selectionViewVertical.setLimitExecutor(this);
		_selectionViewVertical.setMinimumRectSize(MIN_SELECT_RECT_SIZE);

		_clipVArrowBitmap = new BitmapWrapper(getContext(),
				R.drawable.afau_cameracapture_vertical_arrow, null);
		_clipHArrowBitmap = new BitmapWrapper(getContext(),
				R.drawable.afau_cameracapture_horizontal_arrow, null);

		// Single-selection mode: the vertical view is hidden and the horizontal one gets a 5 dip
		// white border, so it also gets the shadow and corner squares. No arrows are loaded, so
		// none are drawn.
		if (_verticalSelectionRatio == _horizontalSelectionRatio) {
			_selectionViewVertical.setVisibility(View.INVISIBLE);
			_paintHSelectInner.setColor(Color.WHITE);
			_paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(5));
		} else {
			_clipVArrowBitmap.load();
			_clipHArrowBitmap.load();
		}

		// In debug mode the horizontal ratio becomes the inverse, e.g. 0.75 gives about 1.333, and
		// both selections and their arrows are shown.
		if (_debugView) {
			_horizontalSelectionRatio = 1 / _verticalSelectionRatio;
			_selectionViewVertical.setVisibility(View.VISIBLE);
			_clipVArrowBitmap.load();
			_clipHArrowBitmap.load();
		}

		// The id must be set here, because createInternalLayoutParams places the cancel button
		// ABOVE this id.
		_validateButton.setId(R.id.afdpreaderengine_cameracapture_validate_button);
		AQViewUtils.setBackgroundDrawable(
				_cancelButton,
				getResources().getDrawable(
						R.drawable.afau_cameracapture_cancel_button));
		AQViewUtils.setBackgroundDrawable(_validateButton, getResources()
				.getDrawable(
						R.drawable.afau_cameracapture_validate_button));
	}

	public void createInternalLayoutParams() {
		int buttonMargins = Pixels.convertDipsToPixels(7);

		_imageLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		_imageLayoutParams.gravity = Gravity.CENTER;

		_selectionLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		_selectionLayoutParams.gravity = Gravity.CENTER;

		// The button panel wraps its width, fills the height, and is pinned to the top right over
		// the picture.
		_buttonsPanelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);

		_buttonsPanelLayoutParams.gravity = Gravity.TOP
				| Gravity.RIGHT;

		_cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

		_validateButtonLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

		// Cancel sits above the validate button, which is centered in the panel, with 7 dip
		// margins above and below cancel.
		_cancelButtonLayoutParams.setMargins(0, buttonMargins, 0,
				buttonMargins);
		_cancelButtonLayoutParams
				.addRule(RelativeLayout.ABOVE, _validateButton.getId());
		_cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		_validateButtonLayoutParams
				.addRule(RelativeLayout.CENTER_IN_PARENT);
	}

	/**
	 * Adding order sets the initial stacking: picture at the bottom, then the vertical and
	 * horizontal selections, with the buttons on top. The show*SelectionView methods later reorder
	 * the selections.
	 */
	public void addInternalViews() {
		_buttonsPanel.addView(_cancelButton, _cancelButtonLayoutParams);
		_buttonsPanel.addView(_validateButton, _validateButtonLayoutParams);

		addView(_pictureView, _imageLayoutParams);
		addView(_selectionViewVertical, _selectionLayoutParams);
		addView(_selectionViewHorizontal, _selectionLayoutParams);

		addView(_buttonsPanel, _buttonsPanelLayoutParams);
	}

	@SuppressLint("NewApi")
	public void createInternalListeners() {
		_cancelButton.setOnClickListener(this);
		_validateButton.setOnClickListener(this);

		// From API 11 a layout listener is attached to the existing picture view. Older APIs
		// instead get an ImageView subclass that reacts in onSizeChanged, and it replaces the view
		// built in createInternalComponents.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			_pictureView
					.addOnLayoutChangeListener(new OnLayoutChangeListener() {
						@Override
						public void onLayoutChange(View view, int left,
								int top, int right, int bottom, int oldLeft,
								int oldTop, int oldRight, int oldBottom) {
							// Layout passes that leave the bounds unchanged are ignored, so the
							// selections are only recomputed when the picture view actually moves
							// or resizes.
							if (left != oldLeft || top != oldTop
									|| right != oldRight || bottom != oldBottom) {
								// Orientation picks the front selection. The bounds are then
								// recomputed with forceNewPosition false, so each selection keeps
								// its position relative to the picture.
								if (getContext().getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
									showVerticalSelectionView();
								} else if (getContext().getResources()
										.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
									showHorizontalSelectionView();
								}

								updateSelectionRectBounds(false);
							}
						}
					});
		} else {
			// The override follows the same orientation-then-bounds sequence as the layout
			// listener above.
			_pictureView = new ImageView(getContext()) {
				@Override
				protected void onSizeChanged(int w, int h, int oldw, int oldh) {
					if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						showVerticalSelectionView();
					} else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						showHorizontalSelectionView();
					}

					super.onSizeChanged(w, h, oldw, oldh);

					updateSelectionRectBounds(false);
				}
			};
		}
	}

	/**
	 * Does nothing in single-selection mode. Otherwise it raises the vertical selection and then
	 * the buttons, so the buttons stay topmost. Only the vertical view darkens outside its
	 * rectangle, and it gets the bold white border, which brings the shadow and corner squares.
	 */
	public void showVerticalSelectionView() {
		if(_horizontalSelectionRatio != _verticalSelectionRatio){
			bringChildToFront(_selectionViewVertical);
			bringChildToFront(_buttonsPanel);
	
			// The horizontal link is cleared first so the two views never forward touches to each
			// other in a loop.
			_selectionViewHorizontal.setRectViewWhichCacthGesture(null);
	
			_selectionViewHorizontal.setOutPaintingZoneColor(Color.TRANSPARENT);
			_selectionViewVertical.setOutPaintingZoneColor(0x99000000);
	
			_paintVSelectInner.setColor(Color.WHITE);
			_paintVSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(3));
	
			_paintHSelectInner.setColor(0x99FFFFFF);
			_paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(1));
	
			// Once the user has moved a selection in landscape, the vertical selection no longer
			// drags the horizontal one along.
			if (!_movedInLandscapeOrientation) {
				_selectionViewVertical
						.setRectViewWhichCacthGesture(_selectionViewHorizontal);
			}
	
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Mirror of showVerticalSelectionView for landscape: the horizontal selection comes to the
	 * front, dims the outside, and gets the 5 dip white border, while the vertical one gets a 2
	 * dip translucent border.
	 */
	public void showHorizontalSelectionView() {
		if(_horizontalSelectionRatio != _verticalSelectionRatio){
			bringChildToFront(_selectionViewHorizontal);
			bringChildToFront(_buttonsPanel);
	
			_selectionViewVertical.setRectViewWhichCacthGesture(null);
	
			_selectionViewVertical.setOutPaintingZoneColor(Color.TRANSPARENT);
			_selectionViewHorizontal.setOutPaintingZoneColor(0x99000000);
	
			_paintHSelectInner.setColor(Color.WHITE);
			_paintHSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(5));
	
			_paintVSelectInner.setColor(0x99FFFFFF);
			_paintVSelectInner.setStrokeWidth(Pixels.convertDipsToPixels(2));
	
			// Once the user has moved a selection in portrait, the horizontal selection no longer
			// drags the vertical one along.
			if (!_movedInPortaitOrientation) {
				_selectionViewHorizontal
						.setRectViewWhichCacthGesture(_selectionViewVertical);
			}
	
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Rounds the selection to whole pixels and has AQViewUtils.drawViewRect render that area of
	 * the picture view into a bitmap. It then creates missing parent folders and the file, and
	 * writes the bitmap as JPEG at quality 85.
	 */
	public void takeSnapshot(String filePath, RectF selectedZone) {
		Rect irect = new Rect();
		selectedZone.round(irect);

		Bitmap snapShotBitmap = AQViewUtils.drawViewRect(_pictureView, irect,
				null);

		String resultPath = "";
		// A null or empty path falls back to CameraView.getOutputMediaFile(1).
		if (!TextUtils.isEmpty(filePath)) {
			resultPath = filePath;
		} else {
			resultPath = CameraView.getOutputMediaFile(1).getAbsolutePath();
		}

		// This second check also covers the fallback path, so nothing is written when no path
		// could be resolved.
		if (!TextUtils.isEmpty(resultPath)) {
			try {
				File pictureFile = new File(resultPath);

				if (!pictureFile.exists()) {
					File parentFile = new File(pictureFile.getParent());

					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}

					pictureFile.createNewFile();
				}

				FileOutputStream outStream = new FileOutputStream(pictureFile);

				snapShotBitmap.compress(Bitmap.CompressFormat.JPEG, 85,
						outStream);

				outStream.flush();
				outStream.close();

				// The listener is told only after flush and close succeed. File and I/O errors are
				// printed and no callback is made.
				if (_onClippingImageViewListener != null) {
					_onClippingImageViewListener.onClippingSaved(resultPath);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getPicturePath() {
		return _picturePath;
	}

	/**
	 * Resets both moved flags so the selections link again, and forces default centered selections
	 * (true) instead of keeping the previous relative positions.
	 */
	public void setImageBitmap(String bitmapPath, Bitmap bmp) {
		this._picturePath = bitmapPath;

		_pictureView.setImageBitmap(bmp);
		_movedInPortaitOrientation = false;
		_movedInLandscapeOrientation = false;

		updateSelectionRectBounds(true);
	}

	/**
	 * The resource id is stored as a decimal string in the path field.
	 */
	public void setImageRessource(int res) {
		_picturePath = "" + res;

		_pictureView.setImageResource(res);
		_movedInPortaitOrientation = false;
		_movedInLandscapeOrientation = false;

		updateSelectionRectBounds(true);
	}

	public void setImageUri(Uri imageUri) {
		// The displayed path is the Uri's path component, whatever the scheme.
		_picturePath = imageUri.getPath();

		_pictureView.setImageURI(imageUri);
		_movedInPortaitOrientation = false;
		_movedInLandscapeOrientation = false;

		updateSelectionRectBounds(true);
	}

	public String getVFilePath() {
		return _saveVFilePath;
	}

	/**
	 * The vertical selection is saved here, but only when the two ratios differ.
	 */
	public void setVFilePath(String saveFilePath) {
		this._saveVFilePath = saveFilePath;
	}

	public String getHFilePath() {
		return _saveHFilePath;
	}

	/**
	 * The horizontal selection is saved here in both modes.
	 */
	public void setHFilePath(String saveFilePath) {
		this._saveHFilePath = saveFilePath;
	}

	public OnClippingImageViewListener getOnClippingImageViewListener() {
		return _onClippingImageViewListener;
	}

	public void setOnClippingImageViewListener(
			OnClippingImageViewListener onClippingImageViewListener) {
		this._onClippingImageViewListener = onClippingImageViewListener;
	}

	/**
	 * Both interaction callbacks are required by RectSelectionToolListener and trigger nothing
	 * here.
	 */
	@Override
	public void onRectUserInteractionStart() {

	}

	@Override
	public void onRectUserInteractionEnd() {

	}

	/**
	 * Called for each selection view while it draws. It tells the views apart by comparing the
	 * rectangle with the horizontal view's selection, so an identical vertical rectangle would be
	 * drawn with the horizontal paint.
	 */
	@Override
	public void onSelectionDraw(Canvas canvas, RectF currentSelection) {
		Paint paint;

		if (currentSelection.equals(_selectionViewHorizontal.getSelection())) {
			paint = _paintHSelectInner;

			if (_clipHArrowBitmap.loaded()) {
				// The arrow sits in the bottom-right corner inside the border. For example, right
				// 500, arrow width 40 and stroke 5 put its left edge at 455.
				float left = currentSelection.right
						- _clipHArrowBitmap.get().getWidth()
						- paint.getStrokeWidth();
				float top = currentSelection.bottom
						- _clipHArrowBitmap.get().getHeight()
						- paint.getStrokeWidth();

				canvas.drawBitmap(_clipHArrowBitmap.get(), left, top,
						new Paint());
			}
		} else {
			paint = _paintVSelectInner;

			if (_clipVArrowBitmap.loaded()) {
				float left = currentSelection.right
						- _clipVArrowBitmap.get().getWidth()
						- paint.getStrokeWidth();
				float top = currentSelection.bottom
						- _clipVArrowBitmap.get().getHeight()
						- paint.getStrokeWidth();

				canvas.drawBitmap(_clipVArrowBitmap.get(), left, top,
						new Paint());
			}
		}

		// Borders
		canvas.drawLine(currentSelection.left + paint.getStrokeWidth() / 2,
				currentSelection.top, currentSelection.left
						+ paint.getStrokeWidth() / 2, currentSelection.bottom,
				paint);

		// Each border line is inset by half the stroke width so the stroke stays inside the
		// selection. With a 5 px stroke, the right line is drawn at right - 2.5 and covers right -
		// 5 to right.
		canvas.drawLine(currentSelection.right - paint.getStrokeWidth() / 2,
				currentSelection.top, currentSelection.right
						- paint.getStrokeWidth() / 2, currentSelection.bottom,
				paint);

		canvas.drawLine(currentSelection.left, currentSelection.top
				+ paint.getStrokeWidth() / 2, currentSelection.right,
				currentSelection.top + paint.getStrokeWidth() / 2, paint);

		canvas.drawLine(currentSelection.left, currentSelection.bottom
				- paint.getStrokeWidth() / 2, currentSelection.right,
				currentSelection.bottom - paint.getStrokeWidth() / 2, paint);

		// Shadow
		if (paint.getColor() == Color.WHITE) {
			// Only a white paint gets the shadow, meaning the front selection in two-ratio mode or
			// the single selection. The nine-patch bounds are widened by its padding so the shadow
			// surrounds the rectangle.
			NinePatchDrawable bgLeft = (NinePatchDrawable) getResources()
					.getDrawable(
							R.drawable.afdpreaderengine_cameracapture_shadow);

			Rect shadowPadding = new Rect();
			
			bgLeft.getPadding(shadowPadding);

			if (bgLeft != null) {
				bgLeft.setBounds((int) currentSelection.left
						- shadowPadding.left, (int) (currentSelection.top - shadowPadding.top),
						(int) currentSelection.right + shadowPadding.right, (int) (currentSelection.bottom + shadowPadding.left));
				bgLeft.draw(canvas);
			}
			
			// Draws 10 dip squares centered on each corner as resize handles, using the white
			// _paintRect.
			int size = Pixels.convertDipsToPixels(10);
			drawRectAtCenterXY(canvas, currentSelection.left,
					currentSelection.top, size, _paintRect);
			drawRectAtCenterXY(canvas, currentSelection.left,
					currentSelection.bottom, size, _paintRect);
			drawRectAtCenterXY(canvas, currentSelection.right,
					currentSelection.top, size, _paintRect);
			drawRectAtCenterXY(canvas, currentSelection.right,
					currentSelection.bottom, size, _paintRect);
		}
	}

	/**
	 * Outlines a square centered on (x, y). size / 2 is integer division, so size 25 gives a half
	 * side of 12 and a 24 px square, with each line inset by half the paint's stroke width.
	 */
	public void drawRectAtCenterXY(Canvas canvas, float x, float y, int size,
			Paint paint) {
		// Borders
		canvas.drawLine(x - size / 2 + paint.getStrokeWidth() / 2, y - size
				/ 2, x - size / 2 + paint.getStrokeWidth() / 2, y + size / 2,
				paint);

		canvas.drawLine(x + size / 2 - paint.getStrokeWidth() / 2, y - size
				/ 2, x + size / 2 - paint.getStrokeWidth() / 2, y + size / 2,
				paint);

		canvas.drawLine(x - size / 2, y - size / 2 + paint.getStrokeWidth() / 2,
				x + size / 2, y - size / 2 + paint.getStrokeWidth() / 2, paint);

		canvas.drawLine(x - size / 2, y + size / 2 - paint.getStrokeWidth() / 2,
				x + size / 2, y + size / 2 - paint.getStrokeWidth() / 2, paint);
	}

	/**
	 * Validate saves the horizontal selection to its path, and in two-ratio mode also the vertical
	 * one. Each save notifies the listener, so it may receive onClippingSaved twice. Cancel only
	 * notifies the listener.
	 */
	@Override
	public void onClick(View v) {
		if (v == _validateButton) {
			if(_horizontalSelectionRatio == _verticalSelectionRatio){
				takeSnapshot(_saveHFilePath, _selectionViewHorizontal.getSelection());
			}
			else {
				takeSnapshot(_saveHFilePath,
						_selectionViewHorizontal.getSelection());
				takeSnapshot(_saveVFilePath,
						_selectionViewVertical.getSelection());
			}
		} else if (v == _cancelButton) {
			if (_onClippingImageViewListener != null) {
				_onClippingImageViewListener.onClippingCanceled();
			}
		}
	}

	/**
	 * Called by both selection views, since this object is their limit executor, to constrain a
	 * selection to that view's ratio. Any other view gets an empty RectF.
	 */
	@Override
	public RectF executeApplyLimits(RectSelectionTool view) {
		if (view == _selectionViewHorizontal) {
			return applyRatioLimits(_horizontalSelectionRatio, view);
		} else if (view == _selectionViewVertical) {
			return applyRatioLimits(_verticalSelectionRatio, view);
		}

		return new RectF();
	}

	/**
	 * Returns a corrected copy of the view's selection. A ratio of 0 or less returns it unchanged.
	 * diffRatioX is the width change needed to match the ratio at the current height, and
	 * diffRatioY the height change needed at the current width. For 300x200 at ratio 1, diffRatioX
	 * is -100 and diffRatioY is 100.
	 */
	public RectF applyRatioLimits(float ratio, RectSelectionTool view) {
		RectF currentSelection = new RectF(view.getSelection());

		if (ratio > 0) {
			int diffRatioX = (int) (currentSelection.height() * ratio - currentSelection
					.width());
			int diffRatioY = (int) (currentSelection.width() / ratio - currentSelection
					.height());
			

			// Aspects are compared rounded to two decimals, so 1.499 and 1.5 count as matching and
			// need no correction.
			if (Math.round(currentSelection.width()
					/ currentSelection.height() * 100f) / 100f != Math
					.round(ratio * 100f) / 100f) {
				boolean needSecondApplyLimit = true;
				// Corner drags move only the two dragged edges and keep the opposite corner fixed.
				// A selection narrower than the ratio changes height, and a wider one changes
				// width. For example, 300x200 dragged by top-left at ratio 1 moves left right by
				// 100, giving 200x200.
				if (view.isLeftBorderSelected() && view.isTopBorderSelected()) {
					needSecondApplyLimit = false;

					if (ratio >= currentSelection.width()
							/ currentSelection.height()) {
						currentSelection.top -= diffRatioY;
					} else {
						currentSelection.left -= diffRatioX;
					}
				} else if (view.isRightBorderSelected()
						&& view.isBottomBorderSelected()) {
					needSecondApplyLimit = false;

					if (ratio >= currentSelection.width()
							/ currentSelection.height()) {
						currentSelection.bottom += diffRatioY;
					} else {
						currentSelection.right += diffRatioX;
					}
				} else if (view.isLeftBorderSelected()
						&& view.isBottomBorderSelected()) {
					needSecondApplyLimit = false;

					if (ratio >= currentSelection.width()
							/ currentSelection.height()) {
						currentSelection.bottom += diffRatioY;
					} else {
						currentSelection.left -= diffRatioX;
					}
				} else if (view.isRightBorderSelected()
						&& view.isTopBorderSelected()) {
					needSecondApplyLimit = false;

					if (ratio >= currentSelection.width()
							/ currentSelection.height()) {
						currentSelection.top -= diffRatioY;
					} else {
						currentSelection.right += diffRatioX;
					}
				} else if (view.isLeftBorderSelected()
						|| view.isRightBorderSelected()) {
					needSecondApplyLimit = false;

					currentSelection.top -= diffRatioY / 2;
					currentSelection.bottom += diffRatioY / 2;
				} else if (view.isTopBorderSelected()
						|| view.isBottomBorderSelected()) {
					needSecondApplyLimit = false;

					currentSelection.left -= diffRatioX / 2;
					currentSelection.right += diffRatioX / 2;
				}

				if (Math.round(currentSelection.width()
						/ currentSelection.height() * 100f) / 100f != Math
						.round(ratio * 100f) / 100f) {
					// Only reached when no border was selected. It picks the symmetric height or
					// width correction from the current aspect, and skips a zero height to avoid
					// dividing by zero.
					if (needSecondApplyLimit && currentSelection.height() != 0) {
						if (ratio >= currentSelection.width()
								/ currentSelection.height()) {
							currentSelection.top -= diffRatioY / 2;
							currentSelection.bottom += diffRatioY / 2;
						} else if (ratio < currentSelection.width()
								/ currentSelection.height()) {
							currentSelection.left -= diffRatioX / 2;
							currentSelection.right += diffRatioX / 2;
						}

					}
				}
			}

			// Recheck all boundaries
			float x = currentSelection.centerX();
			float y = currentSelection.centerY();

			// Only the first matching case applies. A selection as tall or wider than the surface
			// is snapped to the surface edges, with the other axis adjusted by the earlier half
			// difference. A selection under the minimum is regrown around its center. For example,
			// minimum 200 at ratio 1.5 gives 200 high and 300 wide.
			if (currentSelection.height() >= view.getAvailableSurface()
					.height()) {
				currentSelection.top = view.getAvailableSurface().top;
				currentSelection.bottom = view.getAvailableSurface().bottom;
				currentSelection.left -= diffRatioX/2;
				currentSelection.right += diffRatioX/2;
			} else if (currentSelection.width() >= view.getAvailableSurface()
					.width()) {
				currentSelection.left = view.getAvailableSurface().left;
				currentSelection.right = view.getAvailableSurface().right;
				currentSelection.top -= diffRatioY/2;
				currentSelection.bottom += diffRatioY/2;
			} else if (currentSelection.height() < MIN_SELECT_RECT_SIZE) {
				currentSelection.top = y - MIN_SELECT_RECT_SIZE / 2;
				currentSelection.bottom = y + MIN_SELECT_RECT_SIZE / 2;
				currentSelection.left = x - (int)(currentSelection.height()*ratio/2);
				currentSelection.right = x + (int)(currentSelection.height()*ratio/2);
			} else if (currentSelection.width() < MIN_SELECT_RECT_SIZE) {
				currentSelection.left = x - MIN_SELECT_RECT_SIZE / 2;
				currentSelection.right = x + MIN_SELECT_RECT_SIZE / 2;
				currentSelection.top = y - (int)(currentSelection.width()/ratio/2);
				currentSelection.bottom = y + (int)(currentSelection.width()/ratio/2);
			}
		}

		return currentSelection;
	}

	/**
	 * Get the position of the selection rectangle relative to the available
	 * surface, or null if it cannot be computed
	 */
	public RectF getRelativeSelection(RectF selectionRect,
			RectF availableSurface) {
		RectF previousVRelativeSelection = null;

		if (selectionRect != null && availableSurface != null
				&& selectionRect.width() > MIN_SELECT_RECT_SIZE
				&& availableSurface.width() > MIN_SELECT_RECT_SIZE
				&& availableSurface.left >= 0 && selectionRect.left >= 0) {
			previousVRelativeSelection = new RectF();
			previousVRelativeSelection.left = (selectionRect.left - availableSurface.left)
					/ availableSurface.width();
			previousVRelativeSelection.right = (selectionRect.right - availableSurface.left)
					/ availableSurface.width();

			previousVRelativeSelection.top = (selectionRect.top - availableSurface.top)
					/ availableSurface.height();
			previousVRelativeSelection.bottom = (selectionRect.bottom - availableSurface.top)
					/ availableSurface.height();
		}

		return previousVRelativeSelection;
	}

	/**
	 * Relative positions must be captured before setAvailableSurface replaces the surface, because
	 * they are measured against the old one. true skips the capture and always uses default
	 * positions.
	 */
	public void updateSelectionRectBounds(boolean forceNewPosition) {
		RectF previousVRelativeSelection = null;
		RectF previousHRelativeSelection = null;

		if (!forceNewPosition) {
			previousVRelativeSelection = getRelativeSelection(
					_selectionViewVertical.getSelection(),
					_selectionViewVertical.getAvailableSurface());
			previousHRelativeSelection = getRelativeSelection(
					_selectionViewHorizontal.getSelection(),
					_selectionViewHorizontal.getAvailableSurface());
		}

		Rect newRect = createRectWithViewBounds();

		_selectionViewHorizontal.setAvailableSurface(newRect);
		_selectionViewVertical.setAvailableSurface(newRect);

		Rect selection;
		float ratio;
		int bottom;
		int top;
		int right;
		int left;

		if (previousVRelativeSelection == null) {
			// Default placement fits the ratio into the picture bounds. For example, a 1000x500
			// surface with ratio 0.75 is below the surface aspect of 2, so the rectangle is full
			// height and 375 wide, starting 312 from the left. With ratio 2.5 it is full width and
			// 400 high, offset 50 from the top.
			if (_verticalSelectionRatio >= newRect.width()
					/ (float) newRect.height()) {
				ratio = _verticalSelectionRatio;
			} else {
				ratio = 1 / _verticalSelectionRatio;
			}

			if (_verticalSelectionRatio >= newRect.width()
					/ (float) newRect.height()) {
				left = newRect.left;
				top = newRect.top
						+ (int) ((newRect.height() - newRect.width() / ratio) / 2f);
				right = left + newRect.width();
				bottom = (int) (top + newRect.width() / ratio);
			} else {
				left = newRect.left
						+ (int) ((newRect.width() - newRect.height() / ratio) / 2f);
				top = newRect.top;
				right = (int) (left + newRect.height() / ratio);
				bottom = top + newRect.height();

			}
		} else {
			// getAvailableSurface is read after setAvailableSurface(newRect), so the saved
			// fractions are scaled by the new size. For example, 0.25 to 0.75 on a 600 wide
			// surface at left 50 gives 200 to 500.
			RectF availableSurface = _selectionViewVertical
					.getAvailableSurface();
			left = newRect.left
					+ (int) (availableSurface.width() * previousVRelativeSelection.left);
			top = newRect.top
					+ (int) (availableSurface.height() * previousVRelativeSelection.top);

			right = newRect.left
					+ (int) (availableSurface.width() * previousVRelativeSelection.right);
			bottom = newRect.top
					+ (int) (availableSurface.height() * previousVRelativeSelection.bottom);
		}

		selection = new Rect(left, top, right, bottom);

		_selectionViewVertical.setSelection(selection);
		
		if (previousVRelativeSelection == null) {
			// Only freshly placed selections are shrunk with applyScaleFactor(0.7). Restored ones
			// keep their size.
			_selectionViewVertical.applyScaleFactor(0.7f);
		}

		// The same placement as the vertical selection, using the horizontal ratio.
		if (previousHRelativeSelection == null) {
			if (_horizontalSelectionRatio >= newRect.width()
					/ (float) newRect.height()) {
				ratio = _horizontalSelectionRatio;
			} else {
				ratio = 1 / _horizontalSelectionRatio;
			}

			if (_horizontalSelectionRatio >= newRect.width()
					/ (float) newRect.height()) {
				left = newRect.left;
				top = newRect.top
						+ (int) ((newRect.height() - newRect.width() / ratio) / 2f);
				right = left + newRect.width();
				bottom = (int) (top + newRect.width() / ratio);

			} else {
				left = newRect.left
						+ (int) ((newRect.width() - newRect.height() / ratio) / 2f);
				top = newRect.top;
				right = (int) (left + newRect.height() / ratio);
				bottom = top + newRect.height();
			}
		} else {
			RectF availableSurface = _selectionViewHorizontal
					.getAvailableSurface();
			left = newRect.left
					+ (int) (availableSurface.width() * previousHRelativeSelection.left);
			top = newRect.top
					+ (int) (availableSurface.height() * previousHRelativeSelection.top);

			right = newRect.left
					+ (int) (availableSurface.width() * previousHRelativeSelection.right);
			bottom = newRect.top
					+ (int) (availableSurface.height() * previousHRelativeSelection.bottom);
		}

		selection = new Rect(left, top, right, bottom);
		_selectionViewHorizontal.setSelection(selection);
		
		if (previousHRelativeSelection == null) {
			_selectionViewHorizontal.applyScaleFactor(0.7f);
		}

		_selectionViewVertical.invalidate();
		_selectionViewHorizontal.invalidate();
	}

	/**
	 * Get the bounds of the picture as displayed in the picture view, or the
	 * display size when no picture is set
	 */
	protected Rect createRectWithViewBounds() {
		// MSCALE_X (values[0]) and MSCALE_Y (values[4]) scale the intrinsic size to the on-screen
		// size. The picture is taken as centered in its view: an 800 wide drawable at scale 1 in a
		// 1000 wide view at left 0 starts at 100. Without a drawable, the display size is
		// returned.
		Drawable dw = _pictureView.getDrawable();
		Matrix imageMatrix = _pictureView.getImageMatrix();

		Rect rect;

		if (imageMatrix != null && dw != null) {
			float[] values = new float[9];

			imageMatrix.getValues(values);

			Rect result = new Rect();
			dw.copyBounds(result);

			// Scale the drawable's intrinsic size by the image matrix scale values
			int dwidth = (int) (dw.getIntrinsicWidth() * values[0]);
			int dheight = (int) (dw.getIntrinsicHeight() * values[4]);

			// Find the real position of the image on the screen
			int left = _pictureView.getLeft()
					+ (_pictureView.getWidth() - dwidth) / 2;
			int top = _pictureView.getTop()
					+ (_pictureView.getHeight() - dheight) / 2;
			int right = left + dwidth;
			int bottom = top + dheight;

			rect = new Rect(left, top, right, bottom);
		} else {
			rect = new Rect(0, 0,
					DeviceUtils.getDisplaySize(getContext()).x,
					DeviceUtils.getDisplaySize(getContext()).y);
		}

		return rect;
	}

	/**
	 * The inner class reads the outer ratios and moved flags. A linked view
	 * (_rectViewWhichCatchGesture) receives forwarded touches, is recentered on this selection,
	 * and follows its width changes in scale.
	 */
	public class RectSelectionView extends RectSelectionTool {
		protected RectSelectionView _rectViewWhichCatchGesture;
		protected boolean _dontDispatchScroll;

		public RectSelectionView(Context context) {
			super(context);
		}

		public RectSelectionView(Context context, Rect availableSurface,
				Rect defaultSelection, RectSelectionToolListener listener) {
			super(context, availableSurface, defaultSelection, listener);
		}

		public RectSelectionView(Context context, Rect availableSurface,
				Rect defaultSelection, RectSelectionToolListener listener,
				RectSelectionView viewToDispatchGesture) {
			this(context, availableSurface, defaultSelection, listener);
			_rectViewWhichCatchGesture = viewToDispatchGesture;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The view handles the event itself first. Forwarding goes through
			// onDispatchedTouchEvent, which runs only the base handling, so the linked view does
			// not forward it back. A scroll that started with no active selection sets
			// _dontDispatchScroll; the next event is then not forwarded, and the flag is cleared.
			boolean handle = super.onTouchEvent(event);

			if (_rectViewWhichCatchGesture != null && !_dontDispatchScroll) {
				moveSelectionElement();
				handle |= _rectViewWhichCatchGesture
						.onDispatchedTouchEvent(event);
			} else if (_dontDispatchScroll) {
				_dontDispatchScroll = false;
			} else if (!_dontDispatchScroll) {
				moveSelectionElement();
			}

			return handle;
		}

		@Override
		protected void boundToAvailableSurface(boolean force) {
			// After bounding, the linked selection is recentered on this one so the two stay
			// concentric.
			super.boundToAvailableSurface(force);

			if (_rectViewWhichCatchGesture != null)
				_rectViewWhichCatchGesture.setRectCenter(getSelection()
						.centerX(), getSelection().centerY());
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			float lastValue = 0;
			float initValue = 0;

			// With no active selection, forwarding is suppressed for this gesture through
			// _dontDispatchScroll, which onTouchEvent clears.
			if (!hasActiveSelection()) {
				// No active selection: stop dispatching this gesture to the
				// linked selection view
				_dontDispatchScroll = true;
			}

			if (hasActiveSelection())
				initValue = getSelection().width();

			boolean result = super.onScroll(e1, e2, distanceX, distanceY);

			// The linked view is scaled by the change in this selection's width. For example, 400
			// to 440 gives a factor of 1.1, after which the linked view is bounded to its own
			// surface.
			if (hasActiveSelection() && _rectViewWhichCatchGesture != null) {
				lastValue = getSelection().width();
				_rectViewWhichCatchGesture.applyScaleFactor(lastValue
						/ initValue);
				_rectViewWhichCatchGesture.boundToAvailableSurface(false);
			}

			return result;
		}

		public boolean onDispatchedTouchEvent(MotionEvent event) {
			boolean handle = super.onTouchEvent(event);

			return handle;
		}

		public RectSelectionView getRectViewWhichCacthGesture() {
			return _rectViewWhichCatchGesture;
		}

		public void setRectViewWhichCacthGesture(
				RectSelectionView rectViewWhichCacthGesture) {
			this._rectViewWhichCatchGesture = rectViewWhichCacthGesture;
		}

		/**
		 * Records that the user moved a selection in the current orientation, except in
		 * single-selection mode. The show*SelectionView methods read these flags to decide whether
		 * to relink.
		 */
		private void moveSelectionElement() {
			if(_horizontalSelectionRatio !=  _verticalSelectionRatio){
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					_movedInPortaitOrientation = true;
				} else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					_movedInLandscapeOrientation = true;
				}
			}
		}
	}

	/**
	 * The interface is package-private. onClippingSaved receives each written file path, and
	 * onClippingCanceled is called by the cancel button.
	 */
	interface OnClippingImageViewListener {
		public void onClippingSaved(String filePath);

		public void onClippingCanceled();
	}
}
