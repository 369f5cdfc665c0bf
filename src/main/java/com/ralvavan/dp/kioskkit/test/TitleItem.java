/*
 * Row view that shows a title's name in a single full-width TextView, for use by a generic list
 * adapter through AFIGenItem.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.adapter.AFIGenItem;

public class TitleItem extends LinearLayout implements AFIGenItem<Title> {

  /**
   * Despite the field's name, it holds the title's name and not an issue.
   */
  private TextView _issueTextView;

  public TitleItem(final Context context) {
    super(context);
    buildUI();
  }

  /**
   * Called from the constructor, so the text view exists before updateModel can run.
   */
  protected void buildUI() {
    _issueTextView = new TextView(getContext());
    _issueTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    addView(_issueTextView);
  }

  @Override
  public void updateModel(final Title model) {
    // A null model leaves the text view unchanged, so it keeps whatever text it showed before.
    if (model != null) {
      _issueTextView.setText(model.getName());
    }
  }

}
