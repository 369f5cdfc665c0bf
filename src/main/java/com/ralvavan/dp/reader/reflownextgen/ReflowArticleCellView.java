/*
 * Binds one article to a cell showing its thumbnail, title and author, coloured by the article's
 * theme. onFinishInflate looks up the child views and installs touch and click listeners, so
 * updateView only works on an inflated cell. A tap is reported to the article's listener as a
 * screen coordinate, built from the touch-down position recorded by the touch listener plus the
 * view's screen location.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.facebook.drawee.view.SimpleDraweeView;

public class ReflowArticleCellView extends RelativeLayout {
    // Members
    private SimpleDraweeView _articleImage;

    private TextView _articleName;
    private TextView _authorName;

    private ReflowArticleDTO _article;
    /**
     * Touch-down position relative to this view, kept until the click fires.
     */
    private int _clickX, _clickY;

    // Constructors
    public ReflowArticleCellView(Context context) {
        super(context);
    }

    public ReflowArticleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReflowArticleCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Public Methods
    public void updateView(ReflowArticleDTO article) {
        _article = article;

        if (article != null) {
            // The thumbnail is set only when the file exists, so a missing file clears the image.
            if (article.getTableOfContentItem().getThumbnail() != null && article.getTableOfContentItem().getThumbnail().exists()) {
                _articleImage.setImageURI(Uri.fromFile(article.getTableOfContentItem().getThumbnail()));
            } else {
                _articleImage.setImageURI((Uri) null);
            }

            // A null title leaves whatever text the reused view already showed.
            if (article.getTableOfContentItem().getTitle() != null) {
                _articleName.setText(article.getTableOfContentItem().getTitle());
            }

            // An empty or null author clears the line rather than formatting an empty name.
            if (!TextUtils.isEmpty(article.getTableOfContentItem().getAuthor())) {
                _authorName
                        .setText(getResources().getString(R.string.afdpreaderengine_article_author, article.getTableOfContentItem().getAuthor()));
            } else {
                _authorName.setText("");
            }

            // Without a theme the title keeps its current colour.
            if (_article.getTheme() != null) {
                _articleName.setTextColor(_article.getTheme().getTextPrimaryColor());
            }
        }
    }

    // Protected Methods
    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor, where the child views and listeners are not set up.
        if (!isInEditMode()) {
            _articleImage = (SimpleDraweeView) findViewById(R.id.article_img);
            _articleName = (TextView) findViewById(R.id.article_name);
            _authorName = (TextView) findViewById(R.id.author_name);

            setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        _clickX = (int) event.getX();
                        _clickY = (int) event.getY();
                    }
                    // Returning false leaves the event unconsumed, so the click listener still
                    // fires.
                    return false;
                }
            });

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_article != null && _article.getListener() != null) {
                        // Compute the click offset from the screen
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);

                        // View-relative touch plus the view's screen position, e.g. view at
                        // (40,200) and touch at (15,30) gives (55,230).
                        Point p = new Point(location[0] + _clickX, location[1] + _clickY);

                        _article.getListener().onArticleClicked(_article, p);
                    }
                }
            });
        }
    }
}
