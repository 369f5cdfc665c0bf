package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;
import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.EnumIntEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for describing MenuBars.
 *
 */
public class MenuBarDescription {

    /**
     * Bar type constants stored in _barType; the menubar's position is a separate setting.
     */
    public static final int              BAR_TYPE_STANDARD        = 0;
    public static final int              BAR_TYPE_APPLE           = 1;
    public static final int              BAR_TYPE_NONE            = 2;

    /** Bar position at bottom of the screen. */
    public static final int              POSITION_BOTTOM          = 0;

    /** Bar position at top of the screen. */
    public static final int              POSITION_TOP             = 1;

    /** Menubar current height */
    public static int                    sMenuBarHeight           = 44;   

    /**
     * Holds the menubar type. Can be:
     * - Custom
     * - Apple-like
     * - None
     */
    @EnumInt(entries = {
            @EnumIntEntry(name = "BAR_TYPE_STANDARD", value = BAR_TYPE_STANDARD),
            @EnumIntEntry(name = "BAR_TYPE_APPLE", value = BAR_TYPE_APPLE),
            @EnumIntEntry(name = "BAR_TYPE_NONE", value = BAR_TYPE_NONE)})
    private int                          _barType           = BAR_TYPE_STANDARD;

    /** Menubar position (POSITION_BOTTOM, POSITION_TOP). */
    @EnumInt(entries = {
            @EnumIntEntry(name = "POSITION_BOTTOM", value = POSITION_BOTTOM),
            @EnumIntEntry(name = "POSITION_TOP", value = POSITION_TOP)})
    private int                          _position          = POSITION_TOP;
    
    /** True if user can manually display or not the menubar */
    private boolean                      _enable            = true;

    /** True if the menubar should always be visible. */
    private boolean                      _alwaysVisible     = false;
    
    /** Background color of the menubar. */
    @ColorInt
    private int                          _color             = Color.rgb(50, 50, 50);

    /** Height of the menubar. */
    private int                          _height            = 44;

    /** Translucency : The menubar is translucent or not. */
    private boolean                      _translucent       = true;

    /** Path to menubar's background image */
    private String                       _backgroundImageFilePath     = null;

    /** Menubar's items. */
    private List<MenuBarItemDescription> _items             = new ArrayList<MenuBarItemDescription>();

    /**
     * Default Constructor.
     */
    public MenuBarDescription() {

    }

    /**
     * Sets the menubar color.
     * 
     * @param color Menu bar background color.
     */
    public void setColor(final int color) {
        this._color = color;
    }

    /**
     * Returns the menubar background color.
     * 
     * @return Menu bar background color.
     */
    public int getColor() {
        return _color;
    }

    /**
     * Sets the height of the menubar.
     * 
     * @param height Menut bar height (pixels).
     */
    public void setHeight(int height) {
        _height = height;
        
        // Also updates the shared static height, so a second menubar changes the value seen for
        // all of them. The instance field is set first but both always match after this call.
        sMenuBarHeight = height;
    }

    /**
     * Returns the height of the menubar.
     * 
     * @return Menu bar height (pixels).
     */
    public int getHeight() {
        return this._height;
    }

    /**
     * Returns if the menubar is translucent or not.
     * 
     * @return Translucency mode state.
     */
    public boolean isTranslucent() {
        return _translucent;
    }

    /**
     * Set the translucent mode of the menubar.
     * 
     * @param translucent Translucency mode state.
     */
    public void setTranslucent(boolean translucent) {
        this._translucent = translucent;
    }


    /**
     * Sets the menubar type.
     *
     * @param barType The to be set type. Can be custom, apple-like or none.
     */
    public void setBarType(int barType)
    {
        _barType = barType;
    }

    /**
     * Returns the menubar type.
     *
     * @return The menubar's type.
     */
    public int getBarType()
    {
        return _barType;
    }

    /**
     * Set the menubar's background image.
     *
     * @param backgroundImageFilePath Path to the background image.
     */
    public void setBackgroundImageFilePath(String backgroundImageFilePath) {
        _backgroundImageFilePath = backgroundImageFilePath;
    }

    /**
     * Returns the path to the menubar's background image.
     *
     * @return Path to the background image.
     */
    public String getBackgroundImageFilePath() {
        return _backgroundImageFilePath;
    }

