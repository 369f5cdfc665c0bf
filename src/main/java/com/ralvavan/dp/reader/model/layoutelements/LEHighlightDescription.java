/*
 * Holds the zone lists of a highlight layout element, each list stored as one entry with a track
 * number, plus one set of highlight details that uses the karaoke description's type. Entries are
 * appended in call order and never removed here, and getHighlights returns the live list, so
 * callers see every later addition.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/*
 * The extra data attached to an highlight
 */
public class LEHighlightDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	
	private List<HighlightEntry> _highlights = null;
	
	private LEKaraokeDescription.HighlightDetails _highlightDetails;
	

	/**
	 * An inner class, so each entry belongs to an enclosing description, and outside code gets
	 * entries only from the list that addHighlights fills.
	 */
	public class HighlightEntry
	{		
		List<Constants.Rect> _zones;
		
		int _track;
		
		
		HighlightEntry(List<Constants.Rect> zones)
		{
			// With no track given, the track is 0.
			this(zones, 0);
		}
		
		HighlightEntry(List<Constants.Rect> zones, int track)
		{
			_zones = zones;
			_track = track;
		}

		
		public List<Constants.Rect> getZones()
		{
			return _zones;
		}

		public int getTrack()
		{
			return _track;
		}
		
		
	}
	
	
	@SuppressLint("UseSparseArrays")
	public LEHighlightDescription()
	{
		_highlights = new ArrayList<HighlightEntry>();		
	}
	
	
	public List<HighlightEntry> getHighlights()
	{
		return _highlights;
	}
	
	
	public void addHighlights(List<Constants.Rect> highlightRect)
	{
		_highlights.add(new HighlightEntry(highlightRect));
	}

	
	public void addHighlights(List<Constants.Rect> highlightRect, int trackID)
	{
		_highlights.add(new HighlightEntry(highlightRect, trackID));
	}

	
	public LEKaraokeDescription.HighlightDetails getHighlightDetails()
	{
		return _highlightDetails;
	}
	
	public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails)
	{
		_highlightDetails = highlightDetails;
	}
	
	
		
}
