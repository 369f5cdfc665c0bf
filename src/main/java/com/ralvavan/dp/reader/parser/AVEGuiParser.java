/*
 * Reads a GUI description XML file with SAX and fills the AVEDocument with menu bars, browse bars
 * (spread or stack views), reflow, link-highlight and search settings, a side toolbar and a
 * bookmark description. The public parseDocument opens the file from assets or through
 * InputStreamFactory and runs a SAX parser with this object as handler. startElement first
 * forwards events to whichever sub-parser is active (layout element, single action, or action
 * list); only when none is active does it dispatch on the tag name. Enclosing tags store their
 * descriptions in the _current* fields so nested tags can attach to them, and endElement clears
 * those fields or hands results to the document.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.model.SearchSettings;
import com.ralvavan.dp.reader.model.gui.BookmarkDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.QuickActionButtonDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadScreenViewDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that is also the root of its parser chain, so sub-parsers created here get this
 * object as parent.
 */
public class AVEGuiParser extends DefaultHandler implements ParserChainElement
{
	private static final String LOG_TAG = "AVEGuiParser";
	private Context _context;
	private AVEDocument _aveDocument;
	private boolean _isAssetsFile;
	private String _guiFilePath;
	private LayoutDescription _currentLayout;
	private AVEActionParser _actionParser;
	private AVEActionsParser<LayoutElementDescription> _actionsParser;
	
	/**
	 * Internal codes for which toolbar tag encloses the current bar; startElement maps them to the
	 * setPosition values the descriptions use, which run the other way (top becomes 1, bottom
	 * becomes 0).
	 */
	final private int BAR_POSITION_TOP = 0;
	final private int BAR_POSITION_BOTTOM = 1;
	final private int BAR_POSITION_DEFAULT = 2;
	
	/**
	 * Inherited by every bar nested in a topToolbar or bottomToolbar tag. endElement resets them
	 * to false and true when the toolbar closes, and startDocument does the same for magazine
	 * documents; for other documents enable stays false until the first toolbar closes.
	 */
	private boolean _currentMenuIsAlwaysVisible = false;
	private boolean _currentMenuIsEnable = false;
	/**
	 * Set by topToolbar or bottomToolbar and never reset on their end tags, so a bar outside any
	 * toolbar takes the position of the last toolbar seen.
	 */
	private int _currentMenuPosition = BAR_POSITION_DEFAULT;
	/**
	 * Target for nested item tags; it holds either the main menu bar or the bar of a spread screen
	 * view, whichever opened last.
	 */
	private MenuBarDescription _currentMenuBarDesc = null;
	private SpreadBarDescription _currentSpreadView = null;
	private SpreadScreenViewDescription _currentSpreadScreenView = null;
	private MenuBarItemDescription _currentItem = null;
	private ReflowSettings _reflowSettings;
	private LinkHighlighter _linkHighlighter = null;
	private SearchSettings _searchSettings = null;
	private HighlightStyle _highlightStyle = null;
	
	private SideToolbarDescription _sideToolbar = null;
	
	/**
	 * Non-null while one child of a side toolbar's content tag is being parsed; while set, it gets
	 * every start, end and characters event before any other branch.
	 */
	private LEParser<? extends LayoutElementDescription> _layoutElementParser = null;
	/**
	 * Nesting flags for toolbars, then sideToolbar, then content; a layout element parser is
	 * created only while the innermost flag is set.
	 */
	private boolean _parsingToolbars = false;
	private boolean _parsingSideToolbar = false;
	private boolean _parsingToolbarContents = false;
	
	//Bookmark descriptions
	private BookmarkDescription _bookmarkDescription = null;
	private QuickActionButtonDescription _quickActionButtonDescription = null;
	/**
	 * Nesting flags for bookmarkNote, then bookmark; quickActionButton is only read inside a
	 * bookmark.
	 */
	private boolean _parsingBookmarkNote = false;
	private boolean _parsingBookmark = false;
	
