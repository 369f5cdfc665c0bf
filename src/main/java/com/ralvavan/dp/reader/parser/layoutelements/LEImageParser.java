/*
 * Builds an LEImageDescription from SAX events for an image or tile layout element, filling it in
 * as startElement, characters and endElement arrive. startElement copies attributes into the
 * description and turns on mode flags for Ken Burns, audio files, data and caption capture.
 * endElement turns those flags off again and, for caption-type elements, stores the text that
 * characters has gathered in a shared StringBuilder. All three handlers pass the event to the
 * superclass first and then act only while _actionParser is null. Ken Burns frames are read only
 * between the kenBurns start and end tags, and every element inside audioFiles is skipped.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LEImageParser extends LEParser<LEImageDescription>
{
    private static final String LOG_TAG = "LEImageParser";

    // Caption elements
    private StringBuilder _captionBuilder = new StringBuilder();
    /**
     * Caption visibility flags are read from the simpleCaption start tag and kept until its end
     * tag, where both are copied to the description. The full-screen flag also decides whether the
     * caption text is stored as the full-screen caption.
     */
    private boolean _captionForFullScreen = false;
    private boolean _captionForPictureInLayout = false;
    /**
     * True from a caption-type start tag until its matching end tag stores the buffered text.
     * endElement stores text only while this flag is set.
     */
    private boolean _isCaptionParsing = false;

    // KenBurn
    private boolean _parsingKenBurnsEffet;

    // Audio files
    private boolean _parsingAudioFiles = false;

    // Parsing data informations
    private boolean _isDataParsing = false;

    // ///////////////////////////////////////////////////////////////////////
    // //////////////////////// INIT AND MANAGE MODELE ///////////////////////
    // ///////////////////////////////////////////////////////////////////////

    public LEImageParser(AVEDocument aveDocument)
    {
        super(aveDocument);
    }

    /**
     * Creates the description on the first call and gives it an id from the document, so later
     * calls return the same object with the same id. The element handlers read
     * _layoutElementDescription directly rather than through this method.
     */
    @Override
    public LEImageDescription getLayoutElementDescription()
    {
        if(_layoutElementDescription == null)
        {
            _layoutElementDescription = new LEImageDescription();
            // Generate imageview's uniqueID
            _layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
        }
        return _layoutElementDescription;
    }

    /**
     * Always returns false, so image elements report no child layout elements.
     */
    @Override
    public boolean isParsingChildLayoutElement()
    {
        return false;
    }

    /**
     * Parse event start element
     * 
     * @param uri
     * @param localName
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The superclass receives every start event before this class looks at it, whatever
        // _actionParser holds.
        super.startElement(uri, localName, qName, attributes);

        // If there is another parser in charge don't parse
        if (_actionParser == null)
        {

            // Inside kenBurns only startFrame and endFrame are read. Every other tag is ignored
            // until the kenBurns end tag clears this flag.
            if (_parsingKenBurnsEffet)
            {
                if (localName.contentEquals("startFrame"))
                {
                    // A frame comes in one of three forms, tried in the order x, relativeX,
                    // contentX. RectF stores edges, so right and bottom are the width and height
                    // added to left and top. Absolute x and y values keep their sign.
                    if (attributes.getValue("x") != null)
                    {
                        RectF absoluteStartFrame = new RectF();
                        absoluteStartFrame.left = Constants.parseFloat(attributes.getValue("x"));
                        absoluteStartFrame.top = Constants.parseFloat(attributes.getValue("y"));
                        absoluteStartFrame.right = Constants.parseFloat(attributes.getValue("width")) + absoluteStartFrame.left;
                        absoluteStartFrame.bottom = Constants.parseFloat(attributes.getValue("height")) + absoluteStartFrame.top;
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(absoluteStartFrame);
                    }
                    else if (attributes.getValue("relativeX") != null)
                    {
                        // Relative offsets are negated before use. For example, relativeX 0.2 with
                        // relativeWidth 0.5 gives left -0.2 and right 0.3. This form goes to the
                        // separate relative start-frame setter.
                        RectF relativeStartFrame = new RectF();
                        relativeStartFrame.left = -1.0f * Constants.parseFloat(attributes.getValue("relativeX"));
                        relativeStartFrame.top = -1.0f * Constants.parseFloat(attributes.getValue("relativeY"));
                        relativeStartFrame.right = Constants.parseFloat(attributes.getValue("relativeWidth")) + relativeStartFrame.left;
                        relativeStartFrame.bottom = Constants.parseFloat(attributes.getValue("relativeHeight")) + relativeStartFrame.top;
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsRelStartFrame(relativeStartFrame);
                    }
                    else if (attributes.getValue("contentX") != null)
                    {
                        // Content coordinates are negated like the relative ones but are stored
                        // through the absolute start-frame setter.
                        RectF absoluteStartFrame = new RectF();
                        absoluteStartFrame.left = -1.0f * Constants.parseFloat(attributes.getValue("contentX"));
                        absoluteStartFrame.top = -1.0f * Constants.parseFloat(attributes.getValue("contentY"));
                        absoluteStartFrame.right = Constants.parseFloat(attributes.getValue("contentWidth")) + absoluteStartFrame.left;
                        absoluteStartFrame.bottom = Constants.parseFloat(attributes.getValue("contentHeight")) + absoluteStartFrame.top;
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsStartFrame(absoluteStartFrame);
                    }
                }
                else if (localName.contentEquals("endFrame"))
                {
                    // endFrame accepts the same three forms as startFrame and stores them through
                    // the end-frame setters.
                    if (attributes.getValue("x") != null)
                    {
                        RectF absoluteStartFrame = new RectF();
                        absoluteStartFrame.left = Constants.parseFloat(attributes.getValue("x"));
                        absoluteStartFrame.top = Constants.parseFloat(attributes.getValue("y"));
                        absoluteStartFrame.right = Constants.parseFloat(attributes.getValue("width")) + absoluteStartFrame.left;
                        absoluteStartFrame.bottom = Constants.parseFloat(attributes.getValue("height")) + absoluteStartFrame.top;
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(absoluteStartFrame);
                    }
                    else if (attributes.getValue("relativeX") != null)
                    {
                        RectF relativeStartFrame = new RectF();
                        relativeStartFrame.left = -1.0f * Constants.parseFloat(attributes.getValue("relativeX"));
                        relativeStartFrame.top = -1.0f * Constants.parseFloat(attributes.getValue("relativeY"));
                        relativeStartFrame.right = Constants.parseFloat(attributes.getValue("relativeWidth")) + relativeStartFrame.left;
                        relativeStartFrame.bottom = Constants.parseFloat(attributes.getValue("relativeHeight")) + relativeStartFrame.top;
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsRelEndFrame(relativeStartFrame);
                    }
                    else if (attributes.getValue("contentX") != null)
                    {
                        RectF absoluteStartFrame = new RectF();
                        absoluteStartFrame.left = -1.0f * Constants.parseFloat(attributes.getValue("contentX"));
                        absoluteStartFrame.top = -1.0f * Constants.parseFloat(attributes.getValue("contentY"));
                        absoluteStartFrame.right = Constants.parseFloat(attributes.getValue("contentWidth")) + absoluteStartFrame.left;
                        absoluteStartFrame.bottom = Constants.parseFloat(attributes.getValue("contentHeight")) + absoluteStartFrame.top;
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsEndFrame(absoluteStartFrame);
                    }
                }
            }
            else if (!_parsingAudioFiles)
            {
                // image and tile share the same attribute handling. Each attribute is optional and
                // is applied only when present, so an absent attribute leaves the earlier value in
                // place.
                if (localName.contentEquals("image") || localName.contentEquals("tile"))
                {
                    if (attributes.getValue("isButton") != null)
                        _layoutElementDescription.setIsButton(Constants.parseBoolean(attributes.getValue("isButton")));
                    if (attributes.getValue("fullScreen") != null)
                        _layoutElementDescription.setFullScreen(Constants.parseBoolean(attributes.getValue("fullScreen")));
                    if (attributes.getValue("transparentInLayout") != null)
                        _layoutElementDescription.setTransparentInLayout(Constants.parseBoolean(attributes.getValue("transparentInLayout")));
                    if (attributes.getValue("fileName") != null)
                    {
                        // The file name is set together with the document path. A prefix attribute
                        // further down replaces it.
                        _layoutElementDescription.setFileName(_aveDocument.getDocumentPath(), attributes.getValue("fileName"));
                    }
                    if (attributes.getValue("_displayName") != null)
                    {
                        _layoutElementDescription.setDisplayName(attributes.getValue("_displayName"));
                    }
                    if (attributes.getValue("galleryScale") != null)
                    {
                        _layoutElementDescription.setGalleryScale(Constants.parseInt(attributes.getValue("galleryScale")));
                    }
                    // Without cellBackgroundColor, an image gets a default of alpha 150 with grey
                    // 50 in each channel, while a tile keeps whatever colour it already had.
                    String cellBackgroundColor = attributes.getValue("cellBackgroundColor");
                    if (cellBackgroundColor != null)
                    {
                        try
                        {
                            // The attribute is read as RGBA, so it is reordered to ARGB before
                            // Color.parseColor. A value that fails to convert is logged and the
                            // colour is left unchanged.
                            _layoutElementDescription.setCellBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(cellBackgroundColor)));
                        }
                        catch (Exception e)
                        {
                            Log.e("LEImageParser", "Problem color conversion : " + cellBackgroundColor);
                            e.printStackTrace();
                        }
                    }
                    else if (localName.contentEquals("image"))
                    {
                        _layoutElementDescription.setCellBackgroundColor(Color.argb(150, 50, 50, 50));
                    }
                    if (attributes.getValue("panZoom") != null)
                    {
                        boolean isActivatedPanZoom = Constants.parseBoolean(attributes.getValue("panZoom"));

                        _layoutElementDescription.setPanZoom(isActivatedPanZoom);
                    }
                    // Tiling attributes are read only when pan-zoom is on, whether it was set by
                    // this tag's panZoom attribute just above or earlier.
                    if (_layoutElementDescription.isPanZoom())
                    {
                        if (attributes.getValue("maxWidth") != null)
                        {
                            _layoutElementDescription.setPZMaxWidth(Constants.parseInt(attributes.getValue("maxWidth")));
                        }
                        if (attributes.getValue("tileWidth") != null)
                        {
                            _layoutElementDescription.setPZTileWidth(Constants.parseInt(attributes.getValue("tileWidth")));
                        }
                        if (attributes.getValue("imageFormat") != null)
                        {
                            _layoutElementDescription.setPZImageFormat(attributes.getValue("imageFormat"));
                        }
                        if (attributes.getValue("realImageFormat") != null)
                        {
                            _layoutElementDescription.setPZReelImageFormat(attributes.getValue("realImageFormat"));
                        }
                        if (attributes.getValue("realWidth") != null)
                        {
                            _layoutElementDescription.setPZRealWidth(Constants.parseInt(attributes.getValue("realWidth")));
                        }
                        if (attributes.getValue("realHeight") != null)
                        {
                            _layoutElementDescription.setPZRealHeight(Constants.parseInt(attributes.getValue("realHeight")));
                        }
                    }
                    // A prefix builds the file name as prefix.extension. Without an extension
                    // attribute, the real image format is used instead, which realImageFormat on
                    // this same tag has already set. For example, prefix "p" with realImageFormat
                    // "jpg" gives "p.jpg".
                    if (attributes.getValue("prefix") != null)
                    {
                        String extension = attributes.getValue("extension");
                        if (extension == null)
                        {
                            extension = _layoutElementDescription.getPZReelImageFormat();
                        }

                        _layoutElementDescription.setTilesExtension(extension);
                        _layoutElementDescription.setFileName(_aveDocument.getDocumentPath(), attributes.getValue("prefix") + "." + extension);
                    }
                }
                else if (localName.contentEquals("audioFiles"))
                {
                    // Everything nested in audioFiles is skipped until its end tag.
                    _parsingAudioFiles = true;
                }
                else if (localName.contentEquals("kenBurns"))
                {
                    // A fresh KenBurnsDescription replaces any earlier one, and the flag routes
                    // the following frame tags to the branch above.
                    _parsingKenBurnsEffet = true;
                    _layoutElementDescription.setKenBurnsDescription(_layoutElementDescription.new KenBurnsDescription());
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsDelay(Constants.parseFloat(attributes.getValue("delay")));
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsDuration(Constants.parseFloat(attributes.getValue("duration")));
                    // A curve value that the setter rejects with IllegalArgumentException is
                    // logged, and the mode and amplitude are still read afterwards.
                    try
                    {
                        _layoutElementDescription.getKenBurnsDescription().setKenBurnsCurve(attributes.getValue("curve"));
                    }
                    catch (IllegalArgumentException e)
                    {
                        Log.i("ImageLEParse", "KenBurns setCurve() param was : " + attributes.getValue("curve"));
                        Log.w("ImageLEParse", "KenBurns setCurve() : " + e.toString());
                    }
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsMode(attributes.getValue("kenBurnsMode"));
                    _layoutElementDescription.getKenBurnsDescription().setKenBurnsAmplitude(Constants.parseFloat(attributes.getValue("amplitude")));

                }
                else if (localName.contentEquals("fileSource") && isDirectChildNodeParsing())
                {
                    // fileSource is taken only when isDirectChildNodeParsing() returns true,
                    // whereas thumbSource has no such check.
                    _layoutElementDescription.setFileSource(parserFileSource(attributes));
                }
                else if (localName.contentEquals("thumbSource"))
                {
                    _layoutElementDescription.setThumbSource(parserFileSource(attributes));
                }
                else if (localName.contentEquals("content"))
                {
                    String widtString = attributes.getValue("relativeWidth");
                    String heightString = attributes.getValue("relativeHeight");
                    // Relative offsets are negated, as for Ken Burns frames.
                    float x = -1.0f * Constants.parseFloat(attributes.getValue("relativeX"));
                    float y = -1.0f * Constants.parseFloat(attributes.getValue("relativeY"));
                    float w = Constants.parseFloat(widtString);
                    float h = Constants.parseFloat(heightString);

                    // A zero or negative width or height falls back to the whole image, (0, 0, 1,
                    // 1). For example, relativeWidth 0 with relativeX 0.3 gives x 0 rather than
                    // -0.3.
                    if (w <= 0 || h <= 0)
                    {
                        x = 0;
                        y = 0;
                        w = 1;
                        h = 1;
                    }
                    _layoutElementDescription.setRelativeTransformRect(new Constants.Rect(x, y, w, h));
                }
                else if (localName.contentEquals("simpleCaption"))
                {
                    // Both flags are held until the end tag. The second argument passed with each
                    // attribute is false for the layout caption and true for full screen.
                    _captionForPictureInLayout = Constants.parseBoolean(attributes.getValue("showCaption"), false);
                    _captionForFullScreen = Constants.parseBoolean(attributes.getValue("showCaptionFullScreen"), true);
                    // Emptying the buffer here drops any text gathered before this tag, so only
                    // the caption's own text remains at its end tag.
                    _captionBuilder.setLength(0);
                    _isCaptionParsing = true;
                }
                else if (localName.contentEquals("data"))
                {
                    // title, author, description and date are captured only while this flag is
                    // set.
                    _isDataParsing = true;
                }
                else if (localName.contentEquals("title") && _isDataParsing == true)
                {
                    // Each captured data child starts with an empty buffer and turns capture on,
                    // and endElement stores the text according to the tag name.
                    _captionBuilder.setLength(0);
                    _isCaptionParsing = true;
                }
                else if (localName.contentEquals("author") && _isDataParsing == true)
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing = true;
                }
                else if (localName.contentEquals("description") && _isDataParsing == true)
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing = true;
                }
                else if (localName.contentEquals("date") && _isDataParsing == true)
                {
                    _captionBuilder.setLength(0);
                    _isCaptionParsing = true;
                }
                else if (localName.contentEquals("htmlCaption"))
                {
                    // htmlCaption is captured whether or not it sits inside data.
                    _captionBuilder.setLength(0);
                    _isCaptionParsing = true;
                }

            }
        }
    }

    /**
     * Parse event end element
     * 
     * @param uri
     * @param localName
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // The superclass receives the end event before the flags here change.
        super.endElement(uri, localName, qName);

        // If there is no sub LayoutElement parser
        if (_actionParser == null)
        {
            // Ending kenBurns or audioFiles returns startElement to normal tag handling.
            if (localName.contentEquals("kenBurns"))
            {
                _parsingKenBurnsEffet = false;
            }
            else if (localName.contentEquals("audioFiles"))
            {
                _parsingAudioFiles = false;
            }
            else if (localName.equals("simpleCaption") && _isCaptionParsing)
            {
                // The visibility flags and the caption text are stored only here, at the end tag.
                // The text also becomes the full-screen caption when the full-screen flag is set.
                _layoutElementDescription.setShowedCaption(_captionForPictureInLayout);
                _layoutElementDescription.setShowedCaptionFullScreen(_captionForFullScreen);
                _layoutElementDescription.setCaption(_captionBuilder.toString());
                if (_captionForFullScreen)
                {
                    _layoutElementDescription.setFullScreenCaption(_captionBuilder.toString());
                }
                _isCaptionParsing = false;
            }

            else if (localName.equals("title") && _isCaptionParsing == true && _isDataParsing == true)
            {
                // Data fields are stored only while both the capture flag and the data flag are
                // still set.
                _layoutElementDescription.setDataTitle(_captionBuilder.toString());
                _isCaptionParsing = false;
            }
            else if (localName.equals("author") && _isCaptionParsing == true && _isDataParsing == true)
            {
                _layoutElementDescription.setDataAuthor(_captionBuilder.toString());
                _isCaptionParsing = false;
            }
            else if (localName.equals("description") && _isCaptionParsing == true && _isDataParsing == true)
            {
                _layoutElementDescription.setDataDescription(_captionBuilder.toString());
                _isCaptionParsing = false;
            }
            else if (localName.equals("htmlCaption") && _isCaptionParsing)
            {
                _layoutElementDescription.setHtmlCaption(_captionBuilder.toString());
                _isCaptionParsing = false;
            }
            else if (localName.equals("date") && _isCaptionParsing == true && _isDataParsing == true)
            {
                try
                {
                    // The date text must read year/month/day with slashes. Text that does not
                    // parse leaves the date unset and prints the stack trace, and capture ends
                    // either way.
                    _layoutElementDescription.setDataDate(new SimpleDateFormat("yyyy/MM/dd").parse(_captionBuilder.toString()));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                _isCaptionParsing = false;
            }
            else if (localName.equals("data") && _isDataParsing == true)
            {
                // Leaving data stops the title, author, description and date branches from
                // matching.
                _isDataParsing = false;
            }

        }
    }

    /**
     * Parse the xml element's values
     * 
     * @param ch
     * @param start
     * @param length
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        // Text is passed to the superclass before it is buffered.
        super.characters(ch, start, length);

        if (_actionParser == null)
        {
            // Every text chunk is appended while no action parser is active, including text
            // between unrelated tags. SAX may split one text node across several calls, and
            // appending keeps the pieces together. Caption start tags empty the buffer, so only
            // the current element's text reaches the description.
            _captionBuilder.append(ch, start, length);
        }
    }

}
