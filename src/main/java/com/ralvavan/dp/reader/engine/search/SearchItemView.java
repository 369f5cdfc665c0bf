/*
 * List row that shows one search result: a page label, an HTML snippet and a preview image. The
 * constructor inflates the layout once and keeps the three child views, and updateModel rebinds
 * them for each result, so one row can be reused for many results. Text starts white until
 * setColors replaces it.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.os.Task;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * ListItem layout for the search results (in the menu activity).
 * 
 * <br/>
 * <br/>
 * R.layout.afdpreaderengine_search_item_view <br/>
 * R.id.afdpreaderengine_search_item_view_preview <br/>
 * R.id.afdpreaderengine_search_item_view_text
 * 
 */
public class SearchItemView extends AFItem<SearchResult>
{

    Task<String, Bitmap> _task = null;
    SimpleDraweeView _preview;
    TextView _textView;
    TextView _titleTextView;
    private LinearLayout _root;

    /**
     * Create the search item view.
     * 
     * @param context - {@link Context}.
     */
    public SearchItemView(Context context)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, layout attributes on the layout's root element are not applied; the
        // inflated tree is then added to this item.
        _root = (LinearLayout) inflater.inflate(
                R.layout.afdpreaderengine_search_item_view, null);
        addView(_root);
        _preview = (SimpleDraweeView) _root.findViewById(R.id.afdpreaderengine_search_item_view_preview);
        _textView = (TextView) _root.findViewById(R.id.afdpreaderengine_search_item_view_text);
        _titleTextView = (TextView) _root.findViewById(R.id.afdpreaderengine_search_item_view_title_text);

        _titleTextView.setTextColor(Color.WHITE);
        _textView.setTextColor(Color.WHITE);
    }

    @Override
    public void updateModel(SearchResult model)
    {
        // The localized page label is a format string filled with the result's page name.
        _titleTextView.setText(String.format(
                getResources().getString(R.string.afdpreader_search_view_item_page_label), model.pageName));
        // Each CRLF pair becomes a space before HTML parsing, so "a\r\nb" shows as "a b", and any
        // tags in the snippet render as styled text.
        _textView.setText(Html.fromHtml(model.snippet.replaceAll("\\r\\n", " ")));
        // previewPath is a local file path, turned into a file URI for the image view.
        _preview.setImageURI(Uri.fromFile(new File(model.previewPath)));
    }

    public void setColors(@ColorInt int vibrantCol, @ColorInt int accentCol)
    {
        // Both title and snippet text take vibrantCol, replacing the white set in the constructor.
        _titleTextView.setTextColor(vibrantCol);
        _textView.setTextColor(vibrantCol);
    }
}
