/*
 * Holds the settings of one image layout element: its file and thumbnail sources, display flags,
 * caption texts, pan-zoom tile parameters, descriptive metadata and an optional Ken Burns
 * animation. Rectangles are stored as Constants.Rect (origin plus size) and converted to and from
 * Android RectF (left, top, right, bottom) in the getters and setters. clone replaces the file
 * sources, the content rect and the Ken Burns description in the copy with clones of their own.
 * getPZSizeToApply turns the real pan-zoom size and the maximum width into the size to display.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LEImageDescription extends LayoutElementDescription implements Serializable{

	private static final long serialVersionUID = 1L;
	private FileSource _fileSource;
	private FileSource _thumbSource;
	
	private String _fileName;
	private String _filePath;
	
	private boolean _isUserInteractionEnabled;
	private boolean _isFullScreen;
	private boolean _isTransparentInLayout;
	/**
	 * Stored as origin plus size; getRelativeContentRect exposes it as a RectF.
	 */
	private Constants.Rect _relContentRect;
	private int _cellBackgroundColor;
	private boolean _isShowPageControl;
	private String _caption;
	private boolean _isShowedCaption = false;
	private boolean _isShowedCaptionFullScreen = false;

	// Le titre d'image
	private String _fullScreenCaption;

	// PZ
	private boolean _isPanZoom = false;
	/**
	 * Upper bound for the longer side of the image in getPZSizeToApply, compared with the width
	 * for landscape and with the height for portrait.
	 */
	private int _pzMaxWidth;
	private String _tilesExtension;
	private int _pzTileWidth;
	/**
	 * Defaults to "jpg" and can only change to one of the three values that setPZImageFormat
	 * accepts.
	 */
	private String _pzImageFormat = "jpg";
	private String _pzReelImageFormat = "jpg";

	/**
	 * Source pixel size that getPZSizeToApply scales. Both values stay 0 until set, which gives a
	 * 0/0 ratio there.
	 */
	private int _pzRealWidth;
	private int _pzRealHeight;
	
	private String _dataTitle;
	private String _dataAuthor;
	private Date _dataDate;
	private String _dataDescription;

	private String _htmlCaption;

	private boolean _isButton = false;


	private String _displayName;

    private int _galleryScale;

    private boolean _isBackgroundEnrichment;

	public FileSource getFileSource() {
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource) {
		// Only the first non-null source is kept, and later calls are ignored. Passing null while
		// no source is set keeps the field null, so a later call can still set it.
		if (_fileSource == null) {
			_fileSource = fileSource;
		}
	}
	
	public FileSource getThumbSource() {
		return _thumbSource;
	}

	public void setThumbSource(FileSource fileThumb) {
		_thumbSource = fileThumb;
	}

	@Deprecated
	public String getFileName() {
		return _fileName;
	}

	@Deprecated
	public void setFileName(String baseFileName, String fileName) {
		_fileName = fileName;
		// Joins the base and the name with the platform separator. For example, "dir" and "a.jpg"
		// give "dir/a.jpg" on Android. A null base becomes the text "null" through string
		// concatenation.
		_filePath = baseFileName+File.separator+fileName;
	}

	@Deprecated
	public String getFilePath() {
		return _filePath;
	}

	public boolean isUserInteractionEnabled() {
		return _isUserInteractionEnabled;
	}

	public void setUserInteractionEnabled(boolean isUserInteractionEnabled) {
		this._isUserInteractionEnabled = isUserInteractionEnabled;
	}

	public boolean isFullScreen() {
		return _isFullScreen;
	}
	
	public void setFullScreen(boolean isFullScreen) {
		this._isFullScreen = isFullScreen;
	}
	
	public boolean isTransparentInLayout() {
		return _isTransparentInLayout;
	}

	public void setTransparentInLayout(boolean isTransparent) {
		this._isTransparentInLayout = isTransparent;
	}

	public RectF getRelativeContentRect() {
		if (_relContentRect == null)
			return null;
		
		// Converts origin and size into edges. For example, origin (10,20) with size 30x40 gives
		// RectF(10, 20, 40, 60).
		return new RectF(
				(float)(_relContentRect.origin.x), 
				(float)(_relContentRect.origin.y), 
				(float)(_relContentRect.origin.x + _relContentRect.size.width), 
				(float)(_relContentRect.origin.y + _relContentRect.size.height)
				);
	}
	
	public void setRelativeTransformRect(Constants.Rect rect) {
		// Keeps the caller's instance rather than a copy.
		_relContentRect = rect;
	}
	
	public void setRelativeTransformRect(RectF rect) {
		// A null argument is ignored and the previous rectangle stays. Otherwise right and bottom
		// are turned back into width and height, the inverse of getRelativeContentRect.
		if (rect != null)
			_relContentRect = new Constants.Rect(rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
	}

	public int getCellBackgroundColor() {
		return _cellBackgroundColor;
	}
	
	public void setCellBackgroundColor(int color) {
		this._cellBackgroundColor = color;
	}

	public boolean _isShowPageControl() {
		return _isShowPageControl;
	}

	public void setShowPageControl(boolean _isShowPageControl) {
		this._isShowPageControl = _isShowPageControl;
	}
	
	public void setCaption(String legende) {
		_caption = legende;
	}
	
	public String getCaption() {
		return _caption;
	}
	
	public boolean isShowedCaption() {
		return _isShowedCaption;
	}

	public void setShowedCaption(boolean show) {
		_isShowedCaption = show;
	}
	
	public boolean isShowedCaptionFullScreen() {
		return _isShowedCaptionFullScreen;
	}

	public void setShowedCaptionFullScreen(boolean show) {
		_isShowedCaptionFullScreen = show;
	}

	public void setFullScreenCaption(String parsingCaption) {
		_fullScreenCaption = parsingCaption;
	}

	public String getFullScreenCaption() {
		return _fullScreenCaption;
	}

	public boolean isPanZoom() {
		return _isPanZoom;
	}

	public void setPanZoom(boolean isPanZoom) {
		this._isPanZoom = isPanZoom;
	}

	public int getPZMaxWidth() {
		return _pzMaxWidth;
	}

	public void setPZMaxWidth(int maxWidth) {
		this._pzMaxWidth = maxWidth;
	}

	public int getPZTileWidth() {
		return _pzTileWidth;
	}

	public void setPZTileWidth(int tilesWidth) {
		this._pzTileWidth = tilesWidth;
	}

	public String getPZImageFormat() {
		return _pzImageFormat;
	}

	public void setPZImageFormat(String pzImageFormat) {
		// Matching is exact and case-sensitive, so "JPG" or "gif" leaves the previous format in
		// place. Calling contentEquals on a null argument throws a NullPointerException.
		if (pzImageFormat.contentEquals("jpg")) {
			_pzImageFormat = pzImageFormat;
		} else if (pzImageFormat.contentEquals("jpeg")) {
			_pzImageFormat = pzImageFormat;
		} else if (pzImageFormat.contentEquals("png")) {
			_pzImageFormat = pzImageFormat;
		}
	}

	public String getPZReelImageFormat() {
		return _pzReelImageFormat;
	}

	public void setPZReelImageFormat(String pzReelImageFormat) {
		// Uses the same three-value filter as setPZImageFormat, applied to the separate reel
		// format, which also defaults to "jpg".
		if (pzReelImageFormat.contentEquals("jpg")) {
			_pzReelImageFormat = pzReelImageFormat;
		} else if (pzReelImageFormat.contentEquals("jpeg")) {
			_pzReelImageFormat = pzReelImageFormat;
		} else if (pzReelImageFormat.contentEquals("png")) {
			_pzReelImageFormat = pzReelImageFormat;
		}
	}

	public String getTilesExtension() {
		return _tilesExtension;
	}

	public void setTilesExtension(String _tilesExtension) {
		this._tilesExtension = _tilesExtension;
	}


	/**
	 * Stays null when the image has no Ken Burns animation.
	 */
	private KenBurnsDescription _kenBurnsDescription;

	public KenBurnsDescription getKenBurnsDescription() {
		return _kenBurnsDescription;
	}

	public void setKenBurnsDescription(KenBurnsDescription kenBurnsDescription) {
		_kenBurnsDescription = kenBurnsDescription;
	}

	/**
	 * This is an inner (non-static) class, so every instance is tied to an enclosing
	 * LEImageDescription. Frames are kept in two forms: absolute frames as Constants.Rect through
	 * the default serialization, and relative frames as transient RectF fields that writeObject
	 * and readObject carry as float arrays.
	 */
	public class KenBurnsDescription implements Cloneable, Serializable{
		private static final long serialVersionUID = -5893909699767738728L;

		private Constants.Rect _kenBurnsAbsStartFrame;
		private Constants.Rect _kenBurnsAbsEndFrame;
		private String	 _kenBurnsMode;

		
		private transient RectF _kenBurnsRelStartFrame = null;
		private transient RectF _kenBurnsRelEndFrame = null;

		private void writeObject(ObjectOutputStream out) throws IOException {
			// defaultWriteObject writes the non-transient fields first. The start frame and then
			// the end frame follow, each as a float[4] or null, and readObject reads them back in
			// that same order.
			out.defaultWriteObject();
			out.writeObject(toArray(_kenBurnsRelStartFrame));
			out.writeObject(toArray(_kenBurnsRelEndFrame));
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			try {
				// Each frame is read back into a RectF, or stays null when null was written.
				_kenBurnsRelStartFrame = toRectF((float[]) in.readObject());
				_kenBurnsRelEndFrame = toRectF((float[]) in.readObject());
			} catch (OptionalDataException e) {
				// Streams saved without the relative frames leave them null.
			}
		}

		private float[] toArray(RectF r) {
			// The array order is left, top, right, bottom, which toRectF expects at indexes 0 to
			// 3.
			return r == null ? null : new float[] {r.left, r.top, r.right, r.bottom};
		}

		private RectF toRectF(float[] a) {
			return a == null ? null : new RectF(a[0], a[1], a[2], a[3]);
		}
		
		private float _kenBurnsDelay;
		private float _kenBurnsDuration;
		private String _kenBurnsCurve;
		private float _kenBurnsAmplitude;

		public KenBurnsDescription() {
			super();
		}

		/**
		 * Only the two relative frames count toward validity. The absolute frames and the timing
		 * values are not checked.
		 */
		public boolean isValid() {
			return (_kenBurnsRelStartFrame != null && _kenBurnsRelEndFrame != null);
		}
		
		public RectF getKenBurnsRelStartFrame() {
			return _kenBurnsRelStartFrame;
		}

		public void setKenBurnsRelStartFrame(RectF kenBurnsStartFrame) {
			this._kenBurnsRelStartFrame = kenBurnsStartFrame;
		}

		public RectF getKenBurnsRelEndFrame() {
			return _kenBurnsRelEndFrame;
		}

		public void setKenBurnsRelEndFrame(RectF kenBurnsEndFrame) {
			this._kenBurnsRelEndFrame = kenBurnsEndFrame;
		}

		public RectF getKenBurnsStartFrame() {
			if (_kenBurnsAbsStartFrame == null)
				return null;
			
			// Uses the same origin and size to edge conversion as getRelativeContentRect,
			// returning a new RectF on each call.
			return new RectF(
					(float)(_kenBurnsAbsStartFrame.origin.x), 
					(float)(_kenBurnsAbsStartFrame.origin.y), 
					(float)(_kenBurnsAbsStartFrame.origin.x + _kenBurnsAbsStartFrame.size.width), 
					(float)(_kenBurnsAbsStartFrame.origin.y + _kenBurnsAbsStartFrame.size.height)
					);
		}

		public void setKenBurnsStartFrame(RectF kenBurnsStartFrame) {
			// A null argument is ignored and the previous absolute frame is kept.
			if (kenBurnsStartFrame != null)
				this._kenBurnsAbsStartFrame = new Constants.Rect(kenBurnsStartFrame.left, kenBurnsStartFrame.top, kenBurnsStartFrame.right - kenBurnsStartFrame.left, kenBurnsStartFrame.bottom - kenBurnsStartFrame.top);
		}

		public RectF getKenBurnsEndFrame() {
			if (_kenBurnsAbsEndFrame == null)
				return null;
			
			return new RectF(
					(float)(_kenBurnsAbsEndFrame.origin.x), 
					(float)(_kenBurnsAbsEndFrame.origin.y), 
					(float)(_kenBurnsAbsEndFrame.origin.x + _kenBurnsAbsEndFrame.size.width), 
					(float)(_kenBurnsAbsEndFrame.origin.y + _kenBurnsAbsEndFrame.size.height)
					);
		}

		public void setKenBurnsEndFrame(RectF kenBurnsEndFrame) {
			// A null argument is ignored, as in setKenBurnsStartFrame.
			if (kenBurnsEndFrame != null)
				this._kenBurnsAbsEndFrame = new Constants.Rect(kenBurnsEndFrame.left, kenBurnsEndFrame.top, kenBurnsEndFrame.right - kenBurnsEndFrame.left, kenBurnsEndFrame.bottom - kenBurnsEndFrame.top);
		}

		public float getKenBurnsDelay() {
			return _kenBurnsDelay;
		}

		public void setKenBurnsDelay(float kenBurnsDelay) {
			this._kenBurnsDelay = kenBurnsDelay;
		}

		public float getKenBurnsDuration() {
			return _kenBurnsDuration;
		}

		public void setKenBurnsDuration(float kenBurnsDuration) {
			this._kenBurnsDuration = kenBurnsDuration;
		}

		public String getKenBurnsCurve() {
			return _kenBurnsCurve;
		}

		public void setKenBurnsCurve(String kenBurnsCurve) {
			this._kenBurnsCurve = kenBurnsCurve;
		}

		public float getKenBurnsAmplitude() {
			return _kenBurnsAmplitude;
		}

		public void setKenBurnsAmplitude(float kenBurnsAmplitude) {
			this._kenBurnsAmplitude = kenBurnsAmplitude;
		}

		public void setKenBurnsMode(String kenBurnsMode) {
			_kenBurnsMode = kenBurnsMode;
		}

		public int getKenBurnsMode() {
			// Defaults to fill. Fit is chosen when the mode text contains "fit" anywhere or equals
			// "1101" exactly. For example, "aspectFit" gives FIT_MODE_FIT, while "fill" or null
			// gives FIT_MODE_FILL.
			int mode = KenBurnsImageView.FIT_MODE_FILL;
			
			if (_kenBurnsMode != null)
				if (_kenBurnsMode.contains("fit") || _kenBurnsMode.contentEquals("1101"))
					mode = KenBurnsImageView.FIT_MODE_FIT;
			
			return mode;
		}

		@Override
		public Object clone() {
			KenBurnsDescription result = null;
			try {
				// super.clone copies every field, so the relative RectF frames and the strings are
				// shared with the original. Only the absolute frames below are replaced by their
				// own clones.
				result = (KenBurnsDescription) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
			if (_kenBurnsAbsStartFrame != null) {
				result._kenBurnsAbsStartFrame = (Constants.Rect) _kenBurnsAbsStartFrame.clone();
			}
			if (_kenBurnsAbsEndFrame != null) {
				result._kenBurnsAbsEndFrame = (Constants.Rect) _kenBurnsAbsEndFrame.clone();
			}
			
			return result;
		}
	}
	
	/**
	 * Debug
	 */
	@Override
	public void addDebugExtras(Map<String, Object> debugExtras) {
		super.addDebugExtras(debugExtras);
		// Records the absolute path of the file source, or the literal text "null" when none is
		// set.
		debugExtras.put("fileSource", _fileSource != null ? _fileSource.getAbsoluteFilePath() : "null");
	}
	
	@Override
	public Object clone() {
		LEImageDescription result = (LEImageDescription) super.clone();
		
		// Assigns _uniqueId explicitly so the copy carries this element's id.
		result._uniqueId = _uniqueId;
		
		// A null source, thumbnail, rectangle or Ken Burns description stays null in the copy.
		if (_fileSource != null) {
			result._fileSource = (FileSource) _fileSource.clone();
		}
		if (_thumbSource != null) {
			result._thumbSource = (FileSource) _thumbSource.clone();
		}

		if (_relContentRect != null) {
			result._relContentRect = (Constants.Rect) _relContentRect.clone();
		}
		
		if (_kenBurnsDescription != null) {
			result._kenBurnsDescription = (KenBurnsDescription) _kenBurnsDescription.clone();
		}
		
		return result;
	}

	public void setPZRealWidth(int realWidth) {
		this._pzRealWidth = realWidth;
	}

	public int getPZRealWidth() {
		return _pzRealWidth;
	}

	public void setPZRealHeight(int realHeight) {
		this._pzRealHeight = realHeight;
	}

	public int getPZRealHeight() {
		return _pzRealHeight;
	}


	/**
	 * Scales the pan-zoom size down to the maximum width and rounds each side to the nearest
	 * integer. Landscape or square images divide by the width: a real size of 4000x3000 with a max
	 * of 1000 gives 1000x750. Portrait images divide by the height when the height exceeds the
	 * maximum. If the height is zero, the ratio is infinite or NaN, and NaN skips both branches,
	 * leaving the factor at 1.
	 */
	public Rect getPZSizeToApply() {
		float factor = 1f;

		// Image en mode paysage
		if (((_pzRealWidth*1f)/(_pzRealHeight*1f)) >= 1f) {
			if (_pzMaxWidth < _pzRealWidth) {
				factor = (_pzMaxWidth*1f)/(_pzRealWidth*1f);
			}
		}
		// Image en mode portrait
		else if (((_pzRealWidth*1f)/(_pzRealHeight*1f)) < 1f) {
			// Example: a real size of 2000x4000 with a max of 1000 gives a factor of 0.25, which
			// yields 500x1000.
			if (_pzMaxWidth < _pzRealHeight) {
				factor = (_pzMaxWidth*1f)/(_pzRealHeight*1f);
			}
		}

		// Adding 0.5 before the int cast rounds halves up for non-negative sizes, so 749.6 becomes
		// 750.
		Rect sizeToApply = new Rect(0,0,
				(int)((_pzRealWidth*factor)+0.5f),
				(int)((_pzRealHeight*factor)+0.5f));

		return sizeToApply;
	}

	public void setIsButton(boolean b) {
		_isButton = b;
	}
	
	public boolean isButton() {
		return _isButton;
	}

	public String getDataTitle() {
		return _dataTitle;
	}

	public void setDataTitle(String dataTitle) {
		_dataTitle = dataTitle;
	}
	
	public String getDataAuthor() {
		return _dataAuthor;
	}

	public void setDataAuthor(String dataAuthor) {
		_dataAuthor = dataAuthor;
	}
	
	public Date getDataDate() {
		return _dataDate;
	}

	public void setDataDate(Date dataDate) {
		_dataDate = dataDate;
	}
	
	public String getDataDescription() {
		return _dataDescription;
	}

	public void setDataDescription(String dataDescription) {
		_dataDescription = dataDescription;
	}

	public String getHtmlCaption() {
		return _htmlCaption;
	}

	public void setHtmlCaption(String htmlCaption){
		this._htmlCaption = htmlCaption;
	}


	@Override
	public String getDisplayName() {
		return _displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}


	public float getGalleryScale() {
		// Returns the stored int widened to float. The setter takes an int, so a fractional scale
		// cannot be stored.
		return _galleryScale;
	}

    public void setGalleryScale(int galleryScale){
        this._galleryScale = galleryScale;
    }

	@SuppressLint("SimpleDateFormat")
	public int getDataYear(){
		// Formats the date as a four-digit year in the device's default time zone and parses it
		// back to an int. An instant near New Year can therefore give different years on devices
		// in different zones. _dataDate must be set first.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy");
		int year = Integer.parseInt(formater.format(_dataDate));

		return year;
	}


    public void setBackgroundEnrichment(boolean isBackground){
        _isBackgroundEnrichment = isBackground;
    }

    public boolean isBackgroundEnrichment(){
        return _isBackgroundEnrichment;
    }
	
	
}
