package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class for describing MenuBar's item.
 *
 */
public class MenuBarItemDescription {

    // Predefined type
    /** Flexible item. */
    public static final int TYPE_FLEXIBLE_SPACE = 0;

    /** Close button type. */
    public static final int TYPE_CLOSE = 1;

    /** Settings button type. */
    public static final int TYPE_SETTINGS = 2;

    /** Help button type. */
    public static final int TYPE_HELP = 3;

    /** Browser button type. */
    public static final int TYPE_BROWSER = 4;

    /** ABIG button type. */
    public static final int TYPE_ABIG = 5;

    /** ASMALL button type. */
    public static final int TYPE_ASMALL = 6;

    /** SUMMARY button type. */
    public static final int TYPE_SUMMARY = 7;

    /** Label item. */
    public static final int TYPE_LABEL = 8;

    /** Page label item. */
    public static final int TYPE_PAGE_LABEL = 9;

    /** Action button type. */
    public static final int TYPE_ACTION = 10;

    /** Add bookmark item. */
    public static final int TYPE_BOOKMARK = 11;

    /** Add Note button type. */
    public static final int TYPE_NOTE = 12;

    /** Show bookmark and note button type. */
    public static final int TYPE_SHOW_BOOKMARKS_NOTES = 13;

    /** Show all pages (matrice view) button type. */
    public static final int TYPE_SHOW_ALL_PAGES = 14;

    /** Search item. */
    public static final int TYPE_SEARCH = 16;

    /** Gallery item. */
    public static final int TYPE_GALLERY = 19;

    /** TOC item. */
    public static final int TYPE_TOC = 20;

    /** Zoom out text item. */
    public static final int TYPE_ZOOM_OUT_TEXT = 22;

    /** Zoom in text item. */
    public static final int TYPE_ZOOM_IN_TEXT = 23;

    /** Screenshot item. */
    public static final int TYPE_SCREENSHOT = 24;

    /** Share button type */
    public static final int TYPE_SHARE = 29;

    /** Reflow Nextgen item. */
    public static final int TYPE_REFLOW_NEXTGEN = 30;

    // Predefined special type
    /** Goto previous page item. */
    public static final int SPECIAL_TYPE_GOTO_PREVIOUS_PAGE = -1;

    /** Goto next page item. */
    public static final int SPECIAL_TYPE_GOTO_NEXT_PAGE = -2;

    /** Start matrice view item. */
    public static final int SPECIAL_TYPE_MATRICE_VIEW = -10;

    /** Debug feature item. */
    public static final int SPECIAL_TYPE_DEBUG = -1337;

    /** Annotation button type. */
    public static final int SPECIAL_TYPE_ANNOTATION = -1338;

    /** Item's type. */
    private int                         _type;

    /** Paths to item's image. */
    private String                      _imageFilePath;

    /** Paths to item's image when item is selected if exists. */
    private String                      _selectedImageFilePath;

    /** Set a vector based Drawable **/
    private @DrawableRes int _materialResId;

    /** Item's title. */
    private String                          _title;

    private SpreadScreenViewDescription _spreadScreenViewDescription;

    private Collection<AveActionDescription> _aveActions;

    private String              _backgroundFilePath;

    /** Item's text color */
    @ColorInt
    private                             int _textColor;

    /**
     * Default constructor.
     */
    public MenuBarItemDescription() {
        // Starts with room for a single action, the usual case.
        _aveActions = new ArrayList<AveActionDescription>(1);
        _type = TYPE_FLEXIBLE_SPACE;
        _textColor = Color.LTGRAY;
        _spreadScreenViewDescription = null;
        // -1 means no explicit material icon was set; getMaterialResID then falls back to the
        // type.
        _materialResId = -1;
    }

    /**
     * Sets item's type.
     * 
     * @param type The new type.
     */
    public void setType(int type) {
        this._type = type;
    }

