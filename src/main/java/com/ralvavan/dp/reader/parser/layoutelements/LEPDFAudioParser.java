/*
 * Turns a pdfAudio element into a karaoke description whose single page stacks a PDF element and a
 * highlight layer. The start tag sets fixed karaoke and highlight defaults and creates both child
 * descriptions with ids derived from the element id. Nested tags then fill in the PDF source and
 * crop, the audio tracks and, per audioZone, the rectangles to highlight for one track. When
 * pdfAudio closes, a whole-area highlight is added if no zones were given, and the page is
 * assembled.
 */
package com.ralvavan.dp.reader.parser.layoutelements;

import android.graphics.Color;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutPageDescription;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser for pdfAudio layout elements, built as a LEKaraokeDescription
 */
public class LEPDFAudioParser extends LEParser<LEKaraokeDescription>
{

	LEPDFDescription _lePDFDescription;
	LEHighlightDescription _leHighlightDescription;
	List<Constants.Rect> _curZones;
	LEKaraokeDescription.HighlightDetails _highlightDetails;
	/**
	 * Decides whether a fileSource tag is an audio track or the PDF source.
	 */
	boolean _inAudioFiles = false;
	/**
	 * Audio track index for the audioZone being read, taken from audioFileId and defaulting to 0.
	 */
	int _curTrack = 0;

	/**
	 * Default constructor
	 * 
	 * @param aveDocument
	 */
	public LEPDFAudioParser(AVEDocument aveDocument)
	{
		super(aveDocument);
	}

	@Override
	public LEKaraokeDescription getLayoutElementDescription()
	{
		if (_layoutElementDescription == null)
		{
			_layoutElementDescription = new LEKaraokeDescription();
			_layoutElementDescription.setUniqueID(_aveDocument.createUniqueId());
		}

		return _layoutElementDescription;
	}

	@Override
	public boolean isParsingChildLayoutElement()
	{
		return false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		if (localName.contentEquals("pdfAudio"))
		{
			// Uses the description directly, so it must already exist, for example through
			// getLayoutElementDescription.
			_layoutElementDescription.setAutoPlay(false);
			_layoutElementDescription.setChannel(-1);
			_layoutElementDescription.setVersion("2.0");
			_layoutElementDescription.enablePDFAudioCompat(true);

			_highlightDetails = _layoutElementDescription.createHighlightDetails();
			_highlightDetails.setUseGradientColors(false);
			// A missing or unparseable highlightColor falls back to red; the second color copies
			// the main one, and gradients are off.
			_highlightDetails.setMainColor(Constants.parseColor(attributes.getValue("highlightColor"), Color.RED));
			_highlightDetails.setSecondColor(_highlightDetails.getMainColor());
			_highlightDetails.setApparitionDuration(250);
			_highlightDetails.setCornerRadius(5);
			_highlightDetails.setFadeDuration(250);
			_highlightDetails.setGradientDirection(0, 0, 1, 1);

			_lePDFDescription = new LEPDFDescription();
			_lePDFDescription.setFrame(getAbsoluteBounds(), getParentSize());
			// The suffixes keep the two child ids distinct from each other and from the element
			// id.
			_lePDFDescription.setId(attributes.getValue("id") + "__pdf__");
			_lePDFDescription.setUniqueID(_aveDocument.createUniqueId());
			_lePDFDescription.setPageIndex(Constants.parseInt(attributes.getValue("pageIndex"), 0));

			_leHighlightDescription = new LEHighlightDescription();
			_leHighlightDescription.setFrame(new Constants.Rect(getAbsoluteBounds()), getParentSize());
			_leHighlightDescription.setId(attributes.getValue("id") + "__highlights__");
			_leHighlightDescription.setUniqueID(_aveDocument.createUniqueId());
			_leHighlightDescription.setHighlightDetails(_highlightDetails);

		}
		else if (localName.contentEquals("fileSource") && !_inAudioFiles)
		{
			_lePDFDescription.setFileSource(parserFileSource(attributes));
		}
		else if (localName.contentEquals("content"))
		{
			float relativex = Constants.parseFloat(attributes.getValue("relativeX"));
			float relativey = Constants.parseFloat(attributes.getValue("relativeY"));
			float relativew = Constants.parseFloat(attributes.getValue("relativeWidth"));
			float relativeh = Constants.parseFloat(attributes.getValue("relativeHeight"));

			// Each crop rectangle is set only when its width and height are both positive, so a
			// zero or missing size leaves it unset.
			if (relativew > 0 && relativeh > 0)
			{
				_lePDFDescription.setSrcRectRelative(new Constants.Rect(relativex, relativey, relativew, relativeh));
			}

			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));

