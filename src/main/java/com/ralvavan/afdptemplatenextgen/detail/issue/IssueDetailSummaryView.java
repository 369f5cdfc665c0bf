/*
 * Shows an issue's text summary, or a no-content message when the summary is empty. The child
 * views are looked up after inflation, so the view must come from a layout that contains both ids
 * before updateModel is called. Non-empty text has its newlines turned into line breaks and is
 * rendered as HTML.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

public class IssueDetailSummaryView extends FrameLayout implements StoreKitGenericItemInterface<String> {

    protected BaseListNoContentItemView _noContentItemView;

    protected TextView _issueSummaryText;

    protected String _data;

    /**
     * Only XML constructors exist and the child lookups happen in onFinishInflate, so this view
     * works only when inflated from layout.
     */
    public IssueDetailSummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IssueDetailSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _issueSummaryText = (TextView) findViewById(R.id.issue_description);
        _noContentItemView = (BaseListNoContentItemView) findViewById(R.id.no_content_view);
    }

    @Override
    public void updateModel(String item) {
        _data = item;
        // Null and empty strings both show the no-content view with the no-info label.
        if (TextUtils.isEmpty(item)) {
            NoContentDTO noContentDTO = new NoContentDTO();
            noContentDTO.setNoContentErrorText(getResources().getString(R.string.issue_detail_view_no_info_label));
            _noContentItemView.updateModel(noContentDTO);
            _noContentItemView.setVisibility(View.VISIBLE);
        } else {
            _noContentItemView.setVisibility(View.GONE);
            // Html.fromHtml treats raw newlines as plain whitespace, so each one becomes a br tag;
            // e.g. "Part 1\nPart 2" renders on two lines.
            String htmlDesc = _data.replace("\n", "<br />");
            _issueSummaryText.setText(Html.fromHtml(htmlDesc));
        }
    }
}
