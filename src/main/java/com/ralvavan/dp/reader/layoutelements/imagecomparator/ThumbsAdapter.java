package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralvavan.utils.media.BitmapWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of one side of the image comparator, for its gallery. A thumbnail takes its place
 * when its wrapper first reports (the wrappers decode one at a time, in the order the comparator
 * loads them, which is the order of the images); a failed one keeps its place, empty, so positions
 * stay those of the images.
 */
/* package */class ThumbsAdapter extends BaseAdapter
{
    private final Context _context;
    private final List<BitmapWrapper> _wrappers = new ArrayList<BitmapWrapper>();
    private final List<Bitmap> _bitmaps = new ArrayList<Bitmap>();

    public ThumbsAdapter(Context context)
    {
        _context = context;
    }

    public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
    {
        setBitmap(wrapper, result);
    }

    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error)
    {
        setBitmap(wrapper, null);
    }

    private void setBitmap(BitmapWrapper wrapper, Bitmap bitmap)
    {
        // Looked up by the wrapper's equals, so a second report from the same wrapper replaces
        // rather than appends.
        int position = _wrappers.indexOf(wrapper);
        if (position < 0)
        {
            // A first report appends, so positions follow the order the wrappers report in.
            _wrappers.add(wrapper);
            _bitmaps.add(bitmap);
        }
        else
        {
            _bitmaps.set(position, bitmap);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return _wrappers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _wrappers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id. Entries are only appended or replaced, never moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled view is cast as an ImageView, which holds only for views this adapter made.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null)
        {
            imageView = new ImageView(_context);
            imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Bitmap bitmap = _bitmaps.get(position);
        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            // Clears the bitmap a recycled view still shows, so a failed image keeps an empty
            // place.
            imageView.setImageResource(android.R.color.transparent);
        }
        return imageView;
    }
}
