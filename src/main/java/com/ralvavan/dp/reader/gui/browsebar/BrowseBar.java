package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.Collection;
import java.util.List;

/**
 * The {@link BrowseBar} is the abstract class handling the base behavior and
 * layout of a browse bar instance.
 */
public abstract class BrowseBar extends RemoveableLinearLayout {

    public BrowseBar(Context context) {
        super(context);
    }

    /**
     * Listener of the browse bar events.
     */
    public static interface BrowseBarListener {
        public void goToLocation(ReaderLocation location, boolean showThumbnail);

        public void goToLocation(ReaderLocation location, boolean showThumbnail,
                                 Point positionMarkerOffset);

        public abstract int getNumberOfArticles();

        public abstract int getNumberOfPages();

        public abstract void onBrowserBarStateTypeChanged(DisplayStateType displayStateType);

        public abstract Bitmap getThumbnailBitmap(int article, int page);

        public abstract Constants.Size getThumbnailBitmapSize(int article, int page);

        public abstract Bitmap getThumbnailBitmap(int article, float offset);

        public abstract Article getArticle(int article);

        public abstract Page getPage(int spreadIndex, int subLocIndex);

        public abstract String getDisplayFormat();

        public abstract String getFormatedPageIndex(int location);

        public abstract void onSeekChanged(int value);

        public abstract void goToArticle(int article);

        public abstract List<String> getPagesNames();

        public abstract void highlightSearch(SearchResult result);

        /**
         * Call when page menu has action to perform
         *
         * @param view    the view
         * @param actions the associated actions
         */
        public abstract void onMenuAction(View view, int index, Collection<AveActionDescription> actions);

    }

    /**
     * Define the listener object
     */
    protected BrowseBarListener _browseBarListener;

    /**
     * Set the view listener
     *
     * @param browseBarListener The BrowseBarListener object
     */
    public void setBrowseBarListener(BrowseBarListener browseBarListener) {
        _browseBarListener = browseBarListener;
    }

    /**
     * Get the view listener
     *
     * @return The BrowseBarListener object
     */
    public BrowseBarListener getBrowseBarListener() {
        return _browseBarListener;
    }

    /**
     * Define the current Browse bar description
     */
    protected BrowseBarDescription _browseBarDescription;

    /**
     * Get the Browse bar description
     *
     * @return The Browse bar description
     */
    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    /**
     * Set the Browse bar description
     */
    public void setBrowseBarDescription(BrowseBarDescription browseBarDescription) {
        _browseBarDescription = browseBarDescription;
    }

	public abstract void isAtArticle(int index);


    /**
     * Create the browse bar from description.
     *
     * @param context The view context
     * @param doc     The Reader document
     * @param isRTL   If the document is RTL
     * @return The BrowseBar object
     */
    public static BrowseBar createBrowseBarFromDescription(Context context, AVEDocument doc,
                                                           boolean isRTL) {
        BrowseBar result = null;
        BrowseBarDescription barDescription = doc.getBestLayout(context).getBrowseBar();
        // A layout without a browse bar falls back to a default spread bar, so one is always
        // built.
        if(barDescription == null){
        	barDescription = new SpreadBarDescription();	
        }
        
        // Only SpreadBarDescription is handled; any other description type leaves result null and
        // fails on the next line.
        if (barDescription instanceof SpreadBarDescription) {
            result = new SpreadBar(context, doc, (SpreadBarDescription) barDescription, isRTL);
        }
        result.setBrowseBarDescription(barDescription);

        return result;
    }

    /**
     * Create the LayoutParams of the provided description.
     *
     * @return The LayoutParams
     */
    @SuppressWarnings("deprecation")
    public FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams paramsBrowseBar;
        // Height is given in dips and converted to pixels; width fills the parent.
        paramsBrowseBar = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                Pixels.convertDipsToPixels(_browseBarDescription.getHeight())
        );

        // position 0 is bottom, position 1 is top
        if (_browseBarDescription.getPosition() == 0) {
            paramsBrowseBar.gravity = Gravity.BOTTOM;
        } else if (_browseBarDescription.getPosition() == 1) {
            paramsBrowseBar.gravity = Gravity.TOP;
        }
        return paramsBrowseBar;
    }

    /**
     * Does nothing here; subclasses that show popups override it.
     */
    public void dismissPopup() {
    }

}
