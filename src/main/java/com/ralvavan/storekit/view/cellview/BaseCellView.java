package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.cellviewDTO.CellViewDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

/**
 * Basic CellView
 */
public abstract class BaseCellView<T extends CellViewDTO> extends CardView implements StoreKitGenericItemInterface<T> {

    protected TextView _subtitleTextView;
    protected TextView _titleTextView;
    protected CacheSimpleDraweeView _coverAsyncImageView;
    protected View _relativeLayout;
    protected boolean _needUpdate;
    protected boolean _subtitleHidden;
    protected T _dto;

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _titleTextView = (TextView) findViewById(R.id.item_cell_view_tv);
        _subtitleTextView = (TextView) findViewById(R.id.item_subtitle_cell_view_tv);
        _coverAsyncImageView = (CacheSimpleDraweeView) findViewById(R.id.item_cell_view_asyncimage);
        _relativeLayout = findViewById(R.id.item_cell_view_container);

        if (!isInEditMode()){
            initTextViewProperties();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxPaddingW = getPaddingLeft() + getPaddingRight();
        int maxPaddingH = getPaddingTop() + getPaddingBottom();
        int w = getMeasuredWidth() - maxPaddingW;
        int h = getMeasuredHeight() - maxPaddingH;
        int imageW;
        int imageH = 0;


        // Runs when either side has room, so a zero width with a positive height still reaches the
        // ratio and image steps.
        if (w > 0 || h > 0) {
            float ratio;

            if (!isInEditMode()){
                // _dto must be set through updateModel before the first measure outside edit mode,
                // or this throws.
                ratio = _dto.getRatio();
            }else{
                //view in edit mode
                ratio = 0.7f;
            }

            if (ratio > 0.0f){
                // Resizing happens only when at least one side wraps its content; with both sides
                // fixed the first measure stands and only the image is updated.
                if (getLayoutParams().height == LayoutParams.WRAP_CONTENT || getLayoutParams().width == LayoutParams.WRAP_CONTENT){

                    if (getLayoutParams().height == LayoutParams.WRAP_CONTENT){
                        //Wrap content on height

                        //i adapt the view don't change the width and calculate the corresponding height
                        imageW = w;
                        // Height follows from width over ratio, rounded up so the cover is never a
                        // pixel short; with w 300 and ratio 0.75 the cover gets 400.
                        imageH = (int) Math.ceil(imageW / ratio);

                        //the height is the title height + the image height + subtitle height
                        h = _titleTextView.getMeasuredHeight() + imageH + _subtitleTextView.getMeasuredHeight();

                    }else if (getLayoutParams().width == LayoutParams.WRAP_CONTENT){
                        //Wrap content on width

                        //i adapt the view and i calculate the width
                        //I considere that i can use all the height
                        //I remove the title and subtile height
                        imageH = h - _titleTextView.getMeasuredHeight() - _subtitleTextView.getMeasuredHeight();
                        // Rounds imageH up by the fractional part of imageH*ratio so the width
                        // below is not truncated short; with imageH 100 and ratio 0.75 the
                        // fraction is 0, so imageH stays 100 and imageW becomes 75.
                        imageH = (int) (imageH + Math.ceil(imageH * ratio - (int) (imageH * ratio)));
                        imageW = (int) (imageH * ratio);

                        //update my width with imageW calulated before
                        w = imageW;
                    }

                    //i update my textView sizes
                    _titleTextView.getLayoutParams().width = w;
                    _subtitleTextView.getLayoutParams().width = w;

                    //the cover gets the exact computed size
                    _coverAsyncImageView.getLayoutParams().width = w;
                    _coverAsyncImageView.getLayoutParams().height = imageH;


                    //I define my inerLayout sizes
                    _relativeLayout.getLayoutParams().width = w;
                    _relativeLayout.getLayoutParams().height = h;

                    //i update my content view with the new sizes
                    super.onMeasure(MeasureSpec.makeMeasureSpec(w + maxPaddingW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h + maxPaddingH, MeasureSpec.EXACTLY));
                }
            }

            if (!isInEditMode()) {
                //we update my async image ONLY if it's a real view and not in edit mode
                updateImage(w, imageH);
            }
        }
    }

    /**
     * Update the model and flag the view for update
     *
     * @param model Model
     */
    @Override
    public void updateModel(T model) {
        _dto = model;
        _needUpdate = true;


        // A value of 0 means "keep the inflated layout size" for that side; WRAP_CONTENT and
        // MATCH_PARENT are negative, so they are applied too.
        int height = _dto.getLayoutHeight();
        int width = _dto.getLayoutWidth();

        if (height != 0) {
            getLayoutParams().height = height;
            _relativeLayout.getLayoutParams().height = height;
            _coverAsyncImageView.getLayoutParams().height = height;

            // A wrapping height keeps the default stacking; any fixed or match-parent height pins
            // the subtitle to the bottom and stacks the title and cover above it.
            if (height != LayoutParams.WRAP_CONTENT) {
                setRulesMatchParentHeight();
            }
        }
        if (width != 0) {
            getLayoutParams().width = width;
            _relativeLayout.getLayoutParams().width = width;
            _coverAsyncImageView.getLayoutParams().width = width;
        }
    }

    /**
     * Set the Rules on the TextView and Image for the correct display on the defined CellView size
     */
    protected void setRulesMatchParentHeight() {
        ((RelativeLayout.LayoutParams) _coverAsyncImageView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.item_cell_view_tv);
        ((RelativeLayout.LayoutParams) _coverAsyncImageView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

        ((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.item_subtitle_cell_view_tv);
        ((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

        ((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        ((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
    }

    /**
     * Update the image with the right size
     *
     * @param width  Width
     * @param height Height
     */
    abstract protected void updateImage(int width, int height);

    /**
     * True when at least one side is a real, bounded size; Integer.MAX_VALUE is excluded as an
     * unbounded measure.
     */
    protected boolean checkImageDimension(int w, int h) {
        return (w > 0 && w != Integer.MAX_VALUE) || (h > 0 && h != Integer.MAX_VALUE);
    }

    /**
     * The cast assumes the text view sits in a LinearLayout; other parents throw
     * ClassCastException.
     */
    protected void setTextViewAlignment(TextView textView, int value) {
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).gravity = value;
        textView.setGravity(value);
    }

    protected void setTextViewHidden(TextView textView, boolean hidden) {
        // INVISIBLE, not GONE, so the text keeps its space and the cell height stays the same.
        textView.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    protected void initTextViewProperties() {
    }

    /**
     * Static so callers can reserve room for both text rows before any cell is inflated.
     */
    public static int getTextViewTotalHeight(Context context) {
        int titleTVHeight = context.getResources().getDimensionPixelOffset(R.dimen.cellview_title_height);
        int subTitleTVHeight = context.getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);
        return titleTVHeight + subTitleTVHeight;
    }

}
