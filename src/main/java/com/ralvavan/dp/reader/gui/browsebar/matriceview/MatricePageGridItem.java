/*
 * Grid cell for the page matrix. It shows a thumbnail of one page or a two-page spread, the page
 * labels, bookmark and note indicators, and a progression overlay fitted over the drawn image.
 * updateModel is the entry point: it shows a translucent placeholder at the right aspect ratio,
 * refreshes the indicators and colours, and after a 500 ms delay starts an AsyncTask that builds
 * the real thumbnail off the UI thread. When that task finishes, the thumbnail replaces the
 * placeholder and the overlay is resized to match the image. The handler, task and model belong to
 * each item, while the decorators and the selected index are static and shared by all items.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.StateSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PreviewConstraint;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.widgets.imageview.AQImageView;

import java.util.ArrayList;
import java.util.List;

public class MatricePageGridItem extends FrameLayout implements AFIGenItem<MatriceViewActivity.PageView>
{

    /**
     * Index of the selected page, compared with page.getIndex() to choose the selected background.
     * Because it is static, one value holds for every item.
     */
    public static String SELECTED_ITEM = "";

    /**
     * Decorators for bookmark only, note only, and both. They are static, so every grid item
     * shares the same three instances.
     */
    private static BookmarksImageDecorator sBookmark = null;
    private static BookmarksImageDecorator sNote = null;
    private static BookmarksImageDecorator sBookmarkAndNote = null;

    /**
     * Shadow size in bitmap pixels. It is used both when adding the shadow to the thumbnail and
     * when trimming the overlay so the shadow stays outside it.
     */
    private static int SHADOW_PADDING = 12;

    private BookmarksImageDecorator _bookmarksImageDecorator;

    protected Handler _handler = SafeHandler.getInstance().createHandler();
    private PageProgressionOverlayView _pageProgressionOverlayView;

    /**
     * Task for the latest load, kept so that a rebind can flag it as cancelled.
     */
    private LoadThumbnailAsyncTask _loadThumbnailAsyncTask;

    public MatricePageGridItem(Context context)
    {
        super(context);
        createBookmarksImageDecorator();
        buildUI();
    }

    /**
     * Each decorator is built only while it is still null. So each is created once, with the
     * context of the first item constructed, and reused after that.
     */
    private void createBookmarksImageDecorator()
    {
        if (sBookmark == null)
        {
            sBookmark = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, true, false);
        }
        if (sNote == null)
            sNote = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, false, true);
        if (sBookmarkAndNote == null)
        {
            sBookmarkAndNote = new BookmarksImageDecorator(getContext(), R.drawable.afdpreader_icon_bookmarked, R.drawable.afdpreader_icon_show_note, true, true);
        }
    }

    private BookmarksImageDecorator getBookmarksImageDecorator(boolean drawBookmark, boolean drawNote)
    {
        BookmarksImageDecorator decorator = null;
        if (drawBookmark && !drawNote)
        {
            decorator = sBookmark;
        }
        else if (!drawBookmark && drawNote)
        {
            decorator = sNote;
        }
        else if (drawBookmark && drawNote)
        {
            decorator = sBookmarkAndNote;
        }

        return decorator;
    }

    protected LinearLayout _rootLayout;

    protected AQImageView _thumbImageView;

    protected View _numberOfNotesIconRight;
    protected TextView _notesCounterRight;

    protected View _bookmarkedIconRight;

    protected View _numberOfNotesIconLeft;
    protected TextView _notesCounterLeft;

    protected View _bookmarkedIconLeft;
    protected TextView _numPagesTextView;
    protected ProgressBar _progress;

    private int _paddingLR;
    private int _paddingTB;

    private MatriceViewActivity.PageView _model;

    /**
     * Stacks the content column and, on top of it, the progression overlay inside this
     * FrameLayout. The overlay starts invisible at the root padding offset until
     * initPageProgressionOverlayView sizes it.
     */
    protected void buildUI()
    {
        _rootLayout = new LinearLayout(getContext());
        _rootLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM));
        _rootLayout.setOrientation(LinearLayout.VERTICAL);
        _rootLayout.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);

        _paddingLR = Pixels.convertDipsToPixels(12);
        _paddingTB = Pixels.convertDipsToPixels(6);

        _rootLayout.setPadding(_paddingLR, _paddingTB, _paddingLR, _paddingTB);
        _rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        _thumbImageView = new AQImageView(getContext());
        _thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The thumbnail takes the item height minus 40dp, leaving room below for the detail row
        // with labels and icons.
        LinearLayout.LayoutParams paramsImageViewThumbCover = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MatriceViewActivity.WIDTH_GRID_ITEM
                - Pixels.convertDipsToPixels(40));
        paramsImageViewThumbCover.gravity = Gravity.CENTER_HORIZONTAL;
        _thumbImageView.setLayoutParams(paramsImageViewThumbCover);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout layoutDetail = (RelativeLayout) inflater.inflate(R.layout.afdpreader_matrice_grid_item, null);
        _numPagesTextView = (TextView) layoutDetail.findViewById(R.id.textview_nb_pages);
        // The pressed state must come before the empty state set, because a ColorStateList uses
        // the first matching entry and the empty set matches every state.
        ColorStateList colorsNumPages = new ColorStateList(new int[][]
        { new int[]
        { android.R.attr.state_pressed }, new int[]
        {} }, new int[]
        { Color.LTGRAY, Color.WHITE });
        _numPagesTextView.setTextColor(colorsNumPages);
        _numPagesTextView.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams layoutParamsDetail = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(28));

        _numberOfNotesIconLeft = layoutDetail.findViewById(R.id.icon_nb_notes_left);
        _bookmarkedIconLeft = layoutDetail.findViewById(R.id.icon_bookmarked_left);
        _notesCounterLeft = (TextView) layoutDetail.findViewById(R.id.notes_counter_left);

        _numberOfNotesIconRight = layoutDetail.findViewById(R.id.icon_nb_notes_right);
        _bookmarkedIconRight = layoutDetail.findViewById(R.id.icon_bookmarked_right);
        _notesCounterRight = (TextView) layoutDetail.findViewById(R.id.notes_counter_right);

        _rootLayout.addView(_thumbImageView);
        _rootLayout.addView(layoutDetail);

        _pageProgressionOverlayView = new PageProgressionOverlayView(getContext(), false);
        _pageProgressionOverlayView.setVisibility(View.INVISIBLE);
        _pageProgressionOverlayView.removeIndeterminateState();
        _pageProgressionOverlayView.resetProgressBar();
        FrameLayout.LayoutParams glassPaneParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.NO_GRAVITY);
        // Margins equal the root padding so the overlay starts at the thumbnail corner. They are
        // recomputed once the image size is known.
        glassPaneParams.setMargins(_paddingLR, _paddingTB, 0, 0);
        _pageProgressionOverlayView.setLayoutParams(glassPaneParams);

        addView(_rootLayout);
        addView(_pageProgressionOverlayView);
    }

    /**
     * Posted with a delay from updateModel. Removing it before each post means only the last bound
     * model triggers a load.
     */
    private Runnable resumeImageViewRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            resumeImageView();
        }
    };

    @Override
    public void updateModel(MatriceViewActivity.PageView model)
    {

        _model = model;
        Page page = _model._page;

        List<String> list = SpreadHelper.splitString(page.getThumbnailFilePath());

        // Right-to-left books mirror the whole cell around its vertical axis.
        if (_model._isRightToLeft)
        {
            setRotationY(180);
        }

        // A pending load for a previous model is only flagged here. It still finishes, but its
        // bitmap is recycled instead of shown.
        if (_loadThumbnailAsyncTask != null)
        {
            _loadThumbnailAsyncTask.setCancel();
        }

        _pageProgressionOverlayView.setVisibility(View.INVISIBLE);
        _handler.removeCallbacks(resumeImageViewRunnable);
        // Rapid rebinding, as during scrolling, keeps pushing the load back, so pages that are
        // bound only briefly are never loaded.
        _handler.postDelayed(resumeImageViewRunnable, 500);

        _pageProgressionOverlayView.setModel(page);
        // The overlay gets the new page but stays hidden until the new thumbnail arrives and sizes
        // it.
        _pageProgressionOverlayView.setVisibility(View.GONE);

        // The placeholder uses the decoded image size so the cell already has the final aspect
        // ratio; see createBitmapWait.
        int[] size = SpreadHelper.decodeSizeBitmaps(list);
        _thumbImageView.setImageBitmap(createBitmapWait(getContext(), size));

        requestLayout();

        addBookmarksIcons();

        List<String> pagesDisplay = SpreadHelper.getPagesDisplay(page);
        String pageDisplay = "";
        // Two labels are joined as "left | right" and a single label is shown as is. Any other
        // count leaves the label empty.
        if (pagesDisplay.size() == 2)
        {
            pageDisplay = String.format("%s | %s", pagesDisplay.toArray());
        }
        else if (pagesDisplay.size() == 1)
        {
            pageDisplay = pagesDisplay.get(0);
        }

        _numPagesTextView.setText(pageDisplay);

        ColorStateList colorsNumPages = new ColorStateList(new int[][]
        { new int[]
        { android.R.attr.state_pressed }, new int[]
        {} }, new int[]
        { model._viewDesc.getItemTextStrokeColor(), model._viewDesc.getItemTextColor() });
        _numPagesTextView.setTextColor(colorsNumPages);

        int selectColor = model._viewDesc.getItemStrokeColor();

        // A stroke colour of -1 is treated as no colour, so every item, selected or not, falls
        // back to the default selector resource.
        if (SELECTED_ITEM.equals(page.getIndex()) && selectColor != -1)
        {
            _rootLayout.setBackgroundColor(selectColor);
        }
        else
        {
            if (model._viewDesc.getItemStrokeColor() != -1)
            {
                // Pressed and selected states use the stroke colour, and every other state is
                // transparent.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]
                { android.R.attr.state_pressed }, new ColorDrawable(selectColor));
                drawable.addState(new int[]
                { android.R.attr.state_selected }, new ColorDrawable(selectColor));
                drawable.addState(StateSet.WILD_CARD, new ColorDrawable(0));
                AQViewUtils.setBackgroundDrawable(_rootLayout, drawable);
            }
            else
            {
                _rootLayout.setBackgroundResource(R.drawable.afdpreader_matrice_view_item_selector);
            }
        }
    }

    /**
     * Sizes the overlay to the area the FIT_CENTER thumbnail actually covers, minus the shadow. It
     * computes the image width if the height is the limit and the image height if the width is the
     * limit; a fitted height above the view height means the height is the limit. Example: a
     * 200x300 view and a 112x172 bitmap give a fitted height of 307 > 300, so width = 300*112/172
     * = 195 and the shadow is 12*195/112 = 21 across and 12*300/172 = 21 down, giving 175x280. It
     * reads measured sizes, which are 0 before the first layout pass.
     */
    private void initPageProgressionOverlayView(float widthBitmap, float heightBitmap)
    {
        float thumbWidth = _thumbImageView.getMeasuredWidth();
        float thumbHeight = _thumbImageView.getMeasuredHeight();

        float widthLandscapeGlassPane = thumbHeight * (widthBitmap / heightBitmap);
        float heightPortraitGlassPane = thumbWidth * (heightBitmap / widthBitmap);

        FrameLayout.LayoutParams glassPaneParams = (FrameLayout.LayoutParams) _pageProgressionOverlayView.getLayoutParams();
        if (heightPortraitGlassPane > thumbHeight)
        {
            float shadowWidth = SHADOW_PADDING * (widthLandscapeGlassPane / widthBitmap);
            float shadowHeight = SHADOW_PADDING * (thumbHeight / heightBitmap);
            glassPaneParams.width = (int) (widthLandscapeGlassPane - shadowWidth + 1);
            glassPaneParams.height = (int) (thumbHeight - shadowHeight + 1);
            glassPaneParams.topMargin = _paddingTB;
            // The overlay is centred horizontally and shifted right past the scaled shadow. The
            // top stays at the padding because the image fills the height.
            glassPaneParams.leftMargin = (int) (_paddingLR + ((thumbWidth - widthLandscapeGlassPane) / 2) + +shadowWidth + 1);
        }
        else
        {
            float shadowWidth = SHADOW_PADDING * (thumbWidth / widthBitmap);
            float shadowHeight = SHADOW_PADDING * (heightPortraitGlassPane / heightBitmap);
            glassPaneParams.width = (int) (thumbWidth - shadowWidth + 1);
            glassPaneParams.height = (int) (heightPortraitGlassPane - shadowHeight + 1);
            // Width-limited case: the overlay is centred vertically and its left edge is shifted
            // past the scaled shadow.
            glassPaneParams.topMargin = (int) (_paddingTB + ((thumbHeight - heightPortraitGlassPane) / 2) + 1);
            glassPaneParams.leftMargin = (int) (_paddingLR + +shadowWidth + 1);
        }

        _pageProgressionOverlayView.setLayoutParams(glassPaneParams);

        _pageProgressionOverlayView.requestLayout();
        _pageProgressionOverlayView.setVisibility(View.VISIBLE);
    }

    /**
     * locations[0] drives the left icons and locations[1], present only for spreads, drives the
     * right ones; at least one location is required. Bookmark icons become INVISIBLE so they keep
     * their space, while note icons and counters become GONE.
     */
    private void addBookmarksIcons()
    {
        Page page = _model._page;
        ReaderLocation[] locations = page.getLocations();

        IAnnotation bookmark = _model._doc.getAnnotationsManager().getBookmark(locations[0]);
        if (bookmark != null)
        {
            _bookmarkedIconLeft.setVisibility(View.VISIBLE);
        }
        else
        {
            _bookmarkedIconLeft.setVisibility(View.INVISIBLE);
        }

        if (locations.length > 1)
        {
            bookmark = _model._doc.getAnnotationsManager().getBookmark(locations[1]);

        }
        else
        {
            bookmark = null;
        }
        if (bookmark != null)
        {
            _bookmarkedIconRight.setVisibility(View.VISIBLE);
        }
        else
        {
            _bookmarkedIconRight.setVisibility(View.INVISIBLE);
        }

        List<IAnnotation> notes = _model._doc.getAnnotationsManager().getNotes(locations[0]);
        if (notes != null && notes.size() > 0)
        {
            _numberOfNotesIconLeft.setVisibility(View.VISIBLE);
            _notesCounterLeft.setVisibility(View.VISIBLE);
            _notesCounterLeft.setText(Integer.toString(notes.size()));
        }
        else
        {
            _numberOfNotesIconLeft.setVisibility(View.GONE);
            _notesCounterLeft.setVisibility(View.GONE);
        }

        if (locations.length > 1)
        {
            notes = _model._doc.getAnnotationsManager().getNotes(locations[1]);

        }
        else
        {
            notes = null;
        }
        if (notes != null && notes.size() > 0)
        {
            _numberOfNotesIconRight.setVisibility(View.VISIBLE);
            _notesCounterRight.setVisibility(View.VISIBLE);
            _notesCounterRight.setText(Integer.toString(notes.size()));
        }
        else
        {
            _notesCounterRight.setVisibility(View.GONE);
            _numberOfNotesIconRight.setVisibility(View.GONE);

        }
    }

    /**
     * Starts a fresh task from the page's thumbnail paths. The task field is replaced, so only the
     * newest task can be flagged as cancelled.
     */
    public void resumeImageView()
    {
        Page page = _model._page;
        List<String> list = SpreadHelper.splitString(page.getThumbnailFilePath());
        _loadThumbnailAsyncTask = new LoadThumbnailAsyncTask();
        _loadThumbnailAsyncTask.execute(list.toArray());
    }

    /**
     * Loads the thumbnail off the UI thread. Cancelling only sets a flag that onPostExecute checks
     * on the UI thread, so the background work always runs to the end.
     */
    public class LoadThumbnailAsyncTask extends AsyncTask<Object, Void, Bitmap>
    {
        private boolean _isCancelled = false;

        @Override
        protected Bitmap doInBackground(Object... params)
        {
            List<String> list = new ArrayList<String>();
            Bitmap finalThumbBitmap = null;

            for (int i = 0; i < params.length; i++)
            {
                list.add((String) params[i]);
            }

            // Combines the listed images into one bitmap constrained to a height of 160dp, then
            // adds a shadow of SHADOW_PADDING pixels. The unshadowed bitmap is recycled right
            // after, leaving only the result to return.
            Bitmap thumbnailBitmap = SpreadHelper.concatBitmaps(list, new PreviewConstraint(PreviewConstraint.PREVIEW_CONSTRAINT_HEIGHT, Pixels.convertDipsToPixels(160), true));
            if (thumbnailBitmap != null)
            {
                finalThumbBitmap = BitmapUtils.addShadow(thumbnailBitmap, SHADOW_PADDING, Color.argb(192, 0, 0, 0));
                thumbnailBitmap.recycle();
            }
            return finalThumbBitmap;
        }

        public void setCancel()
        {
            _isCancelled = true;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (result != null)
            {
                // A cancelled result is recycled here because nothing else holds it.
                if (!_isCancelled)
                {
                    _thumbImageView.setImageBitmap(result);
                    // The overlay is fitted only now, when both the real bitmap size and the view
                    // measurement are known.
                    initPageProgressionOverlayView(result.getWidth(), result.getHeight());
                }
                else
                {

                    result.recycle();
                }
            }
        }
    }

    /**
     * Placeholder 100 pixels wide whose height keeps the size[0]:size[1] ratio; for example, {600,
     * 800} gives 100 / 0.75 = 133. It returns null when either dimension is not positive, which
     * clears the image view.
     */
    public static Bitmap createBitmapWait(Context c, int[] size)
    {
        Bitmap localBitmap = null;
        if (size[0] > 0 && size[1] > 0)
        {
            localBitmap = Bitmap.createBitmap(100, (int) (100.0F / ((float) size[0] / size[1])), Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas();
            localCanvas.setBitmap(localBitmap);
            localCanvas.drawColor(Color.argb(65, 16, 27, 35));
        }
        return localBitmap;
    }



    /**
     * Re-applies the stored model, which restarts the delayed thumbnail load. It does nothing
     * before the first updateModel.
     */
    public void bindAllResources()
    {
        if (null != _model)
        {
            updateModel(_model);
        }

    }

    /**
     * Drops the displayed bitmap; bindAllResources loads it again.
     */
    public void unbindAllResources()
    {
        _thumbImageView.setImageBitmap(null);
    }
}
