/*
 * Shows every page of a document as a scrollable thumbnail grid and returns the tapped grid
 * position to the calling activity. onCreate reads the selected page id and reading direction from
 * the intent. It takes the document and an optional view description from ActivityExtraReference,
 * and picks the item width and item class by device type. It then calls buildUI, update and
 * setPosition in that order, because the last two use the list and adapter that buildUI creates.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class MatriceViewActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Shares its value with PARAM_ARTICLE_INDEX, so the same key carries a page id string in the
     * incoming intent and an int grid position in the result.
     */
    public static final String INTENT_EXTRA_ARTICLE_INDEX = "ArticleID";

    public static final String PARAM_ARTICLE_INDEX = "ArticleID";

    public static final String PARAM_RIGHT_TO_LEFT = "rightToLeft";

    private GridView _productsGridView;

    private AFGenAdapter<PageView> _adapterPages;

    private List<PageView> _dataPages;

    private Class<?> _classItem;

    /**
     * Stays -1 until onCreate sets it, and buildUI uses it as the grid column width, so it must be
     * assigned before buildUI runs.
     */
    public static int WIDTH_GRID_ITEM = -1;

    private SpreadScreenViewDescription _desc;

    private AVEDocument _aveDocument;

    private String _selectedArticleID;

    private boolean _isRightToLeft = false;

    /**
     * Create a default Description
     *
     * @param context The context
     * @return A SpreadScreenViewDescription with some default drawables
     */
    public static SpreadScreenViewDescription createDefaultDescription(Context context) {

        SpreadScreenViewDescription desc = new SpreadScreenViewDescription();
        // The cast on the next line needs this resource to load as a BitmapDrawable, since only a
        // bitmap can tile the background in both directions.
        desc.setBackground(context.getResources().getDrawable(R.drawable.afdpreader_matrice_view_bg));

        ((BitmapDrawable) desc.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return desc;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            _selectedArticleID = intent.getExtras().getString(PARAM_ARTICLE_INDEX);
            // getBoolean returns false when the extra is absent, so left-to-right is the default.
            _isRightToLeft = intent.getExtras().getBoolean(PARAM_RIGHT_TO_LEFT);
        }

        // Index 0 must hold the AVEDocument and index 1 the SpreadScreenViewDescription, which may
        // be null and is then replaced with the default description.
        Object[] object = ActivityExtraReference.getInstance().getExtras(MatriceViewActivity.class);

        if (object == null) {
            Log.e("MatriceViewActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            finish();
            return;
        }

        this._aveDocument = (AVEDocument) object[0];
        this._desc = (SpreadScreenViewDescription) object[1];
        if (this._desc == null) {
            this._desc = MatriceViewActivity.createDefaultDescription(this);
        }

        // Phones get narrower 160dip columns with MatricePageGridItem; all other device types get
        // 220dip columns with the tablet item class.
        if (DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE) {
            MatriceViewActivity.WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(160);
            this._classItem = MatricePageGridItem.class;
        } else
        {
            MatriceViewActivity.WIDTH_GRID_ITEM = Pixels.convertDipsToPixels(220);
            this._classItem = MatricePageGridItemForTablet.class;
        }

        // Build the UI
        buildUI();

        // Update with the good parameters
        update();

        setPosition(_selectedArticleID);

    }

    protected void buildUI() {
        _productsGridView = new GridView(this);
        LinearLayout.LayoutParams paramsProductsGridView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        _productsGridView.setLayoutParams(paramsProductsGridView);

        AQViewUtils.setBackgroundDrawable(_productsGridView, _desc.getBackground());

        _productsGridView.setFastScrollEnabled(true);
        // A zero cache colour hint is transparent, so the tiled background stays visible while the
        // grid scrolls.
        _productsGridView.setCacheColorHint(0);
        _productsGridView.setSelector(android.R.color.transparent);

        _productsGridView.setOnItemClickListener(this);
        // AUTO_FIT fits as many WIDTH_GRID_ITEM columns as the width allows, and
        // STRETCH_COLUMN_WIDTH widens them to fill what is left; for example, a 720px grid with
        // 320px items shows 2 columns of 360px.
        _productsGridView.setNumColumns(GridView.AUTO_FIT);
        _productsGridView.setColumnWidth(WIDTH_GRID_ITEM);
        _productsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        // Mirror the grid for right-to-left reading
        if (_isRightToLeft)
        {
            // Rotating the whole grid about its Y axis reverses the column order on screen, so the
            // first page sits at the top right.
            _productsGridView.setRotationY(180);
        }

        _dataPages = new ArrayList<PageView>();
        // The adapter is built over _dataPages, which is still empty here; update fills it and
        // then notifies the adapter.
        _adapterPages = new AFGenAdapter<MatriceViewActivity.PageView>(this, _dataPages, _classItem);

        _productsGridView.setAdapter(_adapterPages);

        setContentView(_productsGridView);

    }

    /**
     * Flattens the pages of each article's best layout into one list, in article order and then
     * page order. A grid position is therefore an index into this list, and each call appends to
     * the list. Nothing happens when no document is set.
     */
    public void update() {
        List<PageView> pages = new ArrayList<PageView>();

        if (this._aveDocument != null)
        {
            LayoutDescription bestLayout = this._aveDocument.getBestLayout(this);

            for (Article article : this._aveDocument.getArticles())
            {

                for (Page page : article.getLayout(bestLayout).getPages()) {
                    PageView pw = new PageView(this._aveDocument, page, _desc, _isRightToLeft);
                    pages.add(pw);
                }
            }

            _dataPages.addAll(pages);

            _adapterPages.notifyDataSetChanged();
        }
    }

    public void setPosition(String pageID) {

        // Stored statically before the refresh so that redrawn items can see the current
        // selection.
        MatricePageGridItem.SELECTED_ITEM = pageID;
        this._adapterPages.notifyDataSetChanged();
        if (this._dataPages.size() > 0) {


            // Counts up to the first page whose index equals pageID; for the indices "a", "b", "c"
            // and pageID "b", i stops at 1. If no page matches, i ends equal to the list size.
            int i = 0;
            for (PageView page : this._dataPages)
            {
                if (page._page.getIndex().equals(pageID))
                {
                    break;
                }

                i++;
            }
            this._productsGridView.setSelection(i);
        }
    }

    /**
     * Holds the data for one grid cell, namely the page, its document, the shared view description
     * and the reading direction.
     */
    class PageView {

        public AVEDocument _doc;

        public Page _page;

        public SpreadScreenViewDescription _viewDesc;

        public boolean _isRightToLeft;

        public PageView(AVEDocument doc, Page page, SpreadScreenViewDescription desc, boolean isRightToLeft) {
            this._doc = doc;
            this._page = page;
            this._viewDesc = desc;
            _isRightToLeft = isRightToLeft;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        // Return the clicked position as the result
        Intent i = new Intent();
        // Returns the position in the flattened page list as an int, not the page id string that
        // the activity received.
        i.putExtra(INTENT_EXTRA_ARTICLE_INDEX, arg2);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
        // No result is set on this path, so the caller receives RESULT_CANCELED with the same
        // fade-out used for a selection.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

}
