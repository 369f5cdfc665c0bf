/*
 * Sliding panel whose content is an animated tree list of table-of-contents entries. Tapping an
 * entry with no children passes its location to the TocBarImplementation, while tapping an entry
 * with children does not navigate. Each TocEntryView row shows an expand handle, an optional
 * preview image, a title and an optional subtitle. The row colors itself from the list adapter's
 * expanded state for its position.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.framework.utils.widgets.treelist.AnimatedTreeListView;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeListView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Holds the list and the colors that its inner TocEntryView rows read.
 */
public class TocView extends SlidingView {

    protected TocBar.TocBarImplementation _impl;

    //entry colors; the active ones are derived by scaling luminosity
    protected int _itemTextColor = 0xFFCCCCCC;
    /**
     * Derived with scaleLuminosity and factor 0.8; field initializers run in declaration order, so
     * _itemTextColor is already set here, and the same holds for _activeBackground below.
     */
    protected int _activeTextColor = AQColorUtils.scaleLuminosity(_itemTextColor, .8f);
    /**
     * ARGB black with alpha 0x80, so half transparent.
     */
    protected int _itemBackground = 0x80000000;
    protected int _activeBackground = AQColorUtils.scaleLuminosity(_itemBackground, .8f);

    /**
     * Assigned in buildUI; rows read its adapter to learn whether their entry is expanded.
     */
    protected TreeListView _listView;

    public TocView(Context ctx, TocBar.TocBarImplementation impl) {
        super(ctx);
        _impl = impl;

        buildUI();
    }

