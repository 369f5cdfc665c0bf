/*
 * Shows a horizontal RecyclerView with one thumbnail per page of every article, and the current
 * article's title placed above or below it. initialize flattens the document's articles and pages
 * into _positions, and the adapter, the item decoration and indexOf all read that list by row
 * position. scrollToPageInArticle stores the current article and page, rebinds the rows and
 * scrolls to the matching one; bind compares each row with the stored pair to decide which
 * thumbnail gets the accent frame. A tap on a row calls the implementation's goToPageInArticle,
 * but only while it reports itself enabled.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails browser of {@link DocumentThumbnailsBrowserBar}: the title of the article shown
 * over a row of the thumbnails of every page, the page shown framed, the bookmarked pages marked.
 * A tap on a thumbnail goes to its page. It slides in from the bottom of the glasspane, or from
 * its top when reversed.
 */
public class DocumentThumbnailsBrowserView extends SlidingView {

    /**
     * Height in dips of the RecyclerView and of each item; the thumbnail fills it minus the 2-dip
     * padding, and its width follows from the 0.75 aspect ratio.
     */
    private static final int THUMBNAIL_HEIGHT_DP = 96;

    protected DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation _impl;
    protected LinearLayout _content;
    protected TextView _articleTitle;
    protected RecyclerView _thumbnails;
    protected ThumbnailsAdapter _adapter;

    /**
     * Article and page index of each thumbnail, in the order of the row.
     */
    protected final List<int[]> _positions = new ArrayList<int[]>();
    /**
     * Both stay -1 until scrollToPageInArticle runs, so no row matches them and no thumbnail is
     * framed.
     */
    protected int _currentArticle = -1;
    protected int _currentPage = -1;

    /**
     * Gaps are in pixels; _maxFlingVelocity stays 0 until configure runs, and 0 leaves flings
     * uncapped.
     */
    protected int _articleGap = 0;
    protected int _pageGap = Pixels.convertDipsToPixels(4);
    protected int _maxFlingVelocity = 0;

    /**
     * _accentColor fills the background of the current page's item, and its padding makes that
     * fill show as a frame; _textColor is applied to the article title.
     */
    protected int _textColor = 0xFFFFFFFF;
    protected int _accentColor = 0xFFFFFFFF;

    public DocumentThumbnailsBrowserView(Context context) {
        super(context);
    }