    /**
     * Returns item's type.
     * 
     * @return Item's type.
     */
    public int getType() {
        return this._type;
    }

    /**
     * Sets item's image path.
     * 
     * @param imageFilePath Item's image path.
     */
    public void setImageFilePath(String imageFilePath) {
        this._imageFilePath = imageFilePath;
    }

    /**
     * Returns item's image path.
     * 
     * @return Item's image path.
     */
    public String getImageFilePath() {
        return this._imageFilePath;
    }

    /**
     * Sets item's image path when item is selected.
     * 
     * @param imageFilePath Item's image path.
     */
    public void setSelectImageFilePath(String imageFilePath) {
        this._selectedImageFilePath = imageFilePath;
    }

    /**
     * Returns item's image path when item is selected.
     * 
     * @return Item's image path.
     */
    public String getSelectImageFilePath() {
        return this._selectedImageFilePath;
    }

    /**
     * Set item's title.
     * 
     * @param title Item's title.
     */
    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * Return item's title.
     * Null can also be returned if the title was not set.
     * You can use the method : getTitleOrDefault, to always get a title if there's a default one available.
     * 
     * @return Item's title.
     */
    public String getTitle()
    {
        return this._title;
    }

    /**
     * Gets the menu item title or its default value according to the current item type.
     *
     * @param ctx The requesting context.
     * @return The menu item title or its default value.
     */
    public String getTitleOrDefault(Context ctx)
    {
        String title;
        // An empty title counts as unset as well as null, so "" also gets the default.
        if(TextUtils.isEmpty(_title))
        {
            title = getDefaultTitle(ctx);
        }
        else
        {
            title = _title;
        }
        return title;
    }

    /**
     * Sets the text color.
     * 
     * @param color The Text color of the button.
     */
    public void setTextColor(int color) {
    	_textColor = color;
    }
    
    /**
     * Returns the text color of the button.
     * 
     * @return The text color of the button.
     */
    public int getTextColor() {
    	return _textColor;
    }

    /**
     * Set the background's file path of the button. May be null.
     * @param backgroundFilePath  The background's file path of the button.
     */
    public void setBackgroundFilePath(String backgroundFilePath)
    {
        _backgroundFilePath = backgroundFilePath;
    }

    /**
     * Returns the background's file path of the button.
     * @return The background's file path of the button.
     */
    public String getBackgroundFilePath()
    {
        return _backgroundFilePath;
    }