    /**
     * Sets the items of the menubar.
     * 
     * @param items The new list of menubar's items.
     */
    public void setItems(ArrayList<MenuBarItemDescription> items) {
        // Keeps the caller's list itself, so later changes to it show up here; passing null makes
        // addItem, containsItem, hasItemType and getItem throw.
        this._items = items;
    }

    /**
     * Returns the items of the menubar.
     * 
     * @return Menubar's items.
     */
    public List<MenuBarItemDescription> getItems() {
        // Returns the live list, so callers can change the menubar's items through it.
        return _items;
    }

    /**
     * Add an item to the menubar.
     * 
     * @param item The new item.
     */
    public void addItem(MenuBarItemDescription item) {
        _items.add(item);
    }

    /**
     * Returns true if the menubar contains an item of the given type.
     * @param itemType The type of item to search.
     * @return True if an item of the given type was found.
     */
    public boolean containsItem(int itemType) {
        boolean isFinded = false;
        MenuBarItemDescription item;

        // Stops at the first match; an empty list returns false.
        for (int i=0; i<_items.size() && !isFinded; i++) {
            item = _items.get(i);

            if (itemType == item.getType()) {
                isFinded = true;
            }
        }

        return isFinded;
    }

    /**
     * Sets the position of the menubar.
     * 
     * @param position Menubar position (POSITION_TOP or POSITION_BOTTOM).
     */
    public void setPosition(int position) {
        this._position = position;
    }

    /**
     * Returns the position of the menubar.
     * 
     * @return Menubar position (POSITION_TOP or POSITION_BOTTOM).
     */
    public int getPosition() {
        return this._position;
    }

    /**
     * Sets the visibility mode of the menubar.
     * 
     * @param alwaysVisible True if the menubar should always be visible.
     */
    public void setAlwaysVisible(boolean alwaysVisible) {
        this._alwaysVisible = alwaysVisible;        
    }

    /**
     * Returns if the menubar should always be visible or not.
     * 
     * @return True if the menubar should always be visible.
     */
    public boolean isAlwaysVisible() {
        return this._alwaysVisible;
    }

    /**
     * Sets the state of the menubar.
     * 
     * @param enable True if the menubar is enable
     */
    public void setEnable(boolean enable) {
        this._enable = enable;
    }

    /**
     * Return the state of the menubar.
     * 
     * @return True if the menubar is enable
     */
    public boolean isEnable() {
        return this._enable;
    }

    /**
     * Returns a default MenuBar according to the AVEDocument document.
     * It contains basic items to control the reader.
     * 
     * @param c the context needed to localized the menubar.
     * @param doc The document used to create the default menubar.
     * @return The default menubar description.
     */
    public static MenuBarDescription getDefaultMenubar(Context c, AVEDocument doc) {
    	// Passes null readers, so the reflow item depends on how hasReflowNextGen handles null.
    	return getDefaultMenubar(c,  doc, null);
    }

