/*
 * Holds what one title segment of the paged article indicator needs: its title, its left position
 * and width in pixels, and the article model the segment's view carries as its tag.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBarArticleModel;

public class IndicatorModel {

	/**
	 * The title starts as an empty string, not null, so a model whose title is never set still
	 * shows a blank title.
	 */
	private String _articleTitle = "";
	private int _x = 0;
	private int _width = 0;
    private StackBarArticleModel _articleModel = null;

	public IndicatorModel() {
	}

	public String getArticleTitle() {
		return _articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		_articleTitle = articleTitle;
	}

	public int getX() {
		return _x;
	}

	public void setX(int x) {
		_x = x;
	}

    public StackBarArticleModel getArticleModel(){
        return _articleModel;
    }

    public void setArticleModel(StackBarArticleModel articleModel){
        _articleModel = articleModel;
    }

	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}
}
