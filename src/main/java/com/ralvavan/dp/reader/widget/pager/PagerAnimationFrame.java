package com.ralvavan.dp.reader.widget.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.ralvavan.framework.utils.widgets.directionalpager.DirectionalPager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("ViewConstructor")
public class PagerAnimationFrame extends DirectionalPager {

	public static final int ANIM_TIME_PER_PAGE = 100;
	public static final int MAX_ANIMATED_PAGES = 6;
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_SLOWER = false;
	public static final boolean DEBUG_SCROLL_MANUALLY = false;

	AVEDocument _doc;
	boolean _animationStarted = false;
	boolean _reversed = false;
	ThumbsAdapter _adapter;
	int _startingSpread;
	Animation.AnimationListener _animationListener;
	/**
	 * -1 means no seamless-spread margin; onMeasure sets it and the scroll offsets read it.
	 */
	int _margins = -1; //Used to keep the center of the page when a seamless spread is involved.

	@SuppressWarnings({"deprecation", "NewApi"})
	@SuppressLint("NewApi")
	public PagerAnimationFrame(Context context, final AVEDocument doc, final int startArt, final int startPage, final int startSpread, final int endArt, final int endPage, final int endSpread) {
		super(context);
		// A recycle bin lets thumbnail cells be reused through the adapter's convertView.
		setRecycleBin(new DirectionalPager.RecycleBin());

		/* The animation frame is always full-screen, the animation occurs inside of it */
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		/* Starting and ending pages are on the same line : the animation is vertical */
		setOrientation(startArt == endArt ? Orientation.VERTICAL : Orientation.HORIZONTAL, false, false);
		setCellSpacing(4);

		/* we'll set a forced-start scroll, the snap must be deactivated */
		enableSnap(false);

		/* we'll programmatically scroll me with a custom interpolator */
		_scroller = new OverScroller(context, new AccelerateDecelerateInterpolator());

		/* the starting spread is used to center the thumbnail */
		_startingSpread = startSpread;

		_doc = doc;
		int endSpreadActual, startSpreadActual;

		/* a missing end page (-1) is aliased to page 0 */
		PagerAnimationFrame.Position end = new PagerAnimationFrame.Position(endArt, endPage == -1 ? 0 : endPage, endSpread);

		/* a missing start spread (-1) is aliased to spread 0 */
		startSpreadActual = startSpread == -1 ? 0 : startSpread;

		/* The first element is not necessarily the displayed one. We need to probe the target spread right after */
		Page target = doc.getPage(context, endArt, end._page);
		endSpreadActual = 0;
		if(isSpreadAndNotADesignError(target)){
			// By default the target is the last sub-page of a multi-page spread, otherwise 0; the
			// direction checks below may reset it to 0, and an explicit endSpread always wins.
			endSpreadActual = ((Spread) target).getPages().size()-1;
		}

		if(doc.isRightToLeftMode()){
			/* Spread mode is right to left your way. */
			if(startArt > endArt){
				/* spread mode is rtl and we are going backward */
				endSpreadActual = 0;
			}

		}else{
			/* Spread mode is left to right. */
			if(startArt > endArt){
				/* spread mode is ltr and we are going backward */
			}else{
				/* spread mode is ltr and we are going forward, start to first spread page then. */
				endSpreadActual = 0;
			}
		}

		/* Here it is */
		endSpreadActual = endSpread == -1 ? endSpreadActual : endSpread;

		PagerAnimationFrame.Position start = new PagerAnimationFrame.Position(startArt, startPage, startSpreadActual);
		end = new PagerAnimationFrame.Position(endArt, end._page, endSpreadActual);

		/* The animation is reversed if the target position is "before" the source. */
		_reversed = start.compareTo(end) > 0;

		setLayoutDirectionCompat(doc.isRightToLeftMode() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);
		// The adapter reads _reversed through getStartScroll and getEndScroll, so _reversed must
		// be set before setAdapter.
		setAdapter(_adapter = new PagerAnimationFrame.ThumbsAdapter(start, end, doc.isRightToLeftMode()));
	}