	/**
     * Returns a default MenuBar according to the AVEDocument document.
     * It contains basic items to control the reader.
     * 
     * @param c the context needed to localized the menubar.
     * @param doc The document used to create the default menubar.
     * @param readers The documents used to create the default menubar.
     * @return The default menubar description.
     */
    public static MenuBarDescription getDefaultMenubar(Context c, AVEDocument doc, List<Reader> readers) {
        // Items are added in display order: close, summary, spacing, then action buttons.
        // Reordering the addItem calls reorders the bar.
        MenuBarDescription result = new MenuBarDescription();

        // Close button always added
        MenuBarItemDescription bCloseItem = new MenuBarItemDescription();
        bCloseItem.setType(MenuBarItemDescription.TYPE_CLOSE);
        bCloseItem.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_close));
        result.addItem(bCloseItem);

        //summary button
        MenuBarItemDescription bSummaryItem = new MenuBarItemDescription();
        bSummaryItem.setType(MenuBarItemDescription.TYPE_SUMMARY);
        bSummaryItem.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_summary));
        result.addItem(bSummaryItem);

        // Created for every document but only added for PDFs.
        MenuBarItemDescription labelPage = new MenuBarItemDescription();
        labelPage.setType(MenuBarItemDescription.TYPE_PAGE_LABEL);

        MenuBarItemDescription flexible = new MenuBarItemDescription();
        flexible.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);

        // For PDFs the page label sits between two flexible spaces. The same flexible instance is
        // added twice, so changing one entry changes both.
        if(doc.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            result.addItem(flexible);
            result.addItem(labelPage);

            // Flexible space added to add some spaces at the begining and end of the menu
            result.addItem(flexible);
        }
        else {
            // Other document types get one flexible space that pushes the buttons that follow to
            // the end.
            result.addItem(flexible);
        }

        // Bookmark button
        MenuBarItemDescription bookmark = new MenuBarItemDescription();
        bookmark.setType(MenuBarItemDescription.TYPE_BOOKMARK);
        bookmark.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_addbookmark));
        result.addItem(bookmark);

        // Note button
        MenuBarItemDescription annot = new MenuBarItemDescription();
        annot.setType(MenuBarItemDescription.TYPE_NOTE);
        annot.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_addnote));
        result.addItem(annot);
        // Show bookmarks button
        MenuBarItemDescription showbookmarks = new MenuBarItemDescription();
        showbookmarks.setType(MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES);
        showbookmarks.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_showbookmarks));
        result.addItem(showbookmarks);

        MenuBarItemDescription screenshot = new MenuBarItemDescription();
        screenshot.setType(MenuBarItemDescription.TYPE_SCREENSHOT);
        screenshot.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_screenshot));
        result.addItem(screenshot);

        // Browser is only available in mag
        if(doc.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            // Browser button
            MenuBarItemDescription browser = new MenuBarItemDescription();
            browser.setType(MenuBarItemDescription.TYPE_BROWSER);
            browser.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_browser));
            result.addItem(browser);        
        }

        //TOC Button
        if(doc.getTocContent() != null && doc.getTocContent().getChildren().size() > 0) {
            MenuBarItemDescription toc = new MenuBarItemDescription();
            toc.setType(MenuBarItemDescription.TYPE_TOC);
            toc.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_show_toc));
            result.addItem(toc);
        }

        //Search add if the document can be searched
        if(doc.canSearch()) { 
            MenuBarItemDescription search = new MenuBarItemDescription();
            search.setType(MenuBarItemDescription.TYPE_SEARCH);
            search.setTitle(c.getString(R.string.afdpreadermodel_menubar_item_search));
            result.addItem(search);
        }

        // Settings and help get no title here; getTitleOrDefault supplies their localized
        // defaults.
        if(doc.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            MenuBarItemDescription settingsButton = new MenuBarItemDescription();
            settingsButton.setType(MenuBarItemDescription.TYPE_SETTINGS);
            result.addItem(settingsButton);
            MenuBarItemDescription helpButton = new MenuBarItemDescription();
            helpButton.setType(MenuBarItemDescription.TYPE_HELP);
            result.addItem(helpButton);
        }

        // Added last, so the reflow button always ends the list when present.
        if(ReaderNextgenUtil.hasReflowNextGen(readers))
        {
            MenuBarItemDescription reflowNextgenButton = new MenuBarItemDescription();
            reflowNextgenButton.setType(MenuBarItemDescription.TYPE_REFLOW_NEXTGEN);
            result.addItem(reflowNextgenButton);
        }
        
        return result;
    }
    
    /**
     * Returns the background color of the menubar.
     * 
     * @return The background color of the menubar.
     */
    public int getBackgroundColor()
    {
        // Same alpha rule as BrowseBarDescription: 0x90 when translucent, 0xFF when opaque, with
        // the RGB kept from _color.
        int backgroundColor = _translucent ? 0x90000000 : 0xFF000000;
        backgroundColor |= (getColor() & 0x00FFFFFF);
        return backgroundColor;
    }

    /**
     * Return true if the menubar contains an item of the given type, false otherwise.
     *
     * @param type The type of item to search.
     * @return True if the menubar contains an item of the given type, false otherwise.
     */
    public boolean hasItemType(int type)
    {
        boolean found = false;

        // Action items are never reported as present, even when one is in the list. containsItem
        // has no such exclusion.
        if(type != MenuBarItemDescription.TYPE_ACTION)
        {
            for(MenuBarItemDescription item : _items)
            {
                if(item.getType() == type)
                {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Returns an item in menubar's items list according to the type specified.
     *
     * @param type The looked up item type.
     * @return The seeked item or null if not found.
     */
    public MenuBarItemDescription getItem(int type)
    {
        // Returns the first item of that type when there are duplicates.
        for(MenuBarItemDescription item : _items)
        {
            if(item.getType() == type)
            {
                return item;
            }
        }
        return null;
    }
}
