/*
 * Holds a category and a default section height given at construction, then calls buildUI once
 * from the constructor to build the section's views.
 */
package com.ralvavan.storekit.view.detailview.section;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.model.Category;

public class DetailSectionView extends RelativeLayout {

	/** TextView title **/
	protected TextView _titleTextView;

	/** Category **/
	private Category _category;

	/** Button see all **/
	protected Button _seeAllButton;

	/** Default height of the Section */
	private int _height;

	/**
	 * Both values are stored before buildUI runs, so buildUI can read them.
	 */
	public DetailSectionView(Context context, Category category, int height) {
		super(context);
		_category = category;
		_height = height;

		buildUI();
	}

	private void buildUI() {
	}
}
