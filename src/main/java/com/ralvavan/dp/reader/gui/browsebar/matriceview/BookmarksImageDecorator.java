/*
 * Draws a bookmark icon, a note icon or both over a page bitmap. Each icon is scaled to a quarter
 * of the visible source width and placed along the top edge of the centred source area. setup
 * records the visible region, clipped to both the destination size and the source size.
 * processBitmap then passes the two icons to addNote; both icons are decoded once from resources
 * in the constructor. The two flags fix, per instance, which icons appear.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.utils.widgets.imageview.decorator.BufferBitmapDecorator;

public class BookmarksImageDecorator extends BufferBitmapDecorator
{
    private Bitmap _noteBitmap;
    private Bitmap _bookmarkBitmap;
    private Context _context;
    /**
     * Visible source region set by setup. Until setup runs the region is empty, so each icon gets
     * a zero width and zero height and nothing visible is drawn.
     */
    private Rect src = new Rect();
    private boolean _drawBookmark;
    private boolean _drawNote;

    public BookmarksImageDecorator(Context context, int bookmarkImage, int noteImage, boolean drawBookmark, boolean drawNote)
    {
        super();
        _context = context;
        _noteBitmap = BitmapFactory.decodeResource(_context.getResources(), noteImage);
        _bookmarkBitmap = BitmapFactory.decodeResource(_context.getResources(), bookmarkImage);
        _drawBookmark = drawBookmark;
        _drawNote = drawNote;

    }

    @Override
    protected Bitmap processBitmap(Bitmap bitmap, Canvas canvas)
    {
        Bitmap returnBitmap = addNote(bitmap, canvas, _bookmarkBitmap, _noteBitmap);
        return returnBitmap;
    }

    @Override
    public void setup(int wDst, int hDst, int[] bmpSize, int stride, int widthSrc, int heightSrc)
    {
        super.setup(wDst, hDst, bmpSize, stride, widthSrc, heightSrc);

        int w = Math.min(wDst, widthSrc);
        int h = Math.min(hDst, heightSrc);
        src.set(0, 0, w, h);
    }

    public Bitmap addNote(Bitmap bitmap, Canvas canvas, Bitmap bookmarkBitmap, Bitmap noteBitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {

            int heightBitmap = bitmap.getHeight();

            int widthBitmap = bitmap.getWidth();

            int widthBookmarkBitmap = bookmarkBitmap.getWidth();
            int heightBookmarkBitmap = bookmarkBitmap.getHeight();
            int widthNoteBitmap = noteBitmap.getWidth();
            int heightNoteBitmap = noteBitmap.getHeight();

            // Each icon is scaled to a quarter of the visible width and keeps its own aspect
            // ratio. For example, a 40x60 icon over a 400-wide region becomes 100x150.
            int dstWidthBookmarkSize = src.width() / 4;
            int dstHeightBookmarkSize = heightBookmarkBitmap * dstWidthBookmarkSize / widthBookmarkBitmap;

            int dstWidthNoteSize = src.width() / 4;
            int dstHeightNoteSize = heightNoteBitmap * dstWidthNoteSize / widthNoteBitmap;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // The visible region is centred in the bitmap, so its top edge is offset by half the
            // spare height. Both icons share this top edge.
            int heightStartBookmark = (heightBitmap - src.height()) / 2;

            // The bookmark sits in the last quarter. With bitmap width 500 and region width 400 it
            // starts at 50 + 300 = 350.
            int widthStartBookmark = (widthBitmap - src.width()) / 2 + src.width() * 3 / 4;

            // The note takes the bookmark's slot when no bookmark is drawn
            int widthStartNote;
            if (!_drawBookmark)
            {
                widthStartNote = (widthBitmap - src.width()) / 2 + src.width() * 3 / 4;
            }
            else
            {
                // With both icons shown, the note moves one quarter to the left and starts at 50 +
                // 200 = 250 in the same example, so the two icons sit side by side.
                widthStartNote = (widthBitmap - src.width()) / 2 + src.width() * 2 / 4;
            }

            if (_drawNote)
                canvas.drawBitmap(noteBitmap, new Rect(0, 0, widthNoteBitmap, heightNoteBitmap),
                        new Rect(widthStartNote, heightStartBookmark, widthStartNote + dstWidthNoteSize, heightStartBookmark + dstHeightNoteSize), paint);
            if (_drawBookmark)
                canvas.drawBitmap(bookmarkBitmap, new Rect(0, 0, widthBookmarkBitmap, heightBookmarkBitmap), new Rect(widthStartBookmark, heightStartBookmark,
                        widthStartBookmark + dstWidthBookmarkSize, heightStartBookmark + dstHeightBookmarkSize), paint);

        }
        // The same bitmap object is returned and icons go only to the supplied canvas. A null or
        // recycled bitmap skips drawing.
        return bitmap;
    }
}
