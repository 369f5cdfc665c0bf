/*
 * Describes a karaoke sub-layout: its audio tracks, word-timing file and highlight time codes,
 * auto-play settings, cache directory, channel and version. HighlightDetails and TimeCodes are
 * inner classes, created through createHighlightDetails, createTimeCodes or addHighlightTimes, so
 * each is tied to its karaoke description. setVersion also records through setIsVersionManaged
 * whether that version is in the managed list. Pages come from the parent's getPages.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;
import java.util.List;

public class LEKaraokeDescription extends LESubLayoutDescription {

	private static final long serialVersionUID = 1L;

    private int _channel;
	/**
	 * Created once and never replaced. setAudioTracks clears and refills this list, so a reference
	 * obtained from getAudioTracks stays current.
	 */
	private List<FileSource> _audioTracks = new ArrayList<FileSource>();

	private int _wordTimingDuration;	
	private String _wordTimingPath;
	/**
	 * Time codes are kept in the order they were added, with no sorting.
	 */
	private List<TimeCodes> _highlightTimes = new ArrayList<LEKaraokeDescription.TimeCodes>();

	private boolean _isAutoPlay;
	private long _autoPlayDelay = 0;

    private boolean _pdfAudioCompatEnabled;

	private String _cacheDirPath;

	public List<FileSource> getAudioTracks() {
		return _audioTracks;
	}

	public void setAudioTracks(List<FileSource> audioTracks) {
		// The list is cleared before copying. Passing the list from getAudioTracks therefore
		// leaves it empty, and a null argument throws in addAll after the list has already been
		// emptied.
		_audioTracks.clear();
        _audioTracks.addAll(audioTracks);
	}

	public void addAudioTracks(FileSource audioTracks) {
		_audioTracks.add(audioTracks);
	}
	
	public int getWordTimingDuration() {
		return _wordTimingDuration;
	}

	public void setWordTimingDuration(int wordTimingDuration) {
		this._wordTimingDuration = wordTimingDuration;
	}

	public String getWordTimingPath() {
		return _wordTimingPath;
	}

	public void setWordTimingPath(String wordTimingPath) {
		this._wordTimingPath = wordTimingPath;
	}

	public List<TimeCodes> getHighlightTimes() {
		// Returns the live list, so changes made by the caller affect this description.
		return _highlightTimes;
	}

	public void addHighlightTimes(int time, int sweepTime) {
		_highlightTimes.add(new TimeCodes(time, sweepTime));
	}
	
	public boolean isAutoPlay() {
		return _isAutoPlay;
	}

	public void setAutoPlay(boolean isAutoPlay) {
		this._isAutoPlay = isAutoPlay;
	}


	public class HighlightDetails {
		private int _apparitionDuration;
		private int _fadeDuration;
		
		private int _margin;
		private int _cornerRadius;
		
		private int _mainColor;
		private int _secondColor;
		private boolean _useGradientColors;
		private Rect _gradientDirection;

		public HighlightDetails() {
			super();
			
			// Defaults are zero durations, zero margin and radius, white for both colors, no
			// gradient and an empty (0,0,0,0) direction rect.
			_apparitionDuration = 0;
			_fadeDuration = 0;
			
			_margin = 0;
			_cornerRadius = 0;
			
			_mainColor = Color.WHITE;
			_secondColor = Color.WHITE;
			
			_gradientDirection = new Rect();
		}

		public int getApparitionDuration() {
			return _apparitionDuration;
		}

		public void setApparitionDuration(int apparitionDuration) {
			this._apparitionDuration = apparitionDuration;
		}

		public int getFadeDuration() {
			return _fadeDuration;
		}

		public void setFadeDuration(int fadeDuration) {
			this._fadeDuration = fadeDuration;
		}

		public int getMargin() {
			return _margin;
		}

		public void setMargin(int margin) {
			this._margin = margin;
		}

		public int getCornerRadius() {
			return _cornerRadius;
		}

		public void setCornerRadius(int cornerRadius) {
			this._cornerRadius = cornerRadius;
		}

		public int getMainColor() {
			return _mainColor;
		}

		public void setMainColor(int mainColor) {
			this._mainColor = mainColor;
		}

		public int getSecondColor() {
			return _secondColor;
		}

		public void setSecondColor(int secondColor) {
			this._secondColor = secondColor;
		}

		public boolean isUseGradientColors() {
			return _useGradientColors;
		}

		public void setUseGradientColors(boolean useGradientColors) {
			this._useGradientColors = useGradientColors;
		}

		public Rect getGradientDirection() {
			return _gradientDirection;
		}

		public void setGradientDirection(Rect gradientDirection) {
			// Stores a copy, so later changes to the caller's Rect do not reach this object.
			this._gradientDirection = new Rect(gradientDirection);
		}
		
		public void setGradientDirection(int xBegin, int yBegin, int xEnd, int yEnd) {
			// Changes the existing Rect in place, so a Rect previously returned by
			// getGradientDirection sees the new values.
			this._gradientDirection.set(xBegin, yBegin, xEnd, yEnd);
		}
	}
	public class TimeCodes {
		private int _time;
		private int _sweepTime;

		public TimeCodes(int time, int sweepTime) {
			this._time = time;
			this._sweepTime = sweepTime;
		}

		public int getSweepTime() {
			return _sweepTime;
		}

		public void setSweepTime(int sweepTime) {
			this._sweepTime = sweepTime;
		}

		public int getTime() {
			return _time;
		}

		public void setTime(int time) {
			_time = time;
		}

	}
	public void setCacheDirPath(String cacheDirPath) {
		_cacheDirPath = cacheDirPath;
	};
	
	public String getCacheDirPath() {
		return _cacheDirPath;
	}
	
	public void setAutoPlayDelay(long autoPlayDelay) {
		_autoPlayDelay = autoPlayDelay;
	};


    @Override
    public int getChannel() {
        return _channel;
    }

    @Override
    public void setChannel(int channel) {
        this._channel = channel;
    }

	public Page getFirstPage() {
		// Returns null when the sub-layout has no pages.
		return getPages().size() > 0 ? getPages().get(0) : null;
	}
	
	public long getAutoPlayDelay() {
		return _autoPlayDelay;
	}


	public HighlightDetails createHighlightDetails() {
		return new HighlightDetails();
	}

	public TimeCodes createTimeCodes(int time, int timeSweep) {
		return new TimeCodes(time, timeSweep);
	}

    /**
     * Only "2.0" is managed. The match is exact, so "2" or "2.0.0" are not, and null never
     * matches.
     */
    private static final String[] VERSIONS_MANAGE = new String[] { "2.0" };
    private String _currentVersion;

    public boolean isVersionManage(String version) {
        boolean isManage = false;
        for (String versionManages : VERSIONS_MANAGE) {
            if (versionManages.equals(version)) {
                isManage = true;
            }
        }
        return isManage;
    }

    public String getVersion() {
        return _currentVersion;
    }

    public void setVersion(String leVersion) {
        this._currentVersion = leVersion;
        // The managed flag is recomputed on every version change, so it always follows the latest
        // value.
        setIsVersionManaged(isVersionManage(_currentVersion));
    }

    public boolean isPDFAudioCompatEnabled() {
        return _pdfAudioCompatEnabled;
    }

    public void enablePDFAudioCompat(boolean pdfAudioCompatEnabled) {
        _pdfAudioCompatEnabled = pdfAudioCompatEnabled;
    }
}
