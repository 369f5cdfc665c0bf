/*
 * Builds a glasspane help panel that lists gesture hints, one table row per gesture, with a tinted
 * icon beside a centered label. initView creates the view tree once: a sliding panel holding a
 * scroll view that wraps a table, and later calls reuse it. Row colors are read from the reader
 * theme when the rows are built, so onApplyTheme rebuilds every row and repaints the panel
 * background. setFeatureState and getBarState depend on initView having run first, because _view
 * stays null until then.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.util.List;

public class HelpBar extends Glasspane.GlasspaneBar
{
    /**
     * Sliding panel returned by initView and getView; null until initView first runs.
     */
    SlidingView _view;
    /**
     * Table holding the gesture rows; addItems clears and refills it.
     */
    ViewGroup _container;

    public HelpBar(@NonNull Glasspane parent)
    {
        super(parent, 100, 0);
    }

    /**
     * Builds one table row; the icon's weight of 0 keeps it at its own width while the label's
     * weight of 1 takes the rest of the row.
     */
    private View createItemView(@NonNull Context ctx, final @DrawableRes int drawable, final @StringRes int string)
    {
        // A final copy lets the initializers of the nested anonymous views reach the context.
        final Context finalContext = ctx;
        return new TableRow(ctx)
        {
            {
                addView(new ImageView(finalContext)
                {
                    {
                        setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f));
                        // The icon is tinted with the theme's primary text color so it matches the
                        // label next to it.
                        setColorFilter(getGlasspane().getReaderTheme().getTextPrimaryColor());
                        setImageResource(drawable);
                    }
                });
                addView(new TextView(finalContext)
                {
                    {
                        setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        setTextColor(getGlasspane().getReaderTheme().getTextPrimaryColor());
                        setGravity(Gravity.CENTER);
                        setText(string);
                    }
                });
            }
        };
    }

    @Override
    @NonNull public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull ReaderView readerView)
    {
        // The panel is built only on the first call; later calls return the same panel and ignore
        // their arguments.
        if(_view == null)
        {
            _view = new SlidingView(context)
            {
                {
                    // Marked CONTENT so GlasspaneLayout gives it the space left between the top
                    // and bottom bars.
                    setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
                    setSlidingSide(5);
                    setContentView(new ScrollView(getContext())
                    {
                        {
                            // Resolves to the enclosing SlidingView, since ScrollView has no such
                            // method; the glasspane supplies the minimum panel width.
                            setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
                            // Fill-viewport lets the table stretch to the full height when the
                            // rows are shorter than the visible area.
                            setFillViewport(true);
                            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            addView(_container = new TableLayout(getContext())
                            {
                                {
                                    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                }
                            });
                            // Runs after _container is assigned in the call above, because
                            // addItems writes into it.
                            addItems();
                        }
                    });
                }
            };
        }
        return _view;
    }

    private void addItems()
    {
        // Clearing first keeps repeated calls, such as one per theme change, from stacking
        // duplicate rows.
        _container.removeAllViews();
        Context ctx = _container.getContext();
        _container.addView(createItemView(ctx, R.drawable.af_gesture_click, R.string.afdpreader_glasspane_help_click));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_scrollv, R.string.afdpreader_glasspane_help_scrollv));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_pinch, R.string.afdpreader_glasspane_help_pinch));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_dclick, R.string.afdpreader_glasspane_help_dclick));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_drag, R.string.afdpreader_glasspane_help_drag));
    }

    @Override
    @NonNull public View getView()
    {
        return _view;
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data)
    {
        super.setFeatureState(visible, withAnimation, data);
        // _view must already exist, so initView has to run before this is called.
        _view.setState(visible, withAnimation);
    }

    @Override
    public boolean getBarState()
    {
        // isShown is true only when the panel and every ancestor are visible, so a hidden
        // glasspane reports false even while the panel itself is open.
        return _view.isShown();
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        // Rows are rebuilt because their icon and text colors were fixed from the theme when they
        // were created.
        addItems();
        _view.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getUIBackgroundColor());
    }
}