	public void setAnimationListener(Animation.AnimationListener listener){
		_animationListener = listener;
	}

	@Override public boolean onTouchEvent(@NonNull MotionEvent event){
		/*
		 * We need to consume the event, we'll just return true.
		 * Normally the view which needs to be closed will also eat touch events
		 * so it will never happen, but this is more secure to leave it here.
		 */
		return true;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY));

		/* Resize the children to the best fit. */
		PagerAnimationFrame.Item it = _adapter.getBestSpreadRefItem();
		Constants.Size pageSize = it._parent != null ? it._parent.getSize() : it._page.getSize();

		/* Once we have a size, we'll get the screen area to fill this */
		float scaleX = ((float)specWidth) / ((float)pageSize.width);
		float scaleY = ((float)specHeight) / ((float)pageSize.height);
		float minscale = Math.min(scaleY, scaleX);

		/* We'll scale the item accordingly to the page's original factor */
		int scaledW = (int) (pageSize.width * minscale);
		int scaledH = (int) (pageSize.height * minscale);

		boolean adjustPage = true;
		/*
		 * If the scaled layout cannot fit in the viewport, try to replace the element into a spread.
		 * A spread with a page on one side needs alignment with a spread with a view on two sides.
		 * Here check if we have a spread seamless fixture and adapt it.
		 */
		if(it._parent != null && it._page != null){
			// Both widths are scaled by scaleY, i.e. the size at full screen height, to test
			// whether the whole spread would overflow horizontally while a single page still fits.
			int realPage = (int) (it._page.getSize().width * scaleY);
			int realSpread = (int) (it._parent.getSize().width * scaleY);

			/*
			 * Questions:
			 * - Does the rendered spread overflow the screen?
			 * - Is the sub-page smaller than the screen?
			 * - Is there a margin available ?
			 *
			 * If yes to all, seamless fixture is needed, scale down the page so the parent is either adjusted to
			 * fill the entire screen or it fits in by having a margin.
			 */
			if(specWidth > 0 && realSpread > specWidth && realPage < specWidth){
				/* Spreads overflow, page is still smaller than the screen */
				float ratio = realPage / (float) specWidth;
				/* Now, lets just figure out the margin! */
				_margins = (specWidth - realPage) / 2;
				setCellRatio(ratio);
				adjustPage = false;
			}
		}

		if(adjustPage){
			/* now this is quite strange: view and scales don't work the same way in horizontal and vertical.
                This is required so it can be set in a real viewport by centering the view in the animation frame */
			if (scaledW <= specWidth) {
				int padding = (specWidth - scaledW) / 2;
				setPadding(padding, 0, padding, 0);
			} else {
				int padding = (specHeight - scaledH) / 2;
				setPadding(0, padding, 0, padding);
			}
		}
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The start scroll and the delayed animation must run only on the first layout; later
		// layout passes must not restart or jump the animation.
		if(!_animationStarted){
            /* force start position to the right value */
			scrollTo(_adapter.getStartScroll());
			postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						/* Fill the animation view with the reader background color. This is needed as the host page may have
						 * a transparent or partial background and will not fill the animation view when scaling. */
						setBackgroundColor(_doc.getReaderSettings().getBackgroundColor());

						if(_animationListener != null) {
							// The animation only runs when a listener was set before the first
							// layout; without one the frame stays on the start position.
							_animationListener.onAnimationStart(null);

							/* now, smooth scroll to the other end. It gives the impression of an animated thumbnail switch, the point of this animation*/
							smoothScrollToOffsetWithCallback(_adapter.getEndScroll(), getAdapter().getCount() * ANIM_TIME_PER_PAGE, new Runnable() {
								@Override
								public void run() {
									/* time's up, make sure the full background will disappear. There's no need to save the color along so this is
									 * possible. We need it visible between "startPage X" and "endPage Y" of the animation */
									setBackgroundColor(Color.TRANSPARENT);
									if (_animationListener != null)
										_animationListener.onAnimationEnd(null);
								}
							});
						}
					} catch (NullPointerException e) {
						// A NullPointerException here is rethrown only in debug mode; otherwise it
						// is logged and the animation is skipped.
						if (ReaderEngineConstants.DEBUG_MODE) throw e;
						e.printStackTrace();
					}
				}
			}, 50L);

			_animationStarted = true;
		}
	}

	private static String getPageThumbPath(Page pageModel) {
		String assetPath = null;
		if(pageModel != null){
			assetPath = pageModel.getThumbnailFilePath();
			// An empty thumbnail path falls back to the preview path; null is returned when the
			// page is null or neither path is set.
			if (TextUtils.isEmpty(assetPath)) {
				assetPath = pageModel.getPreviewFilePath();
			}
		}
		return assetPath;
	}

	/* equivalent to instanceof Spread && size>1 */
	private static boolean isSpreadAndNotADesignError(Page page){
		// A Spread with a single page is handled as a plain page.
		return (page instanceof Spread && ((Spread) page).getPages().size() > 1);
	}


	private class ThumbsAdapter extends BaseAdapter{

		List<PagerAnimationFrame.Item> _pages = new ArrayList<>();
		boolean _useSpreadThumbs;

		public ThumbsAdapter(PagerAnimationFrame.Position start, PagerAnimationFrame.Position end, boolean backwardSpreads) {
			super();

			// The portrait flag is passed as iterateSpreads, so spreads are split into sub-pages
			// only in portrait.
			boolean vertical = DeviceUtils.isInPortrait(getContext());

			String startThumbPath = getPageThumbPath(start.getItem(false)._page);
			String endThumbPath = getPageThumbPath(end.getItem(false)._page);
			// Spread thumbnails (paths holding ";") are used only in landscape; one such path at
			// start, end or any item switches every cell to the concatenated view.
			_useSpreadThumbs = !vertical && ((startThumbPath != null && startThumbPath.contains(";")) || (endThumbPath != null && endThumbPath.contains(";")));

			PageIterator iterator = new PageIterator(start, end, vertical, backwardSpreads);
			while(iterator.hasNext()){
				PagerAnimationFrame.Item curItem = iterator.next();
				_pages.add(curItem);

				/* accurate thumbs in case native page/spread splitting fails */
				String thumbPath = getPageThumbPath(curItem._page);
				_useSpreadThumbs = _useSpreadThumbs || (thumbPath != null && thumbPath.contains(";"));
			}
		}

		@Override
		public int getCount() {
			return _pages.size();
		}

		@Override
		public Object getItem(int position) {
			return _pages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the item's identity hash, so ids are stable only for the same Item
			// instance.
			return _pages.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PagerAnimationFrame.Item curItem = (PagerAnimationFrame.Item) getItem(position);

			if(convertView == null) {
				if(_useSpreadThumbs) {
					convertView = new AsyncConcatSpreadThumbnail(getContext());
				} else {
					convertView =  new AsyncThumbnail(getContext());
				}
			}

			((Reusable)convertView).reuse(curItem);

			return convertView;
		}

		public int getStartScroll(){
			int fromPos = _reversed ? getCount()-1 : 0;
			int offset = getScrollOffsetFromPosition(fromPos);

			/* get him at the center */
			if(_margins != -1){
				PagerAnimationFrame.Item item = ((PagerAnimationFrame.Item)getItem(fromPos));
				PagerAnimationFrame.Item best = getBestSpreadRefItem();
				if(best._parent != null && isSpreadAndNotADesignError(item._parent)){
					boolean ltr = item._page.getIndexInSpread() == 0;
					/* ltr here and not rtl because it's a view thing, not a book sense thing */
					offset = ltr ? offset + _margins : offset - _margins;
				}
			}
			return offset;
		}

		public int getEndScroll(){
			/* in the end, use this algorithm to get the final spread.
			 * It works for non-representative pages and offsets other margins */
			int toPos = _reversed ? 0 : getCount()-1;
			int offset = getScrollOffsetFromPosition(toPos);

			/* get him at the center */
			if(_margins != -1){
				PagerAnimationFrame.Item item = ((PagerAnimationFrame.Item)getItem(toPos));
				Item best = getBestSpreadRefItem();
				if(best != null && isSpreadAndNotADesignError(item._parent)){
					// Mirror of getStartScroll: index 1 is the right-hand page, so the offset is
					// shifted the other way.
					boolean ltr = item._page.getIndexInSpread() == 1;
					/* ltr here and not rtl because it's a view thing, not a book sense thing */
					offset = ltr ? offset - _margins : offset + _margins;
				}
			}

			return offset;
		}

		/**
		 * Choose the first item that belongs to or is a multi-page spread: first item, then last,
		 * then items in between; fall back to the first item. Calling this needs at least one
		 * item.
		 */
		public Item getBestSpreadRefItem() {
			PagerAnimationFrame.Item item = (PagerAnimationFrame.Item) getItem(0);
			PagerAnimationFrame.Item end = (PagerAnimationFrame.Item) getItem(getCount()-1);
			/* the first item could be a spread in a non-ambiguous list */
			if(item._parent != null && isSpreadAndNotADesignError(item._parent)){
				return item;
			}

			/* default to the ending item for the center */
			if(end._parent != null && isSpreadAndNotADesignError(end._parent)){
				return end;
			}

			if(isSpreadAndNotADesignError(item._page)){
				/* seems like two spread the page duplication mode, aka default mode is used here */
				return item;
			}

			if(isSpreadAndNotADesignError(end._page)){
				/* ending page seems to be a spread so the center is this page. */
				return end;
			}
			/*
			 * since there's no proper way to detect spread ambiguity without projecting error rules into here,
			 * we'll just probe a few pages to figure out, from the master document, what needs to be used.
			 */
			int end_offset = getCount() -2 /*since the base range is +/-1 from the top */;
			for(int i=1; i < end_offset; i++){
				PagerAnimationFrame.Item probe = (PagerAnimationFrame.Item) getItem(i);
				if(probe._parent != null && isSpreadAndNotADesignError(probe._parent)){
					return probe;
				}

				if(isSpreadAndNotADesignError(probe._page)){
					/* well, it's not much on the safe side but i guess that's better than the top */
					return probe;
				}
			}
			return item;
		}
	}

	protected class Position implements Comparable<PagerAnimationFrame.Position> {

		int _article = 0;
		int _page = 0;
		int _spread;

		public Position(int article, int page, int spread) {
			_article = article;
			_page = page;
			_spread = spread;
		}

		@Override
		public int compareTo(@NonNull Position another) {
			int weightArticle = _article - another._article;
			int weightPage = _page - another._page;
			int weightSpread = _spread - another._spread;
			// Weights of 1000000 and 1000 order by article, then page, then spread; this holds
			// only while page and spread differences stay below 1000 and article differences stay
			// small enough not to overflow an int.
			return  1000000 * weightArticle + weightPage * 1000 + weightSpread;
		}

		public Item getItem(boolean endDecomposed){
			Page model = _doc.getPage(getContext(), _article, _page);
			Item item;
			/* decompose the spread into its sub-page when asked */
			if(endDecomposed && isSpreadAndNotADesignError(model)){
				Spread parent = (Spread) model;
				if(!parent.getPages().isEmpty()) {
					// _spread must be a valid index into the spread's pages; the empty-spread
					// branch is kept to avoid indexing an empty list.
					item = new Item(parent.getPages().get(_spread), parent);
				} else {
					item = new Item(parent, null); // re-route empty spreads to their ambiguous form so we get an empty page
				}
			} else {
				item = new Item(model,null);
			}
			return item;
		}

		public boolean isSpread(){
			Page model = _doc.getPage(getContext(), _article, _page);
			return isSpreadAndNotADesignError(model);
		}

		@Override
		public Position clone(){
			return new PagerAnimationFrame.Position(_article, _page, _spread);
		}

		@Override public String toString() {
			return "Position["+_article+", "+_page+", "+_spread+"]";
		}
	}

	static class Item{
		Page _page;
		Spread _parent;

		public Item(Page page, Spread spread) {
			_page = page;
			_parent = spread;
		}
	}

	protected class PageIterator implements Iterator<Item> {

		Position _curPos;
		PagerAnimationFrame.Position _start;
		PagerAnimationFrame.Position _end;


		/* this iterator can spot a direction */
		boolean _reversedIterator;
		boolean _backwardSpreads;
		boolean _iterateSpreads;

		/**
		 * A power iterator to give a pretty sequence of change for a wider sense.
		 * In forward order, it will return in vertical mode:
		 * <li>The first entry, the starting page</li>
		 * <li>The first 2-3 entries (in a split mode the spread would be stepped through but in compatibility mode, no)</li>
		 * <li>A certain number of in-between pages</li>
		 * <li>The first and last pages</li>
		 *
		 * In horizontal mode
		 * <li>the same plus spreads ARE iterated considering they may have a number of localSpreadIndex.
		 *
		 * */

		public PageIterator(final PagerAnimationFrame.Position start, PagerAnimationFrame.Position end, boolean iterateSpreads, boolean backwardSpreads) {
			// The iterator always walks from the lower position to the higher one; the visual
			// direction is handled by _reversed through getStartScroll and getEndScroll.
			if(start.compareTo(end) < 0){
				_start = start;
				_end = end;
			}else{
				_end = start;
				_start = end;
				_reversedIterator = true;
			}
			_backwardSpreads=backwardSpreads;
			_iterateSpreads = iterateSpreads;
			_curPos = _start.clone();

			// With backward spreads the first spread must begin at its last sub-page, because
			// next() only decreases the index; starting at 0 would show a single sub-page and
			// repeat a page during the animation.
			if(_iterateSpreads && _backwardSpreads){
				/*
				 * in specific arrangements, the seamless spread is iterated as if there is no ambiguity. What happens here
				 * is that we'll need to probe the spread range and place the pointer on the latest/earliest page already, or
				 * this will cause side effects during the animation. Those side effects are of no known use except just create visual troubles.
				 * To wit :
				 *  - asking for a non-ambiguous returns the parent spread so it isn't really splitty, isn't it.
				 *  - asking for an ambiguous returns the page in the spread, with the parent if spread is non-ambiguous. It's much more natural.
				 */
				boolean consideringFirst = start.compareTo(end) < 0;

				/* we'll consider the start position only if start spread leads to a page index of 0 else null. This below fixes a backward page duplication in previous specific case only */
				boolean considerStartingSpread = consideringFirst && start._spread == 0;
				boolean considerEndingSpread = !consideringFirst && end._spread == 0;

				if(!considerStartingSpread && !considerEndingSpread){
					Page model = _curPos.getItem(false)._page;
					if (isSpreadAndNotADesignError(model)) {
						Spread parent = (Spread) model;
						_curPos._spread = parent.getPages().size() - 1;
					}
				}

			}
		}

		private boolean isVertical() {
			return _start._article == _end._article;
		}

		@Override
		public Item next() {
			PagerAnimationFrame.Item current = _curPos.getItem(_iterateSpreads);
			if(isVertical()){
				_curPos._page++;
				// When more than MAX_ANIMATED_PAGES pages lie between start and end, only the
				// first 3 and the last 3 are shown: reaching start+3 jumps straight to end-3. For
				// pages 0 to 20 that yields 0,1,2,17,18,19,20.
				if(Math.abs(_end._page -_start._page) > MAX_ANIMATED_PAGES) {
                    /* less pages to compute, just center on the order within limits */
					if (Math.abs(_curPos._page - _start._page) == MAX_ANIMATED_PAGES/2) {
						/* now have a nice jump to the ending page */
						_curPos._page = _end._page - MAX_ANIMATED_PAGES/2;
					}
				}

			}else{
				if(_iterateSpreads && current._parent != null){

					/* iterate on my spread pages */
					if(!_backwardSpreads){
						_curPos._spread++;
						if(_curPos._spread >= current._parent.getPages().size()){
							_curPos._article++;
							_curPos._spread = 0;
						}
					}else{
						// Backward spreads walk each spread from its last sub-page down to index 0
						// before moving on to the next article.
						_curPos._spread--;
						if(_curPos._spread < 0){
							_curPos._article++;
							_curPos._spread = 0;

							/*
							 * As this algorithm does a -1 decrement, the previous item will not be reachable.
							 * We'll probe the spread and if yes, set the page index at the end
							 */
							Page model = _curPos.getItem(false)._page;
							if (isSpreadAndNotADesignError(model)) {
								// The new article's spread is entered at its last sub-page, so the
								// decreasing walk covers every sub-page; without this only index 0
								// would be reached.
								_curPos._spread = ((Spread) model).getPages().size() - 1;
							}
						}
					}
				}else{
					_curPos._article++;
					_curPos._spread = 0;

										/*
										 * As this algorithm does a ++ increment, the "next" parent will not be the parent we desire.
										 * Probe the new parent and set the spread index at the maximum.
										 */
					Page model = _curPos.getItem(false)._page;
					if ((!_iterateSpreads || _backwardSpreads) && isSpreadAndNotADesignError(model)) {
						// For non-decomposed iteration the spread index is set to the last
						// sub-page so a later decomposed lookup of the ending article lands on the
						// matching side.
						_curPos._spread = ((Spread) model).getPages().size() - 1;
					}
				}

								/* take care of the maximum size while not overflowing the end */
				if(Math.abs(_end._article - _start._article) > MAX_ANIMATED_PAGES) {
						/* less pages to compute, just center on the order within limits */
					if (Math.abs(_curPos._article - _start._article) == MAX_ANIMATED_PAGES/2) {
						/* now have a nice jump to the ending page */
						_curPos._article = _end._article - MAX_ANIMATED_PAGES/2;
					}
				}

				/* make minor adjustments to the order. */
				if(_curPos._article == _end._article){
					/* take care of doc order over page order */
					_curPos._page = _end._page;
				}else{
					_curPos._page = 0; //by default
				}
			}

			return current;
		}

		@Override
		public boolean hasNext() {
			boolean hasMore = false;

			if(isVertical()){
				hasMore = _curPos._page <= _end._page;
			}else{
				// With backward spreads the sub-page index decreases, so inside the last article
				// iteration continues while the index is still at or above the target.
				if(_iterateSpreads && _backwardSpreads){
					/* backward mode in split screen */
					if(_curPos._article == _end._article){
						/* in the same spread, subspread is the iterator. */
						hasMore = _curPos._spread >= _end._spread;
					}else{
						/* in a full article, landscape mode. */
						hasMore = _curPos._article <= _end._article;
					}
				}else if(_iterateSpreads){
					/* forward mode in split screen */
					if(_curPos._article == _end._article){
						/* in the same spread, subspread is the iterator. */
						hasMore = _curPos._spread <= _end._spread;
					}else{
						/* in a full article, landscape mode. */
						hasMore = _curPos._article <= _end._article;
					}
				}else{
					/* landscape, non-spread iteration mode (only keep the first one */
					hasMore = _curPos._article <= _end._article;
				}

			}
			return hasMore;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("You can't delete page from the model with this iterator..");
		}
	}

	static interface Reusable{
		void reuse(Item item);
	}

	@SuppressLint("FloatMath")
	protected static class AsyncThumbnail extends AESSimpleDraweeView implements Reusable {
		Item _boundItem;

		ScalingUtils.ScaleType castScaleType(Matrix.ScaleToFit forcedFit){
			ScalingUtils.ScaleType scale;
			switch (forcedFit){
				case END: scale = ScalingUtils.ScaleType.FIT_END; break;
				case START:scale = ScalingUtils.ScaleType.FIT_START;break;
				default: scale = ScalingUtils.ScaleType.FIT_CENTER;
			}
			return scale;
		}

		public AsyncThumbnail(Context context, Matrix.ScaleToFit scale) {
			super(context);

			GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());

			/* scale matches left or right side */
			ScalingUtils.ScaleType scaleDetailed = scale != null ? castScaleType(scale) : ScalingUtils.ScaleType.FIT_CENTER;

			GenericDraweeHierarchy hierarchy = builder.setFadeDuration(0).setActualImageScaleType(scaleDetailed).build();

			setHierarchy(hierarchy);

		}

		public AsyncThumbnail(Context context) {
			this(context, null);
		}

		@Override
		public void reuse(Item item) {

			/* Reset the scaling */
			getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

			_boundItem = item;
			String assetPath;
			/* might just have the spread */
			if(item._parent != null){
				String spreadPath = getPageThumbPath(item._parent);
				// A spread path containing ";" is a list of separate images, so this page's own
				// thumbnail is used instead of cropping.
				if(spreadPath == null || spreadPath.contains(";")){
					assetPath = getPageThumbPath(item._page);
				}else{
					/* single spread image: crop on the part showing this page */
					assetPath = spreadPath;
					getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
					int sublocation = item._parent.getIndexForPage(item._page);

					float proportion = 1 / (float) item._parent.getPages().size();
					// Focus point on the center of this page's slice: for 2 pages, index 0 gives
					// 0.25 and index 1 gives 0.75.
					float focusPoint = sublocation * proportion + (.5f * proportion);
					getHierarchy().setActualImageFocusPoint(new PointF(focusPoint, 0.5f));
				}
			}else{
				assetPath = getPageThumbPath(item._page);
			}

			if(!TextUtils.isEmpty(assetPath)) {
				setImageURI(Uri.fromFile(new File(assetPath)));
			}else{
				// Clearing the URI stops a recycled view from showing the previous item's image.
				setImageURI(null);
			}
		}
	}

	@SuppressWarnings("deprecation")
	protected static class AsyncConcatSpreadThumbnail extends LinearLayout implements Reusable {

		public AsyncConcatSpreadThumbnail(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
		}

		@Override
		public void reuse(Item item) {
			/* rebuild the spread layout, starting by the children */
			List<Page> pages = item._page instanceof Spread ? ((Spread)item._page).getPages() : Collections.singletonList(item._page);

			AsyncThumbnail thumb;
			int i = getChildCount();
			while(i < pages.size()){
				// In a two-page layout the left image is aligned to its end and the right to its
				// start so the halves meet at the center.
				Matrix.ScaleToFit scale = pages.size() > 1 ? (i == 0 ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.START) : Matrix.ScaleToFit.CENTER;
				thumb = new AsyncThumbnail(getContext(), scale);
				/* take as much space as we can */
				thumb.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
				addView(thumb);
				i++;
			}

			/* if there are too many pages, dump them */
			i = pages.size();
			// Surplus children from a larger earlier spread are hidden, not removed, so they can
			// be reused later.
			while(i < getChildCount()){
				getChildAt(i).setVisibility(GONE);
				i++;
			}

			/* we'll get here on a used view and it's possible that we
			 * recycle a min-sized view. Just set the proper values. */
			for(i=0; i<pages.size(); i++){
				// Children hidden by an earlier bind must be made visible again before reuse.
				getChildAt(i).setVisibility(VISIBLE);
				((AsyncThumbnail)getChildAt(i)).reuse(new Item(pages.get(i), null));
			}

		}
	}
}
