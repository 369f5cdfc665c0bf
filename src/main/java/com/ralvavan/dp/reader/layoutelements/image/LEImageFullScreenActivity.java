/*
 * Shows one image across the whole screen, set up from intent extras, with an optional caption
 * strip at the bottom. onCreate reads the extras and then closes at once if no path was given, or
 * builds the view tree otherwise. buildUI picks between a plain bitmap view, loaded in the
 * background through a BitmapWrapper, and a tiled view that is given the image's pixel size.
 * Wrapper callbacks change the view only in the plain mode, and onDestroy releases the wrapper. A
 * double tap closes the screen with a fade-out, just as the back key does.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.layoutelements.image.tile.TiledImageView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.PanZoomImageView;

public class LEImageFullScreenActivity extends AQReportableActivity implements PanZoomImageView.OnDoubleTapListener, BitmapWrapper.BitmapWrapperListener {

    /**
     * Extra keys the launching code must use. Only IMAGE_PATH is required; most of the others fall
     * back to defaults when their key is absent.
     */
    public static final String IMAGE_PATH = "ImagePath";
    public static final String IMAGE_CAPTION = "ImageCaption";
    public static final String IMAGE_BACKGROUND_COLOR = "bckColor";
    public static final String IMAGE_USING_TILES = "usingTiles";
    public static final String IMAGE_TILE_SIZE = "tileSize";
    public static final String IMAGE_FORMAT_EXTENSION = "imageFormat";
    public static final String IMAGE_CAN_PAN_ZOOM = "panZoom";
    public static final String IMAGE_REAL_WIDTH = "imgRealWidth";
    public static final String IMAGE_REAL_HEIGHT = "imgRealH";

    /** Path to the image to display in fullscreen mode **/
    private String _imagePath;
    /** Caption of the image to display in fullscreen mode **/
    private String _caption;
    /** Background color of the activity parent layout **/
    private int _backgroundColor;
    /**
     * Created only in the non-tiled mode, so it stays null when tiles are used.
     */
    private BitmapWrapper _imageWrapper;

    private boolean _useTiles = false;
    private boolean _panZoom = false;
    private int _tileSize = 512;
    /**
     * This default holds only when no extras Bundle arrives, because getString without a default
     * returns null when the key is missing.
     */
    private String _imageFormatExtension = "jpg";
    private int _imgWidth = 0;
    private int _imgHeight = 0;

    private PanZoomImageView _imageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            _imagePath = intent.getExtras().getString(IMAGE_PATH);
            _caption = intent.getExtras().getString(IMAGE_CAPTION);
            // The default is a semi-transparent dark grey, the same tint the caption strip uses.
            _backgroundColor = intent.getExtras().getInt(IMAGE_BACKGROUND_COLOR, Color.argb(150, 50, 50, 50));

            _useTiles = intent.getExtras().getBoolean(IMAGE_USING_TILES, false);
            _panZoom = intent.getExtras().getBoolean(IMAGE_CAN_PAN_ZOOM, false);
            _tileSize = intent.getExtras().getInt(IMAGE_TILE_SIZE, 512);
            _imageFormatExtension = intent.getExtras().getString(IMAGE_FORMAT_EXTENSION);
            _imgWidth = intent.getExtras().getInt(IMAGE_REAL_WIDTH, 0);
            _imgHeight = intent.getExtras().getInt(IMAGE_REAL_HEIGHT, 0);
        }

        // With no path there is nothing to show, so the activity finishes through onBackPressed,
        // which also applies the fade-out transition.
        if (_imagePath == null) {
            // force close as we've not been given a path to the image
            onBackPressed();
        } else {
            buildUI();
        }
    }

    protected void buildUI() {
        FrameLayout parent = new FrameLayout(this);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setBackgroundColor(_backgroundColor);

        if (_useTiles == false) {
            _imageView = new PanZoomImageView(this);
            _imageWrapper = new BitmapWrapper(this, _imagePath, this);
            _imageWrapper.load();

            // The limit passed to setMaxScale is 1 unless pan-zoom was requested, in which case it
            // is 2.
            float maxScale = 1;

            if (_panZoom) {
                maxScale = 2;
            }

            _imageView.setMaxScale(maxScale);

        } else {
            _imageView = new TiledImageView(this, _imagePath);

            // A zero width or height means the extras did not carry the real size. The size is
            // then read from the file, where inJustDecodeBounds fills outWidth and outHeight
            // without allocating pixels.
            if (_imgWidth == 0 || _imgHeight == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decode only image size
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(_imagePath, options);
                // The new size for image
                _imgWidth = options.outWidth;
                _imgHeight = options.outHeight;
            }

            ((TiledImageView) _imageView).setTileSize(_tileSize);
            ((TiledImageView) _imageView).setImgFormat(_imageFormatExtension);
            ((TiledImageView) _imageView).setImageRealSize(_imgWidth, _imgHeight);
            ((TiledImageView) _imageView).setPreviewPath(_imagePath);

            _imageView.setMaxScale(-2.0f);
        }

        // The view is configured the same way in both modes from here on, so code below can treat
        // it as a plain PanZoomImageView.
        _imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _imageView.setBackgroundColor(Color.TRANSPARENT);
        // The activity receives double taps and closes in response.
        _imageView.setOnDoubleTapListener(this);
        parent.addView(_imageView);

        // The caption is added after the image so it draws on top, pinned to the bottom with a
        // fixed height of 25 dp.
        if (TextUtils.isEmpty(_caption) == false) {
            TextView captionView = new TextView(this);
            captionView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(25), Gravity.BOTTOM));
            captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
            captionView.setGravity(Gravity.CENTER);
            captionView.setTextSize(16);
            captionView.setTextColor(Color.WHITE);
            captionView.setText(_caption);

            parent.addView(captionView);
        }

        setContentView(parent);
    }

    @Override
    protected void onDestroy() {
        // The wrapper is null in tiled mode, hence the check.
        if (_imageWrapper != null) {
            _imageWrapper.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onDoubleTap() {
        onBackPressed();
    }

    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
        // Callbacks from any wrapper other than the current one are ignored. In tiled mode the
        // bitmap is not applied.
        if (wrapper == _imageWrapper) {
            if (_useTiles == false) {
                _imageView.setImageBitmap(result);
            }
        }
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
        if (wrapper == _imageWrapper) {
            // If loading fails, the view shows a transparent color resource instead of the image.
            if (_useTiles == false) {
                _imageView.setImageResource(android.R.color.transparent);
            }
        }
    }
}
