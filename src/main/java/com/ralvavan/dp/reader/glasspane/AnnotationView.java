/*
 * Builds a sliding side panel with two tabs, bookmarks and annotations, from one inflated layout
 * whose two pages already exist in it and are handed to a ViewPager by id. User actions in the
 * panel go to the AnnotationBar implementation held in _impl: the quick-action switch, bookmark
 * taps, search text and pull-to-refresh synchronization. The refresh layouts of both tabs,
 * including the ones shown when a list is empty, share a single background task field, so only one
 * synchronization runs at a time across the whole panel. setColors and setAnnotationImpl work on
 * widgets that the constructors create through buildUI.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationListView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

/**
 * A view to display annotations and bookmarks.
 */
public class AnnotationView extends SlidingView {

    /**
     * Turns the quick-action buttons on and off through _impl; setAnnotationImpl sets its checked
     * state from the implementation.
     */
    protected Switch _activateQuickActionButton;
    protected SlidingTabLayout _slidingTabLayout;
    protected GridView _bookmarksListView;
    protected AnnotationListView _annotationListView;
    protected EditText _searchEditText;
    /**
     * Receives every user action from this panel; it stays null after the one-argument constructor
     * until setAnnotationImpl is called.
     */
    protected AnnotationBar.AnnotationBarImplementation _impl;

    /**
     * Pending synchronization, shared by the bookmark and annotation refreshers; it is non-null
     * from execute until onPostExecute clears it, so a pull on either tab during that time is
     * dropped.
     */
    protected AsyncTask<Object, Object, Object> _taskRefreshing;

    /**
     * Each list and its empty view sit in their own SwipeRefreshLayout, so a pull works whether or
     * not the list has items; setColors gives all four the same colors.
     */
    protected SwipeRefreshLayout _swipeRefreshLayoutBookmarks;
    protected SwipeRefreshLayout _swipeRefreshLayoutAnnotations;
    protected SwipeRefreshLayout _emptySwipeRefreshLayoutAnnotations;
    protected SwipeRefreshLayout _emptySwipeRefreshLayoutBookmarks;

    /**
     * ctor.
     * @param context application's context
     */
    public AnnotationView(final Context context) {
        super(context);
        buildUI(context);
    }

