/*
 * A base PDF text annotation with no decorators: it holds the selected TextExcerpt, the
 * DisplayContext it is shown in, a PDFTextHelper and plain metadata such as ids, dates, colour,
 * note and path. Geometry is worked out lazily and cached. getEnclosingRects asks the helper for
 * the rectangles around the excerpt, then stores those rectangles and their ratios to the context
 * bounds. After a context change the rectangles can then be rebuilt from the ratios without the
 * helper. Selection points are kept as two ratio pairs, one in PDF orientation and one with y
 * mirrored for the device, and are scaled by the context size when asked for. Every helper query
 * sits between pushContext and popContext and is gated by canUseHelper.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class ZalteroTextAnnotation implements PDFTextAnnotation {

	private String _id;
	private PDFTextHelper _helper;
	private TextExcerpt _excerpt;
	private DisplayContext _context;
	private long _creationDate;
	private long _modificationDate;
	private String _issueId;
	private String _userId;
	/**
	 * Rectangles around the excerpt in context coordinates; null means they have not been computed
	 * yet.
	 */
	private AtomicReference<RectF[]> _cache;
	/**
	 * The same rectangles as ratios of the context bounds; setContext keeps them, so rectangles
	 * can be rebuilt for new bounds.
	 */
	private AtomicReference<RectF[]> _ratios;
	private boolean _allowUIThreadComputing;
	private String _locationType;
	private String _locationId;
	private String _readerId;
	private AnnotationTypeEnum _type;
	private int _color;
	private String _note;
	private String _title;
	private String _text;
	/**
	 * First and last character centres as ratios, in PDF orientation (device ratios with y
	 * mirrored).
	 */
	private RelativePosition pdfRelativePosition;
	/**
	 * Mirror of the PDF ratios back into device orientation; getPositions scales these by the
	 * context size.
	 */
	private RelativePosition deviceRelativePositions;

	public ZalteroTextAnnotation(PointF firstCharPositionRatio, PointF lastCharPositionRatio){
		// Init
		TextExcerpt ex = extractExcerpt();
		init(ex, null, null);
		// The given ratios are taken as PDF-oriented, and the device pair is their vertical
		// mirror, e.g. y 0.25 becomes 0.75.
		pdfRelativePosition.setRelativePositions(new PointF[]{firstCharPositionRatio,lastCharPositionRatio});
		deviceRelativePositions.setRelativePositions(new PointF[]{
				getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
				getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true))});
	}

	public ZalteroTextAnnotation(TextExcerpt excerpt, DisplayContext context, PDFTextHelper helper) {
		init(excerpt, context, helper);
	}

	/**
	 * Shared setup for both constructors: a random id, creation time now, UI-thread computing off,
	 * empty caches and two-point position holders.
	 */
	private void init(TextExcerpt excerpt, DisplayContext context, PDFTextHelper helper) {
		_context = context;
		_excerpt = excerpt;
		_creationDate = System.currentTimeMillis();
		_helper = helper;
		_id = UUID.randomUUID().toString();
		_allowUIThreadComputing = false;
		_cache = new AtomicReference<RectF[]>(null);
		_ratios = new AtomicReference<RectF[]>(null);
		pdfRelativePosition = new RelativePosition(2);
		deviceRelativePositions =new RelativePosition(2);
	}

	/**
	 * Draws nothing itself; decorating layers such as line annotations paint over it.
	 */
	@Override
	public void draw(Canvas canvas) {

	}

	@Override
	public void update(TextExcerpt excerpt, DisplayContext context) {
		// A new excerpt makes rectangles, ratios and both point pairs stale, so all of them are
		// derived again on the next request.
		_excerpt = excerpt;
		_context = context;
		_cache.set(null);
		_ratios.set(null);
		pdfRelativePosition.reset();
		deviceRelativePositions.reset();
	}

	@Override
	public TextExcerpt getExcerpt() {
		return _excerpt;
	}

	@Override
	public void setContext(DisplayContext context) {
		// Only the rectangle cache is cleared; ratios stay, so the next getEnclosingRects rebuilds
		// rectangles for the new bounds without the helper.
		_context = context;
		_cache.set(null);
	}

	@Override
	public DisplayContext getContext() {
		return _context;
	}

	@Override
	public boolean compute(boolean refresh) {
		// True only when both rectangles and selection positions can be obtained; a refresh drops
		// the rectangle cache but keeps the ratios.
		if (refresh) {
			_cache.set(null);
		}
		return getEnclosingRects() != null && getPositions() != null;
	}

	@Override
	public List<AnnotationDecorator> getDecorationList() {
		return new ArrayList<AnnotationDecorator>();
	}

	@Override
	public <T extends AnnotationDecorator> T getDecorator(Class<T> clazz) {
		return null;
	}

	@Override
	public long getOrderingPosition() {
		return 0;
	}

	@Override
	public PDFTextAnnotation getOriginal() {
		// The end of any decorator chain, so it returns itself.
		return this;
	}

	@Override
	public String getId() {
		return _id;
	}

	@Override
	public String getUserId() {
		return _userId;
	}

	@Override
	public void setUserId(String userId) {
		_userId = userId;
	}

	@Override
	public String getIssueId() {
		return _issueId;
	}

	@Override
	public void setIssueId(String refId) {
		_issueId = refId;
	}

	@Override
	public Long getCreationDate() {
		return _creationDate;
	}

	@Override
	public void setCreationDate(Long date) {
		this._creationDate = date;
	}

	@Override
	public Long getModificationDate() {
		return _modificationDate;
	}

	@Override
	public void setModificationDate(Long date) {
		this._modificationDate = date;
	}

	private boolean _isDeleted;

	@Override
	public boolean isDeleted() {
		return _isDeleted;
	}

	@Override
	public void setDeleted(boolean deleted) {
		_isDeleted = deleted;
	}

	private String _path;

	@Override
	public String getPath() {
		return _path;
	}

	protected ReaderLocation _readerLocation;

	@Override
	public ReaderLocation getLocation() {
		// Built from the path on first use and cached until setPath receives a different path;
		// null while no path is set.
		if (_readerLocation == null) {
			if (!TextUtils.isEmpty(_path)) {
				_readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
				_readerLocation.setLocation(_path);
			} else {
				return null;
			}
		}

		return _readerLocation;
	}

	@Override
	public void setPath(String path) {
		// An equal path keeps the cached location; only a change resets it.
		if (_path == null || !_path.equals(path)) {
			_path = path;
			_readerLocation = null;
		}
	}

	private String _metadata;

	@Override
	public void setMetadata(String metadata) {
		_metadata = metadata;
	}

	@Override
	public String getMetadata() {
		return _metadata;
	}

	@Override
	public PDFTextAnnotation remove(Class<? extends AnnotationDecorator> clazz) {
		return this;
	}

	@Override
	public void setHelper(PDFTextHelper zalteroPDFTextHelper) {
		_helper = zalteroPDFTextHelper;
		// With a valid excerpt, the excerpt's text is refreshed from the helper's page text at its
		// start index and length, inside this annotation's context.
		if (!isValid()) {
			return;
		}
		zalteroPDFTextHelper.pushContext(_context);
		getExcerpt().setExcerpt(zalteroPDFTextHelper.getText(getExcerpt().getStartIndex(), getExcerpt().getLength()));
		zalteroPDFTextHelper.popContext();
	}

	@Override
	public <T extends Annotation> T get(Class<T> clazz) {
		// Matches only the exact class; any other class, subclasses included, gives null.
		return clazz != ZalteroTextAnnotation.class ? null : (T) this;
	}

	@Override
	public boolean has(Class clazz) {
		return clazz == ZalteroTextAnnotation.class;
	}

	@Override
	public RectF[] getEnclosingRects() {
		// Three tiers: cached rectangles, then rectangles rebuilt from stored ratios against the
		// current bounds, then a full helper query.
		if (_cache.get() != null) {
			return _cache.get();
		}
		if (_ratios.get() != null) {
			_cache.set(AnnotationDrawingHelper.getRectFromRatios(getContext().getBounds(), _ratios.get()));
		} else {
			prepareFromHelper();
		}

		return _cache.get();
	}

	private void prepareFromHelper() {
		// DATAS MANAGEMENT
		if (!isValid()) {
			_excerpt = extractExcerpt();
		}

		// Nothing is cached on this path, so a later call, for instance off the main looper, tries
		// again.
		if (!isValid() || (!canUseHelper())) {
			return;
		}

		// Helper management
		_helper.pushContext(_context);
		_cache.set(_helper.getExcerptSurroundingRectF(_excerpt));
		_helper.popContext();

		// RATIO COMPUTING
		if (_cache.get() != null) {
			// Ratios are taken against the bounds in use at query time, which is what lets
			// setContext keep them.
			RectF coordinates = getContext().getBounds();
			_ratios.set(AnnotationDrawingHelper.getRatiosFrom(coordinates, _cache.get()));
		}
	}

	private TextExcerpt extractExcerpt() {
		// The excerpt lies between the two scaled device positions; it is null unless exactly two
		// exist and the helper may be used.
		PointF[] positions = getPositions();
		if (positions == null || positions.length != 2) {
			return null;
		}
		if (!canUseHelper()) {
			return null;
		}
		_helper.pushContext(_context);
		TextExcerpt excerpt = _helper.getExcerpt(positions[0], positions[1]);
		_helper.popContext();

		return excerpt;
	}

	private PointF getScaledPosition(PointF positionRatio, DisplayContext context) {
		return new PointF(positionRatio.x * context.getWidth(), positionRatio.y * context.getHeight());
	}

	//---------------------------------------------------------------------------------------------------------------------
	//	Privates helpers
	//---------------------------------------------------------------------------------------------------------------------
	private boolean canUseHelper() {
		// Helper work runs off the main looper, or on it only when UI-thread computing was
		// enabled; the helper must also exist and report ready for this context.
		return (((isUIThreadComputingAllowed()) || (!Looper.getMainLooper().equals(Looper.myLooper()))) && (_helper != null) && _helper
				.isReady(_context));
	}

	@Override
	public PDFTextAnnotation getDecorated() {
		return null;
	}

	@Override
	public void setId(String id) {
		_id = id;
	}

	@Override
	public ZalteroTextAnnotation deepCopy() {
		TextExcerpt te = null;
		if (getExcerpt() != null) {
			te = getExcerpt().copy();
		}
		// The excerpt and both point arrays are copied, while context and helper are shared.
		// Arrays.copyOf copies the cache and ratio arrays shallowly, so their RectF elements are
		// the same objects in both annotations.
		ZalteroTextAnnotation fta = new ZalteroTextAnnotation(te, getContext(), _helper);
		if (_cache.get() != null) {
			fta._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
		}
		if (_ratios.get() != null) {
			fta._ratios.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));
		}
		// The copy keeps this id, so equals and hashCode treat it as equal to the original.
		fta.setId(getId());
		fta.setIssueId(getIssueId());
		fta.setUserId(getUserId());
		fta.setCreationDate(getCreationDate());
		fta.setModificationDate(getModificationDate());
		fta.setColor(getColor());
		fta.setType(getType());
		fta.setNote(getNote());
		fta.setTitle(getTitle());
		fta.setText(_text);
		fta.setPath(getPath());
		fta.setMetadata(getMetadata());
		fta.setDeleted(isDeleted());
		if (pdfRelativePosition.getRelativePositions() != null) {
			fta.pdfRelativePosition.setRelativePositions(Arrays.copyOf(pdfRelativePosition.getRelativePositions(), pdfRelativePosition.getRelativePositions().length));
		}
		if (deviceRelativePositions.getRelativePositions() != null) {
			fta.deviceRelativePositions.setRelativePositions(Arrays.copyOf(deviceRelativePositions.getRelativePositions(), deviceRelativePositions.getRelativePositions().length));
		}
		return fta;
	}

	@Override
	public void allowUIThreadComputing(boolean allow) {
		_allowUIThreadComputing = allow;
	}

	@Override
	public boolean isUIThreadComputingAllowed() {
		return _allowUIThreadComputing;
	}

	@Override
	public boolean isValid() {
		return ((getExcerpt() != null) && (getExcerpt().isValid()));
	}

	@Override
	public AnnotationTypeEnum getType() {
		return _type;
	}

	@Override
	public void setType(AnnotationTypeEnum type) {
		_type = type;
	}

	@Override
	public int getColor() {
		return _color;
	}

	@Override
	public void setColor(int color) {
		_color = color;
	}

	@Override
	public PointF[] getPositions() {
		PointF[] points = null;
		// Returns pixel positions: device ratios times the context size, e.g. (0.5, 0.75) on
		// 800×1200 gives (400, 900).
		if (_context == null) {
			return null;
		}
		else if (deviceRelativePositions.getRelativePositions() == null) {
			// Null when no PDF ratios exist and they can't be taken from the excerpt's character
			// boxes; otherwise device ratios are mirrored from the PDF ones.
			if (pdfRelativePosition.getRelativePositions() == null && !extractPdfPositionRatio()) {
				return points;
			}
			else {
				deviceRelativePositions.setRelativePositions(new PointF[]{
				getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
				getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true))});
			}
		}
		points = deviceRelativePositions.getScaled(_context);
		return points;
	}

	@Override
	public void setSelectionPoints(PointF points[]) {
			// Ignored unless exactly two points are given. The caller's array itself becomes the
			// PDF ratios, and the device pair is its mirrored copy.
			if (points == null || points.length != 2) {
				return;
			}
			else {
				pdfRelativePosition.setRelativePositions(points);
				deviceRelativePositions.setRelativePositions(new PointF[]{
						getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
						getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true))});
			}
	}

	/**
	 * Uses the centres of the first and last character boxes, converted from page to device
	 * coordinates, as ratios of the context size, then mirrors y. For example, a box with left
	 * 100, right 120, top 300 and bottom 320 has centre (110, 310).
	 */
	private boolean extractPdfPositionRatio() {
		boolean result = false;
		if (!isValid() || (!canUseHelper())) {
			return result;
		}
		else {
			RectF firstCharBox;
			RectF lastCharBox;
			_helper.pushContext(_context);
			firstCharBox =  _helper.getCharBox(_excerpt.getStartIndex());
			lastCharBox =  _helper.getCharBox(_excerpt.getEndIndex());
			_helper.popContext();
			// A missing box leaves the stored ratios as they were and reports false.
			if (firstCharBox == null || lastCharBox == null) {
				return result;
			}
			else {
				_helper.pushContext(_context);
				firstCharBox = _helper.convertRectFFromPageToDevice(firstCharBox);
				lastCharBox = _helper.convertRectFFromPageToDevice(lastCharBox);
				_helper.popContext();
				if (firstCharBox != null && lastCharBox != null) {
					PointF firstCharPositionRatio = AnnotationDrawingHelper.getPointFRatio(_context.getWidth(),
					firstCharBox.left + ((firstCharBox.right - firstCharBox.left) / 2),
						_context.getHeight(),
					firstCharBox.top + ((firstCharBox.bottom - firstCharBox.top) / 2));
					PointF lastCharPositionRatio = AnnotationDrawingHelper.getPointFRatio(_context.getWidth(),
					lastCharBox.left + ((lastCharBox.right - lastCharBox.left) / 2),
					_context.getHeight(),
					lastCharBox.top + ((lastCharBox.bottom - lastCharBox.top) / 2));
					firstCharPositionRatio = getFromNewPerspective(firstCharPositionRatio, getOriginTranslation(true));
					lastCharPositionRatio = getFromNewPerspective(lastCharPositionRatio, getOriginTranslation(true));
					if (firstCharPositionRatio == null || lastCharPositionRatio == null) {
						return result;
					}
					pdfRelativePosition.setRelativePositions(new PointF[]{firstCharPositionRatio,lastCharPositionRatio});
					result = true;
				}
			}
		}
		return result;
	}

	private Point getOriginTranslation(boolean isRatio) {
		// Only the ratio form is used in this class: an origin y of 1, rather than the context
		// height in pixels.
		return isRatio ? new Point(0,1) : new Point(0, _context.getHeight());
	}

	private PointF getFromNewPerspective(PointF toChange, Point newOrigin) {
		// Keeps x and mirrors y about the origin: y' = origin.y − y. With origin (0,1), y 0.25
		// becomes 0.75, and mirroring twice gives back the first value.
		return new PointF(toChange.x,(toChange.y - newOrigin.y) * -1);
	}

	/**
	 * Gives the two selection points in PDF coordinates by converting the scaled device positions
	 * with the helper. The result is null when no ratios can be found or the helper can't be used.
	 */
	public PointF[] getPdfPosition() {
		PointF[] textPosition = null;
		// extractPdfPositionRatio runs only when no ratios exist yet; stored ratios are used as
		// they are.
		if ((pdfRelativePosition.getRelativePositions() == null && !extractPdfPositionRatio()) || !canUseHelper()) {
			return textPosition;
		}
		else {
			textPosition = getPositions();
			_helper.pushContext(_context);
			// getPositions builds new PointF objects, so overwriting these entries leaves the
			// stored ratios unchanged.
			textPosition[0] = _helper.convertFromDeviceToPDFPosition(textPosition[0]);
			textPosition[1] = _helper.convertFromDeviceToPDFPosition(textPosition[1]);
			_helper.popContext();
		}
		return textPosition;
	}

	@Override
	public PointF[] getSelectionPoints() {
		// The stored PDF ratio array itself, not a copy.
		return pdfRelativePosition.getRelativePositions();
	}

	@Override
	public void setNote(String note) {
		_note = note;
	}

	@Override
	public String getNote() {
		return _note;
	}

	@Override
	public void setTitle(String title) {
		_title = title;
	}

	@Override
	public String getTitle() {
		return _title;
	}

	@Override
	public String getText() {
		// The excerpt's text wins; _text is used only when there is no excerpt.
		return (getExcerpt() != null) ? getExcerpt().getExcerpt() : _text;
	}

	@Override
	public void setText(String text) {
		_text = text;
	}

	@Override
	public String getLocationType() {
		return _locationType;
	}

	@Override
	public void setLocationType(String locationType) {
		_locationType = locationType;
	}

	@Override
	public String getLocationId() {
		return _locationId;
	}

	@Override
	public void setLocationId(String locationId) {
		_locationId = locationId;
	}

	@Override
	public String getReaderId() {
		return _readerId;
	}

	@Override
	public void setReaderId(String readerId) {
		_readerId = readerId;
	}

	@Override
	public boolean equals(Object o) {
		// Identity first; otherwise any IAnnotation or Annotation with the same id counts as
		// equal, in line with hashCode, which uses only the id.
		boolean res = super.equals(o);
		if (!res) {
			if (o instanceof IAnnotation) {
				res = getId().equals(((IAnnotation) o).getId());
			} else if (o instanceof Annotation) {
				res = getId().equals(((Annotation) o).getId());
			}
		}
		return res;
	}

	@Override
	public int hashCode() {
		return _id != null ? _id.hashCode() : 0;
	}

	/**
	 * Holds a fixed count of ratio points. A null array or one of another length is ignored
	 * without error, so earlier points stay.
	 */
	private class RelativePosition {

		private PointF[] _relativePositions;
		private int size;

		public RelativePosition(int size) {
			if (size <= 0) {
				throw new IllegalArgumentException("Size can't be null or negative");
			}
			this.size = size;
		}

		public void setRelativePositions(PointF[] ratio) {
			if (ratio == null || ratio.length != size) {
				return;
			}
			_relativePositions = ratio;
		}

		public int getSize() {
			return size;
		}

		public PointF[] getRelativePositions() {
			return _relativePositions;
		}

		private PointF[] scale(DisplayContext context) {
			return scale(context.getWidth(), context.getHeight());
		}

		/**
		 * Builds new points, x times width and y times height; e.g. (0.5, 0.25) on 800×1200 gives
		 * (400, 300).
		 */
		private PointF[] scale(float width, float height) {
			if (_relativePositions == null) {
				return null;
			}
			PointF[] scaled = new PointF[size];
			for (int i = 0; i < _relativePositions.length; i++) {
				scaled[i] = new PointF();
				scaled[i].set(_relativePositions[i].x * width, _relativePositions[i].y * height);
			}
			return scaled;
		}

		/**
		 * Clearing the points makes getPositions derive them again.
		 */
		public void reset() {
			_relativePositions = null;
		}

		public PointF[] getScaled(DisplayContext context) {
			return context == null ? null : scale(context);
		}
	}
}
