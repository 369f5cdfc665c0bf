/*
 * Row view that shows a product's label in a single full-width TextView, for use by a generic list
 * adapter through AFIGenItem.
 */
package com.ralvavan.dp.kioskkit.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.adapter.AFIGenItem;

public class ProductItem extends LinearLayout implements AFIGenItem<Product> {

  /**
   * Despite the field's name, it holds the product's label and not an issue.
   */
  private TextView _issueTextView;

  public ProductItem(final Context context) {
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
  public void updateModel(final Product model) {
    // A null model leaves the text view unchanged, so it keeps whatever text it showed before.
    if (model != null) {
      _issueTextView.setText(model.getLabel());
    }
  }

}
