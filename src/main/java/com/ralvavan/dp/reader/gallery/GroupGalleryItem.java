/*
 * A horizontal row that shows a group separator image followed by the group's name in bold 26 sp
 * text, sized and coloured from the group data held by GalleryControler. updateModel takes a group
 * key and looks up the group, its item width and the shared group height from the controller. The
 * background is the group's image file when it decodes, with the group colour drawn beneath it,
 * and otherwise the plain group colour. getTextViewSize reads the widths of the text and separator
 * once layout has measured them.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * The model is the group key (its name), which is used both to query GalleryControler and as the
 * displayed text.
 */
public class GroupGalleryItem extends LinearLayout implements AFIGenItem<String>
{

    // Private attributes
    private String _model;
    private TextView _textView;
    /**
     * Starts at 5 dp wide and full height, and is resized only when a separator bitmap decodes in
     * updateModel.
     */
    private ImageView imageViewSeparator;

    // Layout
    private int _imageWidth;

    /**
     * The child views exist as soon as the item is built, so updateModel can be called right after
     * construction.
     */
    public GroupGalleryItem(Context context)
    {
        super(context);
        buildUI();
    }

    /**
     * buildUI. Add and init all graphics elements of the layout Manager
     */
    public void buildUI()
    {

        // Init
        imageViewSeparator = new ImageView(getContext());
        imageViewSeparator.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(5), LayoutParams.FILL_PARENT));
        _textView = new TextView(getContext());
        _textView.setTextSize(26);
        _textView.setTypeface(null, Typeface.BOLD);

        // Configuration
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(HORIZONTAL);

        // Component Mapping
        addView(imageViewSeparator);
        addView(_textView);
    }

    /**
     * Every size and colour comes from GalleryControler, so the controller must already hold this
     * key's group before the item is bound.
     */
    @Override
    public void updateModel(String model)
    {
        _model = model;

        // Udpdate Graphics
        AVEGalleryGroup group = GalleryControler.getInstance().getGroupOfKey(_model);

        // Set the width of the group item
        _imageWidth = GalleryControler.getInstance().getSizeOfGroup(_model);

        // Group name of Item
        _textView.setText(_model);

        // Background
        Bitmap backgroundBitmap = BitmapFactory.decodeFile(group.getImage());

        if (backgroundBitmap != null)
        {
            Drawable backgroundDrawable = new BitmapDrawable(getContext().getResources(), backgroundBitmap);
            // Add separator
            Bitmap separatorBitmap = BitmapFactory.decodeFile(group.getSeparator());
            // The separator is loaded only when the background image decoded; with a colour-only
            // background it keeps its earlier image and size.
            if (separatorBitmap != null)
            {
                imageViewSeparator.setImageBitmap(separatorBitmap);
                // Wrap-content width lets the separator image decide its own width, and its height
                // matches the row height set below.
                imageViewSeparator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, GalleryControler.getInstance().getGroupHeight()));
            }

            AQViewUtils.setBackgroundDrawable(this, backgroundDrawable);
        }
        else
        {
            // With no decodable image, the group colour fills the view, so the DST_OVER filter
            // applied next adds nothing visible; with an image, that filter paints the group
            // colour behind the bitmap's transparent pixels.
            setBackgroundColor(group.getColor());
        }

        // Set background color filter
        getBackground().setColorFilter(group.getColor(), PorterDuff.Mode.DST_OVER);

        // Set text color
        _textView.setTextColor(group.getTextColor());

        // Resize graphics elements
        _textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The row is exactly the controller's width for this group by the shared group height,
        // whatever the text length.
        setLayoutParams(new ViewGroup.LayoutParams(_imageWidth, GalleryControler.getInstance().getGroupHeight()));

        invalidate();
    }

    /**
     * Both widths stay 0 until layout has run, so the sum is only meaningful after the row has
     * been measured and laid out.
     */
    public float getTextViewSize()
    {
        return _textView.getWidth() + imageViewSeparator.getWidth();
    }

}