			if (w > 0 && h > 0)
			{
				_lePDFDescription.setSrcRect(new Constants.Rect(x, y, w, h));
			}

		}
		else if (localName.contentEquals("audioFiles"))
		{
			_inAudioFiles = true;
		}
		else if (localName.contentEquals("fileSource") && _inAudioFiles)
		{
			_layoutElementDescription.addAudioTracks(parserFileSource(attributes));
		}
		else if (localName.contentEquals("audioZone"))
		{
			// Rectangles are collected per audioZone and handed over as one group when the zone
			// closes.
			_curZones = new ArrayList<Constants.Rect>();
			_curTrack = Constants.parseInt(attributes.getValue("audioFileId"), 0);
		}
		else if (localName.contentEquals("rect"))
		{
			float x = Constants.parseFloat(attributes.getValue("x"));
			float y = Constants.parseFloat(attributes.getValue("y"));
			float w = Constants.parseFloat(attributes.getValue("width"));
			float h = Constants.parseFloat(attributes.getValue("height"));
			_curZones.add(new Constants.Rect(x, y, w, h));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		if (localName.contentEquals("audioFiles"))
			_inAudioFiles = false;
		else if (localName.contentEquals("audioZone"))
		{
			_leHighlightDescription.addHighlights(_curZones, _curTrack);
		}
		else if (localName.contentEquals("pdfAudio"))
		{
			// With tracks but no zones, one highlight covering the PDF source rectangle moved to
			// 0,0 is bound to track 0; with neither, only a debug message is logged.
			if (_leHighlightDescription.getHighlights().size() == 0)
			{
				if (_layoutElementDescription.getAudioTracks().size() > 0)
				{
					_curZones = new ArrayList<Constants.Rect>();
					Constants.Rect zone = new Constants.Rect(_lePDFDescription.getSrcRect());
					zone.origin.x = 0;
					zone.origin.y = 0;
					_curZones.add(zone);
					_leHighlightDescription.addHighlights(_curZones, 0);
				}
				else
				{
					Log.d("LEPDFAudioParser", "Invalid description, the enrichment has no audio tracks nor audio zones.");
				}
			}
			createPageInLayoutElement();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
	}

	/**
	 * Create a page in the layout element.
	 * 
	 */
	private void createPageInLayoutElement()
	{
		// Page size is the element's own size, e.g. bounds 100,200,400,300 give a 400 by 300 page
		// with the PDF frame at 0,0,400,300.
		LESubLayoutPageDescription page = new LESubLayoutPageDescription();
		page.setPageIndex("0");
		page.setLayoutDescriptions(_aveDocument.getLayoutDesc());
		page.setReaderSettings(_aveDocument.getReaderSettings());
		page.setScrollDirection(1);
		Constants.Rect rect = new Constants.Rect(getAbsoluteBounds());
		rect.origin.x = 0;
		rect.origin.y = 0;
		rect.size.height = Math.max(getAbsoluteBounds().size.height, rect.size.height);
		page.setSize(rect.size.clone());

		_lePDFDescription.setFrame(rect, getParentSize());
		page.add(_lePDFDescription);

		// The highlight layer spans the whole page and is added after the PDF, so both share one
		// coordinate space.
		_leHighlightDescription.setFrame(new Constants.Rect(0.0, 0.0, page.getSize().width, page.getSize().height), page.getSize().clone());
		page.add(_leHighlightDescription);

		_layoutElementDescription.addPage(page);
	}

}
