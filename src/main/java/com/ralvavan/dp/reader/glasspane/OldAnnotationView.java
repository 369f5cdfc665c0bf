/*
 * Builds a sliding side panel with two tabs, a bookmarks grid and an annotations list, plus a
 * search field and a switch for quick action buttons. Every user action is handed to _impl: search
 * text, the switch state, a pull-to-refresh synchronization run on an AsyncTask, and taps on list
 * items. The two pull-to-refresh paths share _taskRefreshing, so only one synchronization runs at
 * a time. buildUI runs in each constructor and must finish before setColors or setAnnotationImpl,
 * which use the views it looks up. The listeners call _impl without a null check, so with the
 * one-argument constructor setAnnotationImpl must be called before the user interacts.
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
import android.widget.ListView;
import android.widget.Switch;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

@Deprecated
public class OldAnnotationView extends SlidingView {

    /**
     * Receives search text, switch changes, synchronize calls and tapped annotations. The
     * one-argument constructor leaves it null until setAnnotationImpl assigns it.
     */
    protected OldAnnotationBar.AnnotationBarImplementation _impl;

    protected EditText _searchEditText;
    protected ListView _listView;
    protected GridView _bookmarksListView;
    protected SlidingTabLayout _slidingTabLayout;

    protected SwipeRefreshLayout _swipeRefreshLayoutAnnotations;
    protected SwipeRefreshLayout _swipeRefreshLayoutBookmarks;

    /**
     * Shown by each list as its empty view. Each is given the same refresher as its tab's list, so
     * a pull to refresh still works while a tab has no items.
     */
    protected SwipeRefreshLayout _emptySwipeRefreshLayoutAnnotations;
    protected SwipeRefreshLayout _emptySwipeRefreshLayoutBookmarks;

    protected Switch _activateQuickActionButton;

    /**
     * Non-null only while a synchronization task is running. It is set and cleared on the UI
     * thread, in onRefresh and onPostExecute.
     */
    protected AsyncTask<Object, Object, Object> _taskRefreshing;

    /**
     * Leaves _impl null; the switch, search and refresh listeners dereference it, so
     * setAnnotationImpl has to follow.
     */
    public OldAnnotationView(Context context) {
        super(context);
        buildUI(context);
    }

    public OldAnnotationView(Context context, OldAnnotationBar.AnnotationBarImplementation impl) {
        super(context);
        _impl = impl;
        buildUI(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The layout is inflated without attaching to this view and then passed to setContentView. All
     * view fields are assigned here, so later calls to setColors or setAnnotationImpl depend on
     * this having run.
     */
    protected void buildUI(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        _contentView = inflater.inflate(R.layout.afdpreader_old_layout_list_annotations_bookmarks, this, false);
        setContentView(_contentView);
        setSlidingSide(5);

        _slidingTabLayout = (SlidingTabLayout) _contentView.findViewById(R.id.sliding_tabs);

        ViewPager viewPager = (ViewPager) _contentView.findViewById(R.id.viewpager);

        // Creates no pages. instantiateItem returns the two tab views already present in the
        // inflated layout, found by id.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Position 0 is bookmarks and 1 is annotations, the same order as instantiateItem.
                // Any other position gets a null title.
                String pageTitle = null;

                switch (position) {
                    case 0:
                        pageTitle = getResources().getString(R.string.bookmarks);
                        break;
                    case 1:
                        pageTitle = getResources().getString(R.string.annotations);
                        break;
                }

                return pageTitle;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int resourceId = 0;
                switch (position) {
                    case 0:
                        resourceId = R.id.bookmarksTab;
                        break;
                    case 1:
                        resourceId = R.id.notesTab;
                        break;
                }

                return findViewById(resourceId);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the page view itself, so matching is
                // by identity.
                return object instanceof View && view == object;
            }
        };

        viewPager.setAdapter(adapter);
        _slidingTabLayout.setViewPager(viewPager);

        _activateQuickActionButton = (Switch) _contentView.findViewById(R.id.button_display_quick_action_button);
        // Forwards every state change. This also fires when setAnnotationImpl calls setChecked
        // with a value that differs from the current one.
        _activateQuickActionButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _impl.displayQuickActionButtons(isChecked);
            }
        });

        // look for the bookmark grid and the annotation list in the Layout
        _bookmarksListView = (GridView) _contentView.findViewById(R.id.list_bookmarks);
        _listView = (ListView) _contentView.findViewById(R.id.list_notes_annotations);

        // Used by both the bookmarks grid's refresh layout and its empty view, so either spinner
        // can start the task.
        SwipeRefreshLayout.OnRefreshListener bookmarkRefresher = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both refreshers share _taskRefreshing, so only one synchronization runs at a
                // time. A pull on either tab while one is running is ignored, and that tab's
                // spinner is stopped at once.
                if (_taskRefreshing == null) {
                    _taskRefreshing = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            try {
                                _impl.synchronize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            // Runs on the UI thread. It stops both bookmark spinners because
                            // either one may have started the pull. Resetting _taskRefreshing lets
                            // the next pull start a new task.
                            super.onPostExecute(result);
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

        // Mirrors the bookmark refresher but stops only the annotations spinners. A task started
        // from one tab never stops the other tab's spinners; a pull on the other tab is only
        // stopped at once by its else branch.
        SwipeRefreshLayout.OnRefreshListener annotationsRefresher = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (_taskRefreshing == null) {
                    _taskRefreshing = new AsyncTask<Object, Object, Object>() {
                        @Override
                        protected Object doInBackground(Object... params) {
                            try {
                                _impl.synchronize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            super.onPostExecute(result);
                            _swipeRefreshLayoutAnnotations.setRefreshing(false);
                            _emptySwipeRefreshLayoutAnnotations.setRefreshing(false);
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

        // These fields are read only when a refresh fires, so finding them after the listeners are
        // built is fine as long as it happens before setOnRefreshListener.
        _swipeRefreshLayoutBookmarks = (SwipeRefreshLayout) _contentView.findViewById(R.id.swipe_container_bookmark);
        _swipeRefreshLayoutAnnotations = (SwipeRefreshLayout) _contentView.findViewById(R.id.swipe_container_annotations);

        _emptySwipeRefreshLayoutAnnotations = (SwipeRefreshLayout) _contentView.findViewById(R.id.empty_annotations_layout);
        _emptySwipeRefreshLayoutBookmarks = (SwipeRefreshLayout) _contentView.findViewById(R.id.empty_bookmarks_layout);

        _swipeRefreshLayoutAnnotations.setOnRefreshListener(annotationsRefresher);
        _emptySwipeRefreshLayoutAnnotations.setOnRefreshListener(annotationsRefresher);

        _swipeRefreshLayoutBookmarks.setOnRefreshListener(bookmarkRefresher);
        _emptySwipeRefreshLayoutBookmarks.setOnRefreshListener(bookmarkRefresher);

        // The true argument makes the fade and the slide share one interpolator.
        AnimationSet set = new AnimationSet(true);

        // Layout Animation
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        // Each child slides in from one of its own heights above its final spot, while fading in
        // over a shorter 50 ms.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        // With a delay of 0.5, each child starts half the animation's duration after the previous
        // one. Only the bookmarks grid gets this animation.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        _bookmarksListView.setLayoutAnimation(controller);

        _searchEditText = (EditText) _contentView.findViewById(R.id.search);
        _searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);

        _searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every edit with the full current text, including an empty string when
                // the field is cleared.
                _impl.search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Because the empty views are refresh layouts, an empty tab can still be pulled to
        // synchronize.
        _bookmarksListView.setEmptyView(_emptySwipeRefreshLayoutBookmarks);
        _listView.setEmptyView(_emptySwipeRefreshLayoutAnnotations);

        // Two separate instances that share one behavior. Either list's adapter must return
        // AnnotationItem objects.
        _listView.setOnItemClickListener(new OnItemClickListenerImplementation());
        _bookmarksListView.setOnItemClickListener(new OnItemClickListenerImplementation());

    }

    /**
     * The switch is synced to the new implementation's state. If that changes the checked value,
     * the switch's listener calls displayQuickActionButtons back on this same _impl.
     */
    public void setAnnotationImpl(OldAnnotationBar.AnnotationBarImpl searchBar) {
        _impl = searchBar;

        _activateQuickActionButton.setChecked(_impl.isQuickActionButtonsActivated());
    }

    /**
     * The accent color drives the spinner arcs, highlights and checked or focused tints. The text
     * color is used for text and spinner backgrounds, and its faded forms for hints and dividers.
     */
    public void setColors(@ColorInt int contentTextColor, @ColorInt int accentColor) {
        _swipeRefreshLayoutBookmarks.setColorSchemeColors(accentColor);
        _swipeRefreshLayoutBookmarks.setProgressBackgroundColorSchemeColor(contentTextColor);

        _swipeRefreshLayoutAnnotations.setColorSchemeColors(accentColor);
        _swipeRefreshLayoutAnnotations.setProgressBackgroundColorSchemeColor(contentTextColor);

        _emptySwipeRefreshLayoutAnnotations.setColorSchemeColors(accentColor);
        _emptySwipeRefreshLayoutAnnotations.setProgressBackgroundColorSchemeColor(contentTextColor);

        _emptySwipeRefreshLayoutBookmarks.setColorSchemeColors(accentColor);
        _emptySwipeRefreshLayoutBookmarks.setProgressBackgroundColorSchemeColor(contentTextColor);

        @ColorInt int hintColor = contentTextColor;
        // Only a fully opaque text color is faded for the hint. For example, a text color with
        // alpha 0x80 is used as the hint color unchanged.
        if (Color.alpha(contentTextColor) == 255) {
            hintColor = AQColorUtils.setColorAlpha(contentTextColor, (byte) 0x90);
        }

        _searchEditText.setTextColor(contentTextColor);
        _searchEditText.setHintTextColor(hintColor);
        _searchEditText.setHighlightColor(accentColor);

        // ColorStateList picks the first entry whose state set matches, so the order of these
        // entries decides which color applies.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused},
        };

        // Parallel to states by index: index 0 goes with unchecked, 1 with checked, 2 with
        // unfocused, and 3 with focused.
        final int[] colors = new int[]{
                hintColor,
                accentColor,
                hintColor,
                accentColor
        };

        // Tint the background through DrawableCompat
        Drawable originalDrawable = _searchEditText.getBackground();
        // The wrapped drawable is set back as the background because wrap may return a different
        // object, and only the wrapped one carries the tint.
        Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
        DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
        AQViewUtils.setBackgroundDrawable(_searchEditText, wrappedDrawable);

        _activateQuickActionButton.setTextColor(contentTextColor);

        _slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return accentColor;
            }

            @Override
            public int getDividerColor(int position) {
                // Alpha 32 of 255 gives the divider about 12.5% opacity of the text color.
                return ColorUtils.setAlphaComponent(contentTextColor, 32);
            }

            @Override
            public int getTextColor() {
                return contentTextColor;
            }

            @Override
            public int getBottomBorderColor() {
                // Alpha 38 of 255 gives the bottom border about 15% opacity, slightly stronger
                // than the divider.
                return ColorUtils.setAlphaComponent(contentTextColor, 38);
            }
        });

        // getThumbDrawable and getTrackDrawable exist on Switch only from API 16, the first level
        // above ICE_CREAM_SANDWICH_MR1. On older devices the switch keeps its default colors.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            originalDrawable = _activateQuickActionButton.getThumbDrawable();
            wrappedDrawable = DrawableCompat.wrap(originalDrawable);
            DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
            // The thumb and the track each get the same checked and focused tint list as the
            // search field.
            _activateQuickActionButton.setThumbDrawable(wrappedDrawable);

            originalDrawable = _activateQuickActionButton.getTrackDrawable();
            wrappedDrawable = DrawableCompat.wrap(originalDrawable);
            DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(states, colors));
            _activateQuickActionButton.setTrackDrawable(wrappedDrawable);

        }
    }

    /**
     * Casts the tapped item to AnnotationItem and passes its annotation to _impl.process. Items
     * without an annotation are ignored.
     */
    private final class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            AnnotationItem annotationItem = ((AnnotationItem) adapterView.getAdapter().getItem(position));
            IAnnotation annotation = annotationItem.getAnnotation();
            if (annotation != null) {
                _impl.process(annotation);
            }
        }
    }
}