    /**
     * ctor.
     * @param context application's context
     * @param impl the annotation bar implementation
     */
    public AnnotationView(final Context context, final AnnotationBar.AnnotationBarImplementation impl) {
        super(context);
        _impl = impl;
        buildUI(context);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Set up this view.
     * @param context application's context
     */
    protected void buildUI(final Context context) {
        // The content view must be inflated and set before the init calls, because each of them
        // looks up its widgets in _contentView; inflating with this as parent but without
        // attaching gives the root layout params, and setContentView does the attaching.
        final LayoutInflater inflater = LayoutInflater.from(context);
        _contentView = inflater.inflate(R.layout.afdpreader_layout_list_annotations_bookmarks, this, false);
        setContentView(_contentView);
        setSlidingSide(5);
        initSlidingTabLayout();
        initQuickActionButton();
        initAnnotationView();
        initBookmarkView();
    }

    /**
     * Connects the prebuilt bookmarks and notes pages to a ViewPager and gives that pager to the
     * tab strip, which takes its tabs from the adapter.
     */
    private void initSlidingTabLayout() {
        _slidingTabLayout = (SlidingTabLayout) _contentView.findViewById(R.id.sliding_tabs);
        final ViewPager viewPager = (ViewPager) _contentView.findViewById(R.id.viewpager);

        // Add a new pagerAdapter.
        viewPager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // Fixed at two pages: position 0 is bookmarks and 1 is annotations, and the title
                // and page lookups below use the same order.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(final int position) {
                // A position other than 0 or 1 yields a null title.
                String title = null;
                switch (position) {
                    case 0:
                        title = getResources().getString(R.string.bookmarks);
                        break;
                    case 1:
                        title = getResources().getString(R.string.annotations);
                        break;
                }
                return title;
            }

            @Override
            public Object instantiateItem(final ViewGroup collection, final int position) {
                // No page is created here: the page already in this view's layout is found by id
                // and returned as the page key, and isViewFromObject then matches it by identity.
                int resId = 0;
                switch (position) {
                    case 0:
                        resId = R.id.bookmarksTab;
                        break;
                    case 1:
                        resId = R.id.notesTab;
                        break;
                }
                return findViewById(resId);
            }

            @Override
            public boolean isViewFromObject(final View view, final Object object) {
                return object instanceof View && view == object;
            }
        });
        // Called after the adapter is set, because the tab strip builds its tabs from the
        // adapter's count and titles.
        _slidingTabLayout.setViewPager(viewPager);
    }

    private void initQuickActionButton() {
        _activateQuickActionButton = (Switch) _contentView.findViewById(R.id.button_display_quick_action_button);
        _activateQuickActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Fires on user taps and also when setAnnotationImpl calls setChecked, so _impl
                // has to be assigned by then.
                _impl.displayQuickActionButtons(isChecked);
            }
        });
    }

    /**
     * Sets up the bookmarks grid: the shared refresh handling, an entrance animation for its
     * items, item taps and the search box.
     */
    private void initBookmarkView() {
        _bookmarksListView = (GridView) _contentView.findViewById(R.id.list_bookmarks);
        _swipeRefreshLayoutBookmarks = (SwipeRefreshLayout) _contentView.findViewById(R.id.swipe_container_bookmark);
        _emptySwipeRefreshLayoutBookmarks = (SwipeRefreshLayout) _contentView.findViewById(R.id.empty_bookmarks_layout);

        // One listener serves both the grid's refresh layout and the empty view's, so a pull on
        // either starts the same synchronization.
        SwipeRefreshLayout.OnRefreshListener bookmarkRefresher = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Only one synchronization at a time: while a task is pending, a new pull is
                // dropped and this layout's spinner is stopped at once.
                if (_taskRefreshing == null) {
                    _taskRefreshing = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(final Object... params) {
                            try {
                                // Runs off the UI thread; any exception is printed and swallowed,
                                // so onPostExecute still runs, stops the spinners and frees
                                // _taskRefreshing.
                                _impl.synchronize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Object o) {
                            super.onPostExecute(o);
                            // onPostExecute runs on the UI thread, like onRefresh, so clearing the
                            // field here cannot race with the null check; both layouts are stopped
                            // because the pull may have come from either one.
                            _swipeRefreshLayoutBookmarks.setRefreshing(false);
                            _emptySwipeRefreshLayoutBookmarks.setRefreshing(false);
                            _taskRefreshing = null;
                        }
                    };
                    _taskRefreshing.execute();
                } else {
                    _swipeRefreshLayoutBookmarks.setRefreshing(false);
                    _emptySwipeRefreshLayoutBookmarks.setRefreshing(false);
                }
            }
        };
        _swipeRefreshLayoutBookmarks.setOnRefreshListener(bookmarkRefresher);
        _emptySwipeRefreshLayoutBookmarks.setOnRefreshListener(bookmarkRefresher);

        // Item entrance: a 50 ms fade-in together with a 100 ms slide from one item height above
        // the item's slot (Y from -1.0 to 0.0 of its own height); true makes both children share
        // the set's interpolator.
        final AnimationSet set = new AnimationSet(true);

        final Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        final Animation translateAnimation =
            new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(100);
        set.addAnimation(translateAnimation);
        // With a delay of 0.5, each item starts half the set's duration after the one before; the
        // set lasts as long as its longest child, 100 ms, so item 0 starts at 0 ms, item 1 at 50
        // ms and item 3 at 150 ms.
        final LayoutAnimationController controller = new LayoutAnimationController(set, 0.50f);
        _bookmarksListView.setLayoutAnimation(controller);

        _bookmarksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Adapter items are cast to AnnotationItem; an entry without an annotation is
                // ignored and never reaches _impl.
                IAnnotation result = ((AnnotationItem) parent.getAdapter().getItem(position)).getAnnotation();
                if (result != null) {
                    _impl.process(result);
                }
            }
        });

        // The search box is set up here with the bookmarks, but its queries go to _impl.search
        // whichever tab is showing.
        _searchEditText = (EditText) _contentView.findViewById(R.id.search);
        _searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        // Listen to the text changes to perform the search.
        _searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Called on every edit with the full current text, so each keystroke, including
                // clearing the box to an empty string, starts a new search.
                _impl.search(s.toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        // When the grid's adapter is empty, the grid hides and this refresh layout shows instead,
        // which is why it gets its own refresh listener above.
        _bookmarksListView.setEmptyView(_emptySwipeRefreshLayoutBookmarks);
    }

    /**
     * Mirrors the bookmark setup for the annotation list, without animation, item taps or search.
     */
    private void initAnnotationView() {
        _annotationListView = (AnnotationListView) _contentView.findViewById(R.id.list_notes_annotations);
        _swipeRefreshLayoutAnnotations = (SwipeRefreshLayout) _contentView.findViewById(R.id.swipe_container_annotations);
        _emptySwipeRefreshLayoutAnnotations = (SwipeRefreshLayout) _contentView.findViewById(R.id.empty_annotations_layout);
        _annotationListView.setEmptyView(_emptySwipeRefreshLayoutAnnotations);
        SwipeRefreshLayout.OnRefreshListener annotationsRefresher = new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (_taskRefreshing == null) {
                    _taskRefreshing = new AsyncTask<Object, Object, Object>() {

                        @Override
                        protected Object doInBackground(final Object... params) {
                            try {
                                _impl.synchronize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(final Object o) {
                            super.onPostExecute(o);
                            _swipeRefreshLayoutAnnotations.setRefreshing(false);
                            _emptySwipeRefreshLayoutAnnotations.setRefreshing(false);
                            // Only the annotation refresher makes its list reload after
                            // synchronizing; the bookmark refresher only stops the spinners.
                            _annotationListView.forceUpdate();
                            _taskRefreshing = null;
                        }
                    };
                    _taskRefreshing.execute();
                } else {
                    _swipeRefreshLayoutAnnotations.setRefreshing(false);
                    _emptySwipeRefreshLayoutAnnotations.setRefreshing(false);
                }
            }
        };

        _swipeRefreshLayoutAnnotations.setOnRefreshListener(annotationsRefresher);
        _emptySwipeRefreshLayoutAnnotations.setOnRefreshListener(annotationsRefresher);
    }

    /**
     * Set the annotation implementation of this view.
     * @param impl the annotation implementation of this view
     */
    public void setAnnotationImpl(final AnnotationBar.AnnotationBarImpl impl) {
        // The new implementation is stored before setChecked because setChecked calls the switch
        // listener when the value changes, and that listener calls _impl; the switch then shows
        // the implementation's current quick-action setting.
        _impl = impl;
        _activateQuickActionButton.setChecked(_impl.isQuickActionButtonsActivated());
    }

    /**
     * Set the colors of this view
     * @param content color of the refresh indicators
     * @param accent accent color (refresh indicator background, highlights, tab indicator)
     * @param tintColor color of tinted views (mainly text)
     */
    public void setColors(@ColorInt final int content,
                          @ColorInt final int accent,
                          @ColorInt final int tintColor) {
        // content colors the spinning arrow and accent colors its circular background, on all four
        // refresh layouts.
        _swipeRefreshLayoutBookmarks.setColorSchemeColors(content);
        _swipeRefreshLayoutBookmarks.setProgressBackgroundColorSchemeColor(accent);
        _swipeRefreshLayoutAnnotations.setColorSchemeColors(content);
        _swipeRefreshLayoutAnnotations.setProgressBackgroundColorSchemeColor(accent);
        _emptySwipeRefreshLayoutAnnotations.setColorSchemeColors(content);
        _emptySwipeRefreshLayoutAnnotations.setProgressBackgroundColorSchemeColor(accent);
        _emptySwipeRefreshLayoutBookmarks.setColorSchemeColors(content);
        _emptySwipeRefreshLayoutBookmarks.setProgressBackgroundColorSchemeColor(accent);

        final int colorDisabled;
        // A fully opaque tint (alpha 255) is given alpha byte 0x90 for the hint and unselected
        // states; a tint that already has some transparency is used as it is.
        if (Color.alpha(tintColor) == 255) {
           colorDisabled = AQColorUtils.setColorAlpha(tintColor,(byte) 0x90);
        } else {
            colorDisabled = tintColor;
        }

        _searchEditText.setTextColor(tintColor);
        _searchEditText.setHintTextColor(colorDisabled);
        _searchEditText.setHighlightColor(accent);

        // ColorStateList uses the color of the first row whose state spec matches the view's
        // current state, so the row order decides the result; colors pairs with states by index.
        final int [][] states = {
            new int[] { -android.R.attr.state_checked},
            new int[] { android.R.attr.state_checked},
            new int[] {-android.R.attr.state_focused},
            new int[]{android.R.attr.state_focused},
        };

        final int [] colors = new int[] {
            colorDisabled,
            accent,
            colorDisabled,
            accent,
        };

        // The background is wrapped with DrawableCompat so the tint list also applies on older
        // platform versions, and the wrapped drawable is then set back on the view.
        Drawable wrappedDrawable = DrawableCompat.wrap(_searchEditText.getBackground());
        DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
        AQViewUtils.setBackgroundDrawable(_searchEditText, wrappedDrawable);
        _activateQuickActionButton.setTextColor(tintColor);

        // Every tab's indicator uses accent; the divider and the bottom border use the tint at
        // alpha 32 and 38 out of 255, about 13% and 15% opacity.
        _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(final int position) {
                return accent;
            }

            @Override
            public int getDividerColor(final int position) {
                return ColorUtils.setAlphaComponent(tintColor, 32);
            }

            @Override
            public int getTextColor() {
                return tintColor;
            }

            @Override
            public int getBottomBorderColor() {
                return ColorUtils.setAlphaComponent(tintColor, 38);
            }
        });

        // Switch has getThumbDrawable and getTrackDrawable from API 16 onward, hence the check for
        // versions above ICE_CREAM_SANDWICH_MR1 (API 15); older devices keep the default switch
        // colors.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            wrappedDrawable = DrawableCompat.wrap(_activateQuickActionButton.getThumbDrawable());
            DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
            _activateQuickActionButton.setThumbDrawable(wrappedDrawable);

            wrappedDrawable = DrawableCompat.wrap(_activateQuickActionButton.getTrackDrawable());
            DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
            _activateQuickActionButton.setTrackDrawable(wrappedDrawable);
        }
    }

    /**
     * Get the annotation implementation of this view.
     * @return the annotation implementation of this view
     */
    public AnnotationBar.AnnotationBarImplementation getAnnotationBarImplementation() {
        // May return null after the one-argument constructor if no implementation has been set.
        return _impl;
    }
}