	/**
	 * The ReflowSettings object is attached to the document here, before parsing, so the reflow
	 * tags fill the same instance the document already holds; it is also passed to the reader
	 * settings when a pdfReader or reflowReader tag closes.
	 */
	public AVEGuiParser(Context context, AVEDocument aveDocument, String guiFilePath, boolean isAssetsFile)
	{
		_context = context;
		_isAssetsFile = isAssetsFile;
		_aveDocument = aveDocument;
		_guiFilePath = guiFilePath;	
		_reflowSettings = new ReflowSettings();
		_aveDocument.setReflowSettings(_reflowSettings);
	}
	
	public ParserChainElement getRootParser()
	{
		return this;
	}
	
	public ParserChainElement getParentParser() 
	{
		return null;
	}
	
	/**
	 * Null stays null, so the callers' null checks skip the setter; paths that already start with
	 * the Android asset prefix are kept as they are, and any other path is joined to the
	 * document's folder, for example "img/a.png" with document path "/data/doc" gives
	 * "/data/doc/img/a.png".
	 */
	private String computeAbsPath(String relativeFilePath)
	{
		String res = relativeFilePath;
		if(relativeFilePath != null && !relativeFilePath.startsWith("file:///android_asset")){
			res = _aveDocument.getDocumentPath() + File.separator + relativeFilePath;
		}
		return res;
	}