    /**
     * Sets the spread's view description to apply on the iPhonePageBrowserBarSpreadCell.
     * 
     * @param spreadScreenViewDescription The associated spread's view description to the iPhonePageBrowserBarSpreadCell
     */
    public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription) {
        _spreadScreenViewDescription = spreadScreenViewDescription;
    }

    /**
     * Returns the spread's view description to apply on the iPhonePageBrowserBarCell.
     * 
     * @return The spread's view description, null if the cell needs to be a thumb.
     */
    public SpreadScreenViewDescription getSpreadScreenViewDescription() {
        return _spreadScreenViewDescription;
    }

	/**
	 * Adds all the action associated to this item.
	 * @param aveAction the actions to add.
	 */
	public void addAveActions(Collection<AveActionDescription> aveAction) {
		_aveActions.addAll(aveAction);
	}

    /**
     * Adds an action associated to this item.
     *
     * @param aveAction the actions to add.
     */
	public void addAveAction(AveActionDescription aveAction) {
		_aveActions.add(aveAction);
	}

    /**
     * Returns the list of actions associated to this item
     *
     * @return collection of the actions associated to this item
     */
	public Collection<AveActionDescription> getAveActions() {
        return _aveActions;
    }

    /**
     * Gets the default title for the currently set type.
     *
     * @return The default title.
     */
    public String getDefaultTitle(Context c)
    {
        String result;
        switch (_type)
        {
            case TYPE_SETTINGS:
                result = c.getString(R.string.afdpreadermodel_menubar_item_settings);
                break;
            case TYPE_CLOSE:
                result = c.getString(R.string.afdpreadermodel_menubar_item_close);
                break;
            case TYPE_HELP:
                result = c.getString(R.string.afdpreadermodel_menubar_item_help);
                break;
            case TYPE_BROWSER:
                result = c.getString(R.string.afdpreadermodel_menubar_item_browser);
                break;
            case TYPE_ABIG:
                result = c.getString(R.string.afdpreadermodel_menubar_item_abig);
                break;
            case TYPE_ASMALL:
                result = c.getString(R.string.afdpreadermodel_menubar_item_asmall);
                break;
            case TYPE_SUMMARY:
                result = c.getString(R.string.afdpreadermodel_menubar_item_summary);
                break;
            case TYPE_GALLERY:
                result = c.getString(R.string.afdpreadermodel_menubar_item_gallery);
                break;
            case TYPE_SEARCH:
            	result = c.getString(R.string.afdpreadermodel_menubar_item_search);
            	break;
            case TYPE_TOC:
            	result = c.getString(R.string.afdpreadermodel_menubar_item_show_toc);
            	break;
            case TYPE_ACTION:
                // These two titles are fixed literals and are not localized.
                result = "Action";
                break;
            case TYPE_SHARE:
                result = c.getString(R.string.afdpreadermodel_menubar_item_share);
                break;
            case TYPE_BOOKMARK:
                result = c.getString(R.string.afdpreadermodel_menubar_item_addbookmark);
                break;
            case TYPE_NOTE:
                result = c.getString(R.string.afdpreadermodel_menubar_item_addnote);
                break;
            case TYPE_SHOW_BOOKMARKS_NOTES:
                result = c.getString(R.string.afdpreadermodel_menubar_item_showbookmarks);
                break;
            case TYPE_SCREENSHOT:
                result = c.getString(R.string.afdpreadermodel_menubar_item_screenshot);
                break;
            case TYPE_ZOOM_OUT_TEXT:
                result = c.getString(R.string.afdpreadermodel_menubar_item_zoom_out_text);
                break;
            case TYPE_ZOOM_IN_TEXT:
                result = c.getString(R.string.afdpreadermodel_menubar_item_zoom_in_text);
                break;
            case SPECIAL_TYPE_ANNOTATION:
                result = c.getString(R.string.afdpreadermodel_menubar_item_annotations);
                break;
            case SPECIAL_TYPE_DEBUG:
                result = "Debug";
                break;
            case TYPE_REFLOW_NEXTGEN:
                result = c.getString(R.string.afdpreadermodel_menubar_item_reflow_nextgen);
                break;
            case TYPE_PAGE_LABEL:
                // The page label has no default title; its text is given elsewhere.
                result = "";
                break;
            default:
                // Unknown types return an empty string after a debug log and never null.
                Log.d("MenuBarItemDescription", "Requesting a default title for an unknown item type: " + _type);
                result = "";
                break;
        }
        return result;
    }

    /**
     * Returns the default resource id for the current item type.
     * @return The default image resource id.
     */
    public int getDefautImageResourceId() {
        // -1 means no default image for this type; only the types listed below have one.
        int result = -1;

        switch (_type) {
            case TYPE_CLOSE:
                result = R.drawable.afdpreadermodel_button_close;
                break;
            case TYPE_HELP:
                result = R.drawable.afdpreadermodel_button_help;
                break;
	    	case TYPE_SEARCH:
	    		result = R.drawable.afdpreadermodel_button_search;
	    		break;
            case SPECIAL_TYPE_ANNOTATION:
                // The annotation item reuses the search image.
                result = R.drawable.afdpreadermodel_button_search;
                break;
            case TYPE_SETTINGS:
                result = R.drawable.afdpreadermodel_button_settings;
                break;
            case TYPE_SHARE:
                result = R.drawable.ic_share_white_24dp;
                break;
            case TYPE_REFLOW_NEXTGEN:
                result = R.drawable.ic_list_white_24dp;
                break;
        }

        return result;
    }

    public @DrawableRes int getMaterialResID() {
        int materialResId = -1;
        // An explicit setMaterialResId value takes priority over the per-type icon, unless it is
        // -1.
        if (_materialResId != -1) {
            materialResId = _materialResId;
        } else {
            switch (_type)
            {
                case TYPE_CLOSE:
                    // Close and annotation items stay at -1 and have no material icon.
                    materialResId = -1;
                    break;
                case TYPE_HELP:
                    materialResId = R.drawable.ic_help_outline_white_24dp;
                    break;
                case TYPE_SEARCH:
                    materialResId = R.drawable.ic_search_white_24dp;
                    break;
                case TYPE_SUMMARY:
                    materialResId = R.drawable.ic_fast_rewind_white_24dp;
                    break;
                case TYPE_BROWSER:
                    materialResId = R.drawable.ic_view_module_white_24dp;
                    break;
                case SPECIAL_TYPE_ANNOTATION:
                    materialResId = -1;
                    break;
                case TYPE_SETTINGS:
                    materialResId = R.drawable.ic_settings_white_24dp;
                    break;
                case TYPE_BOOKMARK:
                    materialResId = R.drawable.ic_bookmark_white_24dp;
                    break;
                case TYPE_NOTE:
                    materialResId = R.drawable.ic_insert_comment_white_24dp;
                    break;
                case TYPE_SHOW_ALL_PAGES:
                    materialResId = R.drawable.ic_view_module_white_24dp;
                    break;
                case TYPE_GALLERY:
                    materialResId = R.drawable.ic_crop_original_white_24dp;
                    break;
                case TYPE_TOC:
                    materialResId = R.drawable.ic_list_white_24dp;
                    break;
                case TYPE_SHOW_BOOKMARKS_NOTES:
                    materialResId = R.drawable.ic_book_white_24dp;
                    break;
                case TYPE_SHARE:
                    materialResId = R.drawable.ic_share_white_24dp;
                    break;
                case TYPE_ASMALL:
                    materialResId = R.drawable.ic_zoom_out_white_24dp;
                    break;
                case TYPE_ABIG:
                    materialResId = R.drawable.ic_zoom_in_white_24dp;
                    break;
                case TYPE_ZOOM_OUT_TEXT:
                    materialResId = R.drawable.ic_zoom_out_white_24dp;
                    break;
                case TYPE_ZOOM_IN_TEXT:
                    materialResId = R.drawable.ic_zoom_in_white_24dp;
                    break;
                case TYPE_SCREENSHOT:
                    materialResId = R.drawable.ic_crop_white_24dp;
                    break;
                case TYPE_REFLOW_NEXTGEN:
                    materialResId = R.drawable.ic_list_white_24dp;
                    break;
                case TYPE_FLEXIBLE_SPACE:
                case TYPE_ACTION:
                // Flexible space, action and unlisted types return -1.
                default:
                    break;
            }
        }
        return materialResId;
    }

    public void setMaterialResId(@DrawableRes int materialResId) {
        _materialResId = materialResId;
    }

    public int getGroupID() {
        // Always group 0 for every item.
        return  0;
    }

    public int getOrder() {
        // Always 0, so every item currently reads as forced to show in getShowAsActionPolicy.
        return 0;
    }

    public int getShowAsActionPolicy() {
        int result = MenuItem.SHOW_AS_ACTION_NEVER;
        // Orders under 100 are always shown; with getOrder returning 0 the IF_ROOM and NEVER
        // branches are never reached.
        if(getOrder() < 100) {
            //force display
            result = MenuItem.SHOW_AS_ACTION_ALWAYS;
        } else if(getMaterialResID() != -1) {
            //Display if a material ID is available (if its an action that can be displayed in the action bar)
            result = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        }

        return result;
    }
}