    private void buildUI() {
        // The double brace makes an anonymous subclass whose initializer configures the list; the
        // click listener reads _listView only at click time, after the assignment has finished.
        setContentView(_listView = new AnimatedTreeListView(getContext()) {{
            // 15 dp left inset, no dividers, a 16 dp vertical fading edge and a transparent
            // selector.
            setPadding(Pixels.convertDipsToPixels(15), 0, 0, 0);
            setDividerHeight(0);
            setFadingEdgeLength(Pixels.convertDipsToPixels(16));
            setVerticalFadingEdgeEnabled(true);
            setSelector(android.R.color.transparent);

            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast assumes that every item the list adapter returns is a TocContent.
                    TocContent desc = (TocContent) _listView.getAdapter().getItem(position);

                    // Only leaf entries navigate; entries with children do not trigger navigation
                    // here.
                    if (desc != null && desc.getChildren().size() == 0) {
                        _impl.goToLocation(desc.getLocation());
                    }
                }
            });
        }});
    }

    /**
     * Row for one entry, recycled by TocContentAdapter; as an inner class it reads the outer
     * view's colors and list.
     */
    public class TocEntryView extends LinearLayout {
        protected TextView _title;
        protected TextView _subtitle;
        protected SimpleDraweeView _preview;
        protected ImageView _handle;
        protected LinearLayout _contents;
        protected Drawable _backgroundDrawable;

        public TocEntryView(Context context) {
            super(context);

            // Base padding of 8 dp; the handle is four times this wide.
            final int padding = Pixels.convertDipsToPixels(8);
            // Preview width and minimum row height: 48 dp on phones and 64 dp otherwise.
            final int previewWidth = Pixels.convertDipsToPixels((DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? 48 : 64));

            // The first matching state wins, so the pressed state must be added before the
            // wildcard, which matches every state.
            _backgroundDrawable = new StateListDrawable() {{
                addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(_activeBackground));
                addState(StateSet.WILD_CARD, new ColorDrawable(_itemBackground));
            }};

            addView(_contents = new LinearLayout(context) {{
                setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                setPadding(0, padding/2, 0, padding/2);
                setMinimumHeight(previewWidth);

                // The handle starts as a right arrow tinted with the item text color.
                addView(_handle = new ImageView(context) {{
                    setImageResource(R.drawable.afau_popup_arrow_right);
                    setLayoutParams(new LinearLayout.LayoutParams(padding*4, LayoutParams.MATCH_PARENT));
                    setScaleType(ScaleType.CENTER);
                    setPadding(padding, 0, padding, 0);
                    setColorFilter(_itemTextColor);
                }});

                // The preview is limited to previewWidth, and adjustViewBounds keeps the image's
                // aspect ratio.
                addView(_preview = new AESSimpleDraweeView(context) {{
                    setAdjustViewBounds(true);
                    setMaxWidth(previewWidth);
                    setLayoutParams(new LinearLayout.LayoutParams(previewWidth, LayoutParams.MATCH_PARENT));
                }});

                // Text column filling the rest of the row, with title and subtitle centred
                // vertically.
                addView(new LinearLayout(getContext()) {{
                    setOrientation(LinearLayout.VERTICAL);
                    setGravity(Gravity.CENTER_VERTICAL);
                    setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    setPadding(padding, 0, padding, 0);

                    // Title and subtitle stay on one line and are cut with an ellipsis at the end.
                    addView(_title = new TextView(context) {{
                        setSingleLine();
                        setEllipsize(TextUtils.TruncateAt.END);
                    }});

                    addView(_subtitle = new TextView(context) {{
                        setSingleLine();
                        setEllipsize(TextUtils.TruncateAt.END);
                        setPadding(padding, padding, 0, 0);
                    }});
                }});
            }});
        }

        /**
         * Binds model to this row, where position is the absolute list position that the glue
         * adapter checks for expansion. Expanded parents get a down arrow and the active colors.
         * Collapsed parents get a right arrow, and leaves get an invisible handle, both with the
         * pressable background.
         */
        public void reuse(TocContent model, int position) {
            if (model.getChildren().size() > 0) {
                _handle.setVisibility(VISIBLE);

                // Assumes that the list's current adapter is the TreeGlueAdapter that TocBar
                // installs.
                TreeGlueAdapter ootsAdapter = (TreeGlueAdapter) _listView.getAdapter();

                //entry currently expanded
                if (ootsAdapter.isExpanded(position)) {
                    _handle.setImageResource(R.drawable.afau_popup_arrow_down);
                    // A flat active color, so expanded rows do not change when pressed.
                    _contents.setBackgroundColor(_activeBackground);

                    _title.setTextColor(_activeTextColor);
                    _subtitle.setTextColor(_activeTextColor);
                    _handle.setColorFilter(_activeTextColor);
                } else {
                    _handle.setImageResource(R.drawable.afau_popup_arrow_right);
                    AQViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);

                    _title.setTextColor(_itemTextColor);
                    _subtitle.setTextColor(_itemTextColor);
                    _handle.setColorFilter(_itemTextColor);
                }
            } else {
                // INVISIBLE rather than GONE keeps the handle's space, so leaf titles line up with
                // parent titles.
                _handle.setVisibility(INVISIBLE);

                AQViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);

                _title.setTextColor(_itemTextColor);
                _subtitle.setTextColor(_itemTextColor);
                _handle.setColorFilter(_itemTextColor);
            }

            // The preview string is used as a file path; a null or empty value hides the preview
            // completely.
            if (!TextUtils.isEmpty(model.getPreview())) {
                _preview.setVisibility(VISIBLE);
                _preview.setImageURI(Uri.fromFile(new File(model.getPreview())));
            } else {
                _preview.setVisibility(GONE);
            }

            _title.setText(model.getTitle());

            // An empty subtitle is removed from layout, so the title is centred on its own.
            if (TextUtils.isEmpty(model.getSubTitle())) {
                _subtitle.setVisibility(GONE);
            } else {
                _subtitle.setVisibility(VISIBLE);
                _subtitle.setText(model.getSubTitle());
            }
        }

        @Override
        public String toString() {
            return _title.getText().toString();
        }
    }
}