	/**
	 * The branches are tested in order and the first match wins, so tag handling depends on
	 * context: spreadScreenView is read as a spread view's full-screen view when a spread view is
	 * open, otherwise as an item's view when an item is open.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException
	{		
		super.startElement(namespaceURI, localName, qName, atts);
		// Delegation comes first: while a sub-parser is active, every tag, including ones this
		// class knows, belongs to it.
		if (_layoutElementParser != null)
		{
			_layoutElementParser.startElement(namespaceURI, localName, qName, atts);		
		}
		else if (_actionParser != null)
		{
			_actionParser.startElement(namespaceURI, localName, qName, atts);		
		}
		else if(_actionsParser != null)
		{
			_actionsParser.startElement(namespaceURI, localName, qName, atts);
		}
		else if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
		{
			if (localName.equals("topToolbar"))
			{
				_currentMenuPosition = BAR_POSITION_TOP;
			}
			else
				_currentMenuPosition = BAR_POSITION_BOTTOM;
			
			// visible counts only when it is exactly "1"; enable counts unless it is exactly "0",
			// and the debug constant forces it on in every case.
			_currentMenuIsAlwaysVisible = atts.getValue("visible") != null && atts.getValue("visible").equals("1");
			_currentMenuIsEnable = atts.getValue("enable") == null || !atts.getValue("enable").equals("0") || ReaderEngineConstants.DEBUG_FORCE_MENUBAR;
			
		}
		else if (localName.equals("layout"))
		{
			String layoutId = atts.getValue("id");
			if (layoutId != null)
			{
				_currentLayout = _aveDocument.getLayoutDesc(layoutId);
			}
		}
		else if (localName.equals("spreadView"))
		{
			// With no layout tag seen, the layout stored under the first key of the document's
			// layout table is used; if that lookup gives null, a default layout is created and its
			// description is used.
			if (_currentLayout == null)
			{
				Enumeration e = _aveDocument.getLayoutDesc().keys();
				_currentLayout = _aveDocument.getLayoutDesc().get(e.nextElement());
				if(_currentLayout == null)
				{				
					_currentLayout = _aveDocument.createDefaultLayout().getLayoutDescription();
				}
			}
			
			// Kept in a field until the spreadView end tag so a nested spreadScreenView can attach
			// to it.
			_currentSpreadView = new SpreadBarDescription();
				
            if (atts.getValue("color") != null)
            	_currentSpreadView.setColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("color"))));
			if (atts.getValue("height") != null)
				_currentSpreadView.setHeight(Integer.parseInt(atts.getValue("height")));
			if (atts.getValue("translucent") != null)
				_currentSpreadView.setTranslucent(atts.getValue("translucent").equals("1"));	

            if(atts.getValue("usePopup") != null)
                _currentSpreadView.setUsePopup(atts.getValue("usePopup").equals("1"));

            if(atts.getValue("paintMode") != null)
                _currentSpreadView.setPaintMode(Integer.parseInt(atts.getValue("paintMode")));

            if(atts.getValue("popUpSize") != null)
                _currentSpreadView.setPopUpSize(Integer.parseInt(atts.getValue("popUpSize")));

			if(atts.getValue("showArrows") != null)
				_currentSpreadView.setUseArrows(atts.getValue("showArrows").equals("1"));
            
			_currentSpreadView.setAlwaysVisible(_currentMenuIsAlwaysVisible);
			_currentSpreadView.setEnable(_currentMenuIsEnable);
            
			// A spread view in a top toolbar gets position 1; bottom and no toolbar both give 0.
			switch(_currentMenuPosition)
			{
				case BAR_POSITION_TOP:
					_currentSpreadView.setPosition(1);
					break;
				case BAR_POSITION_BOTTOM:
					_currentSpreadView.setPosition(0);
					break;
				case BAR_POSITION_DEFAULT:
				default:
					_currentSpreadView.setPosition(0);
					break;
			}
			
			_currentLayout.setBrowseBar(_currentSpreadView);
		}
		else if (localName.equals("stackView"))
		{
			// Same fallback as for spreadView: use the first layout in the table, or create a
			// default one.
			if (_currentLayout == null)
			{
				Enumeration e = _aveDocument.getLayoutDesc().keys();
				_currentLayout = _aveDocument.getLayoutDesc().get(e.nextElement());
				if(_currentLayout == null)
				{				
					_currentLayout = _aveDocument.createDefaultLayout().getLayoutDescription();
				}
			}
			
			StackBarDescription sbd = new StackBarDescription();
			
            if (atts.getValue("articleWidth") != null)
            {
            	sbd.setArticleWidth(Integer.parseInt(atts.getValue("articleWidth")));
            }

            if (atts.getValue("articleHeight") != null)
            {
            	sbd.setArticleHeight(Integer.parseInt(atts.getValue("articleHeight")));
            }
            if (atts.getValue("pageGap") != null)
            {
            	sbd.setPageGap(Integer.parseInt(atts.getValue("pageGap")));
            }
            if (atts.getValue("articleGap") != null)
            {
            	sbd.setArticleGap(Integer.parseInt(atts.getValue("articleGap")));
            }
            if (atts.getValue("scrollDeceleration") != null)
            {
            	sbd.setScrollDeceleration(Integer.parseInt(atts.getValue("scrollDeceleration")));
            }

            sbd.setAlwaysVisible(_currentMenuIsAlwaysVisible);
    		sbd.setEnable(_currentMenuIsEnable);
    		// An explicit barPosition overrides the enclosing toolbar; without it the default case
    		// gives 1, unlike the spread view's 0.
    		if (atts.getValue("barPosition") != null)
    		{
    			sbd.setPosition(Integer.parseInt(atts.getValue("barPosition")));
    		}
    		else
    		{
    			switch(_currentMenuPosition)
    			{
    				case BAR_POSITION_TOP:
    					sbd.setPosition(1);
    					break;
    				case BAR_POSITION_BOTTOM:
    					sbd.setPosition(0);
    					break;
    				case BAR_POSITION_DEFAULT:
    				default:
    					sbd.setPosition(1);
    					break;
    			}
    		}
        	
			_currentLayout.setBrowseBar(sbd);
		}
		else if(localName.equals("menuBar"))
		{
			// Registered with the document at once; the item tags that follow are added to this
			// same object through _currentMenuBarDesc.
			_currentMenuBarDesc = new MenuBarDescription();
            if (atts.getValue("barType") != null)
            	_currentMenuBarDesc.setBarType(Integer.parseInt(atts.getValue("barType")));
            if (atts.getValue("height") != null)
				_currentMenuBarDesc.setHeight(Integer.parseInt(atts.getValue("height")));
            if (atts.getValue("color") != null)
            	_currentMenuBarDesc.setColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("color"))));

            String backgroundImageName = computeAbsPath(atts.getValue("backgroundImage"));
            if (backgroundImageName != null)
            	_currentMenuBarDesc.setBackgroundImageFilePath(backgroundImageName);
            
            if (atts.getValue("translucent") != null)
            	_currentMenuBarDesc.setTranslucent(atts.getValue("translucent").equals("1"));
            else
            	_currentMenuBarDesc.setTranslucent(false);
            

            if (atts.getValue("visible") != null)
            {
                // The assignment inside the call also updates the shared flag, so later bars in
                // the same toolbar inherit this visibility until the toolbar closes.
                _currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible = Constants.parseBoolean(atts.getValue("visible"), false));
            }
            else
            {
                _currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
            }
            _currentMenuBarDesc.setEnable(_currentMenuIsEnable);
            switch(_currentMenuPosition)
			{
				case BAR_POSITION_TOP:
					_currentMenuBarDesc.setPosition(1);
					break;
				case BAR_POSITION_BOTTOM:
					_currentMenuBarDesc.setPosition(0);
					break;
				case BAR_POSITION_DEFAULT:
				default:
					_currentMenuBarDesc.setPosition(1);
					break;
			}
            
            _aveDocument.setMenuBar(_currentMenuBarDesc);
		}
		else if (localName.equals("spreadScreenView") && _currentSpreadView != null)
		{
			// A spread screen view inside a spread view marks that spread view as able to use full
			// screen.
			_currentSpreadView.setCanUseFullScreen(true);
			_currentSpreadScreenView = new SpreadScreenViewDescription();
			
            String backgroundImageName = computeAbsPath(atts.getValue("backgroundImage"));
            if (backgroundImageName != null)
	        	_currentSpreadScreenView.setBackgroundImage(_context.getResources(), backgroundImageName);

            if (atts.getValue("itemShadow") != null)
			{
            	_currentSpreadScreenView.setItemShadow(atts.getValue("itemShadow").equals("1"));
			}
            if (atts.getValue("itemStrokeColor") != null)
            	_currentSpreadScreenView.setItemStrokeColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("itemStrokeColor"))));

            _currentSpreadView.setSpreadScreenViewDescription(_currentSpreadScreenView);
		}
		else if (localName.equals("spreadScreenMenuBar") && _currentSpreadScreenView != null)
		{
			// Replaces _currentMenuBarDesc, so the item tags that follow go into the spread
			// screen's bar rather than the main bar; its position is always 1, and the
			// spreadScreenView end tag clears it.
			_currentMenuBarDesc = new MenuBarDescription();
            if (atts.getValue("barType") != null)
            	_currentMenuBarDesc.setBarType(Integer.parseInt(atts.getValue("barType")));
            if (atts.getValue("height") != null)
	        	_currentMenuBarDesc.setHeight(Integer.parseInt(atts.getValue("height")));
            if (atts.getValue("color") != null)
	            _currentMenuBarDesc.setColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("color"))));

            String backgroundImageName = computeAbsPath(atts.getValue("backgroundImage"));
            if (backgroundImageName != null)
                _currentMenuBarDesc.setBackgroundImageFilePath(backgroundImageName);
            if (atts.getValue("translucent") != null)
                _currentMenuBarDesc.setTranslucent(atts.getValue("translucent").equals("1"));
            _currentMenuBarDesc.setAlwaysVisible(_currentMenuIsAlwaysVisible);
			_currentMenuBarDesc.setEnable(_currentMenuIsEnable);
			_currentMenuBarDesc.setPosition(1);
			_currentSpreadScreenView.setMenuBar(_currentMenuBarDesc);
		}	
		else if (localName.equals("item") && _currentMenuBarDesc != null)
		{
			// _currentItem stays set until the item end tag so nested action, actions and
			// spreadScreenView tags can attach to it.
			_currentItem = new MenuBarItemDescription();  
            
            if (atts.getValue("type") != null)
            {
            	int type = Integer.parseInt(atts.getValue("type"));
            	switch(type)
    			{
            	// type 25 is stored as type 13
    				case 25:
    					_currentItem.setType(MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES);
    					break;
    				default:
    					_currentItem.setType(Integer.parseInt(atts.getValue("type")));
    			}
            	
            }

            String imageName = computeAbsPath(atts.getValue("imageName"));
            if (imageName != null)
            	_currentItem.setImageFilePath(imageName);
            
            String selectedImageName = computeAbsPath(atts.getValue("selectedImage"));
            if (selectedImageName != null)
            	_currentItem.setSelectImageFilePath(selectedImageName);
            
            if (atts.getValue("title") != null)
            	_currentItem.setTitle(atts.getValue("title"));
            
			if (atts.getValue("textColor") != null)
			{
				_currentItem.setTextColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("textColor"))));
			}
			
			String backgroundName = computeAbsPath(atts.getValue("backgroundName"));
			if (backgroundName != null)
			{
				_currentItem.setBackgroundFilePath(backgroundName);
			}
            
            // Only one item per type is kept: a later item with a type already present is not
            // added, though _currentItem still points at it, so its nested actions go to that item
            // and never reach the bar.
            if (!_currentMenuBarDesc.hasItemType(_currentItem.getType()))
            {
				_currentMenuBarDesc.addItem(_currentItem);
            }
		}
		else if (localName.equals("action") && _currentItem != null)
		{
			// The new action parser also receives this opening tag; from here on the delegation
			// branch sends it every event until endElement sees the closing action tag.
			if(_actionParser == null)
			{
				_actionParser = new AVEActionParser(_aveDocument);
				_actionParser.setParentParser(this);
				_actionParser.startElement(namespaceURI, localName, qName, atts);
			}
		}
		else if(localName.equals("actions") && _currentItem != null)
		{
			if(_actionsParser == null)
			{
				// Same hand-over as for a single action, with the list parser taking all events
				// until the closing actions tag.
				_actionsParser = new AVEActionsParser<LayoutElementDescription>(_aveDocument, this);
				_actionsParser.startElement(namespaceURI, localName, qName, atts);
			}
		}
		else if (localName.equals("spreadScreenView") && _currentItem != null)
		{
			_currentSpreadScreenView = new SpreadScreenViewDescription();
			
            String backgroundImageName = computeAbsPath(atts.getValue("backgroundImage"));
            if (backgroundImageName != null)
	        	_currentSpreadScreenView.setBackgroundImage(_context.getResources(), backgroundImageName);

            if (atts.getValue("itemShadow") != null)
			{
            	_currentSpreadScreenView.setItemShadow(atts.getValue("itemShadow").equals("1"));
			}
            if (atts.getValue("itemStrokeColor") != null)
            	_currentSpreadScreenView.setItemStrokeColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("itemStrokeColor"))));

            _currentItem.setSpreadScreenViewDescription(_currentSpreadScreenView);
		}
		else if(localName.equals("menuButton"))
		{
			// These reflow tags read their attributes with no null checks, and each flag is true
			// only when its value is exactly "1".
			_reflowSettings.setMenuBarButtonEnabled(atts.getValue("enable").equals("1"));
		}
		else if(localName.equals("sceneOverlay"))
		{
			_reflowSettings.setSceneHighlightEnabled(atts.getValue("enable").equals("1"));
			_reflowSettings.setSceneHighlightColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("color"))));
			_reflowSettings.setChainedSceneUsed(atts.getValue("useChainedScene").equals("1"));
		}
		else if(localName.equals("pageOverlay"))
		{
			_reflowSettings.setPageOverlayEnabled(atts.getValue("enable").equals("1"));
			_reflowSettings.setPageOverlayColor(Color.parseColor(Constants.RGBAtoARGB(atts.getValue("color"))));
		}
		else if(localName.equals("articleLabel"))
		{
			_reflowSettings.setArticleLabelEnabled(atts.getValue("enable").equals("1"));
		}
		else if(localName.equals("guidedReading"))
		{
			_reflowSettings.setReadingMode(Constants.parseInt(atts.getValue("mode")));
		}
		else if(localName.equals("reflowToPDFZoomed"))
		{
			_reflowSettings.setReflowToPDFZoomedEnabled(atts.getValue("enable").equals("1"));
		}
		else if(localName.equals("linkHighlighter"))
		{
			// The highlighter and search settings stay open until their end tags, which hand them
			// to the reader settings; style, highlight and underline tags only act while one of
			// them is open.
			_linkHighlighter = new LinkHighlighter();
		}
		else if(localName.equals("searcher"))
		{
			_searchSettings = new SearchSettings();
		}
		else if(localName.equals("style"))
		{
			if(_linkHighlighter != null)
			{
				// The name "highlight" selects HIGHLIGHT and any other non-empty name selects
				// UNDERLINE; an empty or missing name leaves the type unchanged.
				String class_type = atts.getValue("name");
				if(!TextUtils.isEmpty(class_type))
				{
					_linkHighlighter.setType(class_type.equals("highlight") ? LinkHighlighter.HighlightType.HIGHLIGHT : LinkHighlighter.HighlightType.UNDERLINE);
				}

				_linkHighlighter.setPersistence(Constants.parseBoolean(atts.getValue("persistence"), true));
				_linkHighlighter.setDisplayDuration(Constants.parseInt(atts.getValue("displayDuration"), 0));
			}
		}
		else if(localName.equals("highlight"))
		{
			// When both a link highlighter and search settings are open, the same HighlightStyle
			// instance is given to both.
			if(_linkHighlighter != null || _searchSettings != null)
			{
				_highlightStyle = new HighlightStyle();
				String color = atts.getValue("color");
				if(!TextUtils.isEmpty(color))
				{
					// The color attributes here go to Color.parseColor as they are, whereas the
					// underline branch passes its color through RGBAtoARGB first.
					_highlightStyle.setColor(Color.parseColor(color));
				}
				String boderColor = atts.getValue("borderColor");
				if(!TextUtils.isEmpty(boderColor))
				{
					_highlightStyle.setBorderColor(Color.parseColor(boderColor));
				}
				// The border width is rounded half up: 1.6 gives 2.1, which the cast truncates to
				// 2, and a missing value defaults to 1.
				_highlightStyle.setThickness((int)(Constants.parseFloat(atts.getValue("borderWidth"), 1)+0.5F));
				_highlightStyle.setAlpha(Constants.parseFloat(atts.getValue("alpha"), 1));
				_highlightStyle.setPadding(Constants.parseFloat(atts.getValue("padding"), 0));

				if(_linkHighlighter != null)
				{
					_linkHighlighter.putStyle(LinkHighlighter.HighlightType.HIGHLIGHT, _highlightStyle);
				}
				if(_searchSettings != null)
				{
					_searchSettings.setHighlightStyle(_highlightStyle);
				}
			}
		}
		else if(localName.equals("underline"))
		{
			if(_linkHighlighter != null)
			{
				_highlightStyle = new HighlightStyle();
				String color = atts.getValue("color");
				if(!TextUtils.isEmpty(color))
				{
					_highlightStyle.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(color)));
				}
				// Line thickness is rounded the same way, so 2.5 becomes 3.
				_highlightStyle.setThickness((int)(Constants.parseFloat(atts.getValue("lineThickness"), 1)+0.5F));

				_linkHighlighter.putStyle(LinkHighlighter.HighlightType.UNDERLINE, _highlightStyle);
			}
		}
		else if(localName.equals("toolbars"))
		{
			_parsingToolbars = true;
		}
		else if(_parsingToolbars && localName.equals("sideToolbar"))
		{
			_parsingSideToolbar = true;
			_sideToolbar = new SideToolbarDescription();
			// Size defaults to 200 and side to code 1, which Side.decodeSide turns into an enum
			// value.
			_sideToolbar._dpSize = Constants.parseInt(atts.getValue("size"), 200);
			_sideToolbar._side = SideToolbarDescription.Side.decodeSide(Constants.parseInt(atts.getValue("side"), 1));
			
		}
		else if(_parsingSideToolbar && localName.equals("content"))
		{
			_parsingToolbarContents = true;
		}
		else if(_parsingToolbarContents)
		{
			// Inside a content tag, each tag met while no layout element parser is active is
			// looked up by name in the factory; the parser returned receives this opening tag and
			// takes over until it reports it is done, and tags the factory does not know are
			// logged and skipped.
			_layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
			
			if(_layoutElementParser != null)
			{
				_layoutElementParser.setParentParser(this);
				_layoutElementParser.startElement(namespaceURI, localName, qName, atts);
			}
			else
			{
				Log.d(LOG_TAG, "Unknown tag "+localName);
			}
		}
		else if(localName.equals("bookmarkNote"))
		{
			_parsingBookmarkNote = true;
		}
		else if(_parsingBookmarkNote && localName.equals("bookmark"))
		{
			_bookmarkDescription = new BookmarkDescription();
			_parsingBookmark = true;
		}
		else if(_parsingBookmark && localName.equals("quickActionButton"))
		{
			_quickActionButtonDescription = new QuickActionButtonDescription();
			
			_quickActionButtonDescription.setCheckedImagePath(computeAbsPath(atts.getValue("enableImage")));
			_quickActionButtonDescription.setUncheckedImagePath(computeAbsPath(atts.getValue("disableImage")));
			
			_quickActionButtonDescription.setX(Constants.parseInt(atts.getValue("x"), 0));
			_quickActionButtonDescription.setY(Constants.parseInt(atts.getValue("y"), 0));
			_quickActionButtonDescription.setWidth(Constants.parseInt(atts.getValue("width"), 0));
			_quickActionButtonDescription.setHeight(Constants.parseInt(atts.getValue("width"), 0));
			
			// The align value is used as an ordinal into AlignmentEnum, so the default 0 selects
			// its first constant.
			_quickActionButtonDescription.setAlignment(QuickActionButtonDescription.AlignmentEnum.values()[Constants.parseInt(atts.getValue("align"), 0)]);
			
		}
	}

	
	/**
	 * Ends are routed in the same order as starts, so a sub-parser's closing tags are seen by that
	 * sub-parser before this class looks at them.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		if (_layoutElementParser != null)
		{
			_layoutElementParser.endElement(namespaceURI, localName, qName);		

			// The layout element parser is asked after every end tag whether it is finished; when
			// it is, its description is appended to the side toolbar and the field is cleared so
			// the next content child gets a new parser.
			if(_layoutElementParser.isDone())
			{
				_sideToolbar._layoutElements.add(_layoutElementParser.getLayoutElementDescription());
				_layoutElementParser = null;
			}
			
		}
		else if(localName.equals("actions") && _actionsParser != null)
		{
			_actionsParser.endElement(namespaceURI, localName, qName);
			_currentItem.addAveActions(_actionsParser.getAveActions());
			_actionsParser = null;
		}
		else if (_actionsParser != null)
		{
			_actionsParser.endElement(namespaceURI, localName, qName);
		}
		else if (localName.equals("action") && _actionParser != null)
		{
			_actionParser.endElement(namespaceURI, localName, qName);
			_currentItem.addAveAction(_actionParser.getAction());
			_actionParser = null;
		}
		else if (_actionParser != null)
		{
			_actionParser.endElement(namespaceURI, localName, qName);
		}
		else if (localName.equals("topToolbar") || localName.equals("bottomToolbar"))
		{
			// Restores the defaults when a toolbar closes, so bars outside any toolbar are not
			// always-visible and are enabled.
			_currentMenuIsAlwaysVisible = false;
			_currentMenuIsEnable = true;
		}
		else if (localName.equals("spreadView"))
		{
			_currentSpreadView = null;
		}
		else if (localName.equals("spreadScreenView"))
		{
			// Also clears the menu bar field, so items after a spread screen view are not added to
			// the screen's bar.
			_currentSpreadScreenView = null;
			_currentMenuBarDesc = null;
		}
		else if (localName.equals("menuBar"))
		{
			_currentMenuBarDesc = null;
		}
		else if (localName.equals("item"))
		{
			_currentItem = null;
		}
		else if(localName.equals("pdfReader") || localName.equals("reflowReader"))
		{
			// Hands the ReflowSettings filled by the reflow tags to the reader settings when
			// either reader section closes.
			_aveDocument.getReaderSettings().setReflowSettings(_reflowSettings);
		}
		else if(localName.equals("linkHighlighter"))
		{
			_aveDocument.getReaderSettings().setLinkHighlighter(_linkHighlighter);
			// Cleared after the hand-over so style, highlight and underline tags outside this
			// section are ignored.
			_linkHighlighter = null;
		}
		else if(localName.equals("searcher"))
		{
			_aveDocument.getReaderSettings().setSearchSettings(_searchSettings);
			_searchSettings = null;
		}
		else if(_parsingToolbars && localName.equals("toolbars"))
		{
			_parsingToolbars = false;
		}
		
		else if(_parsingSideToolbar && localName.equals("sideToolbar"))
		{
			_parsingSideToolbar = false;
			// The side toolbar is stored only when its end tag arrives, after all its layout
			// elements have been added.
			_aveDocument.setSideToolbarDescription(_sideToolbar);
		}
		else if(_parsingBookmark && localName.equals("bookmark"))
		{
			// Attaches the button read inside this bookmark, or null if none was read, and clears
			// the field for the next bookmark.
			_bookmarkDescription.setActionButtonDescription(_quickActionButtonDescription);
			_quickActionButtonDescription = null;
			_parsingBookmark = false;
		}
		else if(_parsingBookmarkNote && localName.equals("bookmarkNote"))
		{
			_aveDocument.setBookmarkDescription(_bookmarkDescription);
		}
		else if(_parsingToolbarContents && localName.equals("content"))
		{
			_parsingToolbarContents = false;						
		}
		
	}

	/**
	 * Text is only forwarded to the active sub-parser; this class reads all of its own values from
	 * attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		if (_layoutElementParser != null)
		{
			_layoutElementParser.characters(ch, start, length);		
		}
		else if (_actionParser != null)
		{
			_actionParser.characters(ch, start, length);		
		}
		else if(_actionsParser != null)
		{
			_actionsParser.characters(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException
	{

		// For magazine documents the shared bar flags start as not always-visible and enabled;
		// other document types keep the field defaults, where enable is false.
		if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag)
		{
			_currentMenuIsAlwaysVisible = false;
            _currentMenuIsEnable = true;
        }
		super.startDocument();
	}

	public void parseDocument()
	{
		InputStream inputStream = null;
		// Asset files are opened through the context's AssetManager; if that throws, the stream
		// stays null and the inner parseDocument skips parsing.
		if (_isAssetsFile)
		{
			try {
				inputStream = _context.getAssets().open(_guiFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		else
		{
			// Other paths are opened through the shared InputStreamFactory.
			inputStream = InputStreamFactory.getInstance().createInputStream(_guiFilePath);												
		}
		
		parseDocument(inputStream);
	}
	
	private void parseDocument(InputStream inputStream)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Turns off external general and parameter entities so the XML cannot pull in outside
			// resources; a parser that does not support these features throws, and that is
			// ignored.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser implementation
		}
		SAXParser parser;
		// A parse error is logged and stops the parse; anything already stored in the document
		// before the error stays there.
		try {
			parser = factory.newSAXParser();
			if (inputStream != null)
				parser.parse(inputStream, this);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Parse error :" + e.getMessage());
			e.printStackTrace();
		}	
	}	
	
}
