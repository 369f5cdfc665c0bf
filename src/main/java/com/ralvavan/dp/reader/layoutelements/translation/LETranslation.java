/*
 * Shows a layout element's translation as a bitmap in a child ImageView. It builds a TextStyle
 * from the element description and hands it, with the text and a pixel size, to an HtmlRenderer,
 * whose rendered callback puts each bitmap into the view. onPreload and softRefresh both post the
 * same build step to a handler created in the constructors, so the render request runs after those
 * calls return. An exception thrown while building is printed and swallowed inside the posted job.
 * The other lifecycle callbacks do nothing.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementUtils;
import com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation.HtmlRenderer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.dp.reader.model.layoutelements.LETranslationDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LETranslation extends LayoutElement<LETranslationDescription>
{
    private static final String LOG_TAG = LETranslation.class.getSimpleName();

    private static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static final int DEFAULT_TEXT_GRAVITY = Gravity.CENTER;
    private static final int DEFAULT_TEXT_SIZE = 20; // px
    private static final int SHADOW_COLOR = Color.BLACK;
    private static final float SHADOW_RADIUS = 10f;
    private static final float X_SHADOW_OFFSET = 5f;
    private static final float Y_SHADOW_OFFSET = 5f;

    private static final float HTML_TO_VIEW_RATIO = 0.5f;

    private static final String DEFAULT_STRING = "No\ntranslation";
    private static final String INVALID_STRING = "Invalid\ntranslation";

    private float _modelTextSize;

    /**
     * Handler from SafeHandler that initializeFromDescription posts to; both constructors create
     * it before initialize, so it exists before any preload or refresh can post.
     */
    private Handler _translationInitializeHandler;

    private HtmlRenderer _htmlRenderer;
    private ImageView _imageView;

    public LETranslation(Context context)
    {
        super(context);
        this._translationInitializeHandler = SafeHandler.getInstance().createHandler();
        initialize(context);
    }

    public LETranslation(Context context, LETranslationDescription description)
    {
        super(context, description);
        this._translationInitializeHandler = SafeHandler.getInstance().createHandler();
        initialize(context);
    }

    /**
     * The renderer's listener reads _imageView when it fires, not when it is registered, so
     * creating the view afterwards works: renders are requested only from buildTranslationString,
     * which runs after construction has set the field.
     */
    private void initialize(Context context)
    {
        this._htmlRenderer = new HtmlRenderer(getContext());
        this._htmlRenderer.addRenderedListener(new HtmlRenderer.RenderedListener()
        {
            @Override
            public void onRendered(Bitmap bmp)
            {
                _imageView.setImageBitmap(bmp);
            }
        });

        this._imageView = new ImageView(getContext());
        this.addView(this._imageView);
    }

    /**
     * Makes a blank ARGB_8888 bitmap the size of the current bounds, truncated to whole pixels
     * (120.7 x 80.2 gives 120 x 80), and shows it; Bitmap.createBitmap throws if either truncated
     * size is 0.
     */
    private void updateView()
    {
        Bitmap bmp = Bitmap.createBitmap((int) this._bounds.size.width, (int) this._bounds.size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        this._imageView.setImageBitmap(bmp);
    }

    public void setModelTextSize(float newTextSize)
    {
        this._modelTextSize = newTextSize;
        updateTextScale();
    }

    /**
     * Only schedules the build; the bitmap arrives later through the renderer listener, not during
     * this call.
     */
    @Override
    public void onPreload()
    {
        this.initializeFromDescription();
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onUnload()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
        return null;
    }

    /**
     * Goes through the same posted path as onPreload, so a changed description is rendered again
     * without recreating the element.
     */
    @Override
    public void softRefresh()
    {
        this.initializeFromDescription();
    }

    /**
     * invalidate follows the build inside the job, so the redraw is requested only after the
     * render request has been made.
     */
    private void initializeFromDescription()
    {
        this._translationInitializeHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    buildTranslationBubble();
                    invalidate();
                }
                catch (Exception e)
                {
                    // Covers failures such as a missing layout container parent or null style
                    // objects from the description; the exception stops at the runnable and the
                    // current image is left as it was.
                    e.printStackTrace();
                }
            }
        });
    }

    private void reset()
    {
        this.resetShadow();
    }

    private void resetShadow()
    {
    }

    /**
     * Requests a render only when there is a description and it reports a translation; otherwise
     * the image view keeps whatever it last showed.
     */
    private boolean buildTranslationBubble()
    {
        boolean built = true;
        LETranslationDescription myLEDesc = this.getLayoutElementDescription();
        if (myLEDesc != null)
        {
            if (myLEDesc.hasTranslation())
            {
                this.buildTranslationString(myLEDesc.getTranslation());
                built = true;
            }
        }
        return built;
    }

    /**
     * Copies font, size, alignment and color from the description into a fresh TextStyle, sizes
     * the render from the description's original bounds at the current layout scale, and passes
     * both to the renderer.
     */
    private void buildTranslationString(String translation)
    {
        TextStyle textStyle = new TextStyle();

        // getLayoutContainerParent must be non-null here; a null parent throws, and the posted
        // runnable catches it.
        final float currentScale = (float) this.getLayoutContainerParent().getCurrentLayoutScale();

        LETranslationDescription myLEDesc = this.getLayoutElementDescription();
        if (myLEDesc != null && myLEDesc.hasTranslation())
        {
            final LETranslationDescription.TranslationBubbleStyle transBubbleStyle = myLEDesc.getBubbleStyle();

            final LETranslationDescription.TranslationTextStyle transTextStyle = myLEDesc.getTextStyle();
            String fontName = transTextStyle.getFontFamily();
            textStyle.setName(fontName);
            textStyle.setTextSize(transTextStyle.getFontSize());
            textStyle.setHorizontalTextAlignment(transTextStyle.getHorizontalAlign());
            textStyle.setVerticalTextAlignment(transTextStyle.getVerticalAlign());
            // The font family string serves both as the style name and as the file name under
            // android_asset/fonts/.
            textStyle.setTextFont(fontName, "android_asset/fonts/" + transTextStyle.getFontFamily());
            // Text color is taken from the bubble style, not from the text style.
            textStyle.setTextColor(transBubbleStyle.getTextColor());
        }

        // Bounds are cast down to whole pixels, so a width of 99.9 gives 99.
        com.ralvavan.dp.reader.model.Constants.Rect rect = LayoutElementUtils.getOriginalBounds(myLEDesc, currentScale);
        final int width = (int)rect.size.width;
        final int height = (int)rect.size.height;

        // The image view is made to match its parent in both directions before the new bitmap is
        // requested.
        _imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _htmlRenderer.renderData(width, height, translation, textStyle);
    }

    private void buildTranslationTextStyle(final LETranslationDescription.TranslationTextStyle textStyle)
    {
    }

    /**
     * Matching is exact and case-sensitive: "left" with "bottom" gives START|BOTTOM, while null,
     * "center" or "Left" leave CENTER_HORIZONTAL|CENTER_VERTICAL, which is the same value as
     * Gravity.CENTER.
     */
    private int getGravityFromTextStyle(LETranslationDescription.TranslationTextStyle textStyle)
    {
        int gravity = LETranslation.DEFAULT_TEXT_GRAVITY;
        int hGravity = Gravity.CENTER_HORIZONTAL;
        int vGravity = Gravity.CENTER_VERTICAL;

        if (textStyle != null)
        {
            if (textStyle.getHorizontalAlign() != null)
            {
                switch (textStyle.getHorizontalAlign())
                {
                    case "left":
                        hGravity = Gravity.START;
                        break;
                    case "right":
                        hGravity = Gravity.END;
                        break;
                }
            }

            if (textStyle.getVerticalAlign() != null)
            {
                switch (textStyle.getVerticalAlign())
                {
                    case "top":
                        vGravity = Gravity.TOP;
                        break;
                    case "bottom":
                        vGravity = Gravity.BOTTOM;
                        break;
                }
            }
        }

        gravity = hGravity | vGravity;
        return gravity;
    }

    private void buildTranslationBubbleStyle(final LETranslationDescription.TranslationBubbleStyle bubbleStyle)
    {
    }

    private void buildShadow(final LETranslationDescription.TranslationBubbleStyle bubbleStyle)
    {
    }

    /**
     * The bracketed parts may match zero characters and find() searches anywhere, so the result is
     * true exactly when the string holds a word character: "  ." gives false and " x " gives true.
     */
    private boolean isValidTranslation(String translation)
    {
        String regex = "[.|\\s]*\\w[.|\\s]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(translation);

        return (translation != null && matcher.find());
    }

    private void updateTextScale()
    {
    }
}