    public DocumentThumbnailsBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the browser over the document.
     *
     * @param impl      the document side
     * @param reverse   true when the bar is at the top of the glasspane
     * @param direction RTL to show the first page on the right
     */
    public void initialize(@NonNull DocumentThumbnailsBrowserBar.DocumentThumbnailsBrowserImplementation impl, boolean reverse,
                           LayoutDirectionCompat.Directions direction) {
        _impl = impl;

        // The list is cleared first, so calling initialize again does not duplicate rows. For
        // example, articles of 2 and 1 pages give {0,0}, {0,1}, {1,0}.
        _positions.clear();
        for (int article = 0; article < impl.getArticleCount(); article++) {
            for (int page = 0; page < impl.getArticlePageCount(article); page++) {
                _positions.add(new int[]{article, page});
            }
        }

        _content = new LinearLayout(getContext());
        _content.setOrientation(LinearLayout.VERTICAL);
        _content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = Pixels.convertDipsToPixels(8);
        _content.setPadding(0, padding / 2, 0, padding / 2);

        _articleTitle = new TextView(getContext());
        _articleTitle.setSingleLine();
        _articleTitle.setEllipsize(TextUtils.TruncateAt.END);
        _articleTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        _articleTitle.setPadding(padding, 0, padding, padding / 2);

        _thumbnails = new RecyclerView(getContext());
        // A reversed layout for RTL puts row 0, the first page, at the right end.
        _thumbnails.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                direction == LayoutDirectionCompat.Directions.RTL));
        _thumbnails.setHorizontalFadingEdgeEnabled(true);
        _thumbnails.setFadingEdgeLength(Pixels.convertDipsToPixels(16));
        _thumbnails.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Pixels.convertDipsToPixels(THUMBNAIL_HEIGHT_DP)));
        _thumbnails.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first page of an article is set apart by the article gap.
                int position = parent.getChildAdapterPosition(view);
                // Row 0 and NO_POSITION (-1) get no leading gap. With rows {0,0}, {0,1}, {1,0} the
                // left offsets are 0, pageGap, and articleGap + pageGap.
                if (position > 0) {
                    outRect.left = _positions.get(position)[1] == 0 ? _articleGap + _pageGap : _pageGap;
                }
            }
        });
        _thumbnails.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A fling faster than the cap is replaced by one at the cap with the same sign,
                // and returning true stops the default fling. For example, a cap of 2000 and a
                // velocity of -3500 give fling(-2000).
                if (_maxFlingVelocity > 0 && Math.abs(velocityX) > _maxFlingVelocity) {
                    _thumbnails.fling(velocityX > 0 ? _maxFlingVelocity : -_maxFlingVelocity, velocityY);
                    return true;
                }
                return false;
            }
        });
        _adapter = new ThumbnailsAdapter();
        _thumbnails.setAdapter(_adapter);

        // When reversed the bar slides from the top, and the thumbnails come before the title.
        if (reverse) {
            _content.addView(_thumbnails);
            _content.addView(_articleTitle);
        } else {
            _content.addView(_articleTitle);
            _content.addView(_thumbnails);
        }

        setContentView(_content);
        setContentSizeRatio(1f, 1f);
        setSlidingSide(reverse ? Gravity.TOP : Gravity.BOTTOM);
    }

    /**
     * Sets the gaps (in pixels) before the first page of an article and between two pages, and
     * the fastest fling (in dips per tenth of a second).
     */
    public void configure(int articleGap, int pageGap, int maxScroll) {
        _articleGap = articleGap;
        _pageGap = pageGap;
        // Dips per tenth of a second become pixels per second, the unit RecyclerView uses for
        // fling velocity. For example, 100 dips at density 2 give 200 px, times 10 gives 2000.
        _maxFlingVelocity = Pixels.convertDipsToPixels(maxScroll) * 10;
        if (_thumbnails != null) {
            // RecyclerView caches item offsets, so the new gaps show only after the decorations
            // are invalidated.
            _thumbnails.invalidateItemDecorations();
        }
    }

    /**
     * Redraws the thumbnails (their bookmark marks).
     */
    public void invalidateAdapter() {
        if (_adapter != null) {
            // Every row is rebound, which refreshes its bookmark mark, its frame and its accent
            // color.
            _adapter.notifyDataSetChanged();
        }
    }

    public void onBarFadeIn(boolean isStart) {
        if (isStart) {
            // Rebinding at the start of the fade-in shows bookmarks that changed while the bar was
            // hidden.
            invalidateAdapter();
        }
    }

    /**
     * Frames the thumbnail of the page shown and brings it in sight.
     */
    public void scrollToPageInArticle(int article, int page, boolean animated) {
        _currentArticle = article;
        _currentPage = page;
        if (_impl == null) {
            return;
        }
        String title = _impl.getArticleName(article);
        _articleTitle.setText(title);
        // An empty or null title hides the view, so no blank line is left.
        _articleTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);

        int position = indexOf(article, page);
        // Runs even when no row matches, so the previous row's frame is cleared.
        invalidateAdapter();
        // indexOf returns -1 for a pair that is not in _positions; then only the title and the
        // frames change.
        if (position >= 0) {
            if (animated) {
                _thumbnails.smoothScrollToPosition(position);
            } else {
                _thumbnails.scrollToPosition(position);
            }
        }
    }

    /**
     * A linear scan of _positions that returns the first row whose article and page both match.
     */
    private int indexOf(int article, int page) {
        for (int i = 0; i < _positions.size(); i++) {
            if (_positions.get(i)[0] == article && _positions.get(i)[1] == page) {
                return i;
            }
        }
        return -1;
    }

    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        _textColor = theme.getTextPrimaryColor();
        _accentColor = theme.getAccentColor();
        // Before initialize there are no views; the colors are only stored, and bind reads
        // _accentColor later.
        if (_content != null) {
            _content.setBackgroundColor(theme.getUIBackgroundColor());
            _articleTitle.setTextColor(_textColor);
            invalidateAdapter();
        }
    }

    /**
     * Stacks the thumbnail, a page label at bottom center and a bookmark icon at top right in one
     * FrameLayout.
     */
    protected class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        final AESSimpleDraweeView _thumbnail;
        final TextView _pageName;
        final ImageView _bookmark;

        ThumbnailViewHolder(FrameLayout itemView) {
            super(itemView);
            int height = Pixels.convertDipsToPixels(THUMBNAIL_HEIGHT_DP);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
            int border = Pixels.convertDipsToPixels(2);
            // The padding leaves room for the item's background to show around the thumbnail as
            // the frame.
            itemView.setPadding(border, border, border, border);

            _thumbnail = new AESSimpleDraweeView(getContext());
            _thumbnail.setAspectRatio(0.75f);
            _thumbnail.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            itemView.addView(_thumbnail);

            _pageName = new TextView(getContext());
            _pageName.setBackgroundColor(0x80000000);
            _pageName.setTextColor(0xFFFFFFFF);
            _pageName.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            itemView.addView(_pageName);

            _bookmark = new ImageView(getContext());
            int bookmarkSize = Pixels.convertDipsToPixels(24);
            _bookmark.setLayoutParams(new FrameLayout.LayoutParams(bookmarkSize, bookmarkSize, Gravity.TOP | Gravity.RIGHT));
            itemView.addView(_bookmark);
        }

        void bind(final int article, final int page) {
            String thumbPath = _impl.getPageThumbPath(article, page);
            // An empty path clears the image, so a recycled item does not keep the previous page's
            // thumbnail.
            if (!TextUtils.isEmpty(thumbPath)) {
                _thumbnail.setImageURI(Uri.fromFile(new File(thumbPath)));
            } else {
                _thumbnail.setImageURI((Uri) null);
            }

            Page pageModel = _impl.getPage(article, page);
            String name = pageModel != null ? pageModel.getName() : null;
            // With no model or an empty name, the label is the 1-based page number; page 0 shows
            // "1".
            _pageName.setText(TextUtils.isEmpty(name) ? String.valueOf(page + 1) : name);

            if (_impl.isBookmarked(article, page, -1)) {
                File icon = _impl.getBookmarkIcon();
                // A bookmark icon file is used only when it exists; otherwise the built-in
                // drawable is shown.
                if (icon != null && icon.exists()) {
                    _bookmark.setImageURI(Uri.fromFile(icon));
                } else {
                    _bookmark.setImageResource(R.drawable.afdpreader_bookmark_on);
                }
                _bookmark.setVisibility(VISIBLE);
            } else {
                _bookmark.setVisibility(GONE);
            }

            // A new drawable is made on each bind, so a later theme's accent applies to the rows
            // that are rebound.
            if (article == _currentArticle && page == _currentPage) {
                GradientDrawable frame = new GradientDrawable();
                frame.setColor(_accentColor);
                itemView.setBackgroundDrawable(frame);
            } else {
                itemView.setBackgroundDrawable(null);
            }

            // The listener captures this bind's article and page, so a recycled item always goes
            // to the page it shows now.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_impl.isEnable()) {
                        _impl.goToPageInArticle(article, page);
                    }
                }
            });
        }
    }

    /**
     * Its rows are the _positions entries, so a change to that list needs notifyDataSetChanged.
     */
    protected class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {
        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(new FrameLayout(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
            int[] articlePage = _positions.get(position);
            holder.bind(articlePage[0], articlePage[1]);
        }

        @Override
        public int getItemCount() {
            return _positions.size();
        }
    }
}
