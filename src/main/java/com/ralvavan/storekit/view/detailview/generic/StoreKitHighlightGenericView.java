/*
 * Shows a banner whose background image is loaded into a gradient-overlay drawee sized to this
 * view. onFinishInflate finds the drawee and sets its gradient and placeholder. updateModel stores
 * the DTO, sets the layout height and sets up the shared-element transition. Each later measure
 * pass calls updateUI with the measured size; it picks the image ids, finds a cached URL and
 * builds a sized URL, then hands both to the drawee. updateUI does nothing until updateModel has
 * stored a DTO and inflation has found the drawee.
 */
package com.ralvavan.storekit.view.detailview.generic;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;

public class StoreKitHighlightGenericView extends FrameLayout implements StoreKitGenericItemInterface<HighlightViewDTO> {

	protected GradientOverlayDraweeView _highlightDraweeView;
	protected HighlightViewDTO _dto;

	public StoreKitHighlightGenericView(Context context) {
		super(context);
	}

	public StoreKitHighlightGenericView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoreKitHighlightGenericView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout editor preview skips this setup, because resources and the application
		// instance it needs are not available there.
		if (!isInEditMode()) {
			_highlightDraweeView = (GradientOverlayDraweeView) findViewById(R.id.sk_highlight_gradient_background);

			int backgroundColor = getContext().getResources().getColor(R.color.app_solid_background);

			// The gradient runs from the solid background color at stop 0 to two variants of that
			// color with different alphas at 0.55 and 1, so colors and stops must stay the same
			// length.
			_highlightDraweeView.setGradientColors(new int[] { backgroundColor,
							AQColorUtils.setColorAlpha(backgroundColor, (byte) -26),
							AQColorUtils.setColorAlpha(backgroundColor, (byte) -106) },
					new float[] { 0f, 0.55f, 1f });
			_highlightDraweeView.setOverlayAlpha(0);
			_highlightDraweeView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(
					StoreKitApplication.getInstance().getBannerPlaceHolderView(getContext()),
					ScalingUtils.ScaleType.CENTER_CROP));
		}
	}

	@Override
	public void updateModel(HighlightViewDTO data) {
		if (data != null) {
			_dto = data;
			// See if a height is set in _dto
			getLayoutParams().height = _dto.getHeight() > 0
					? _dto.getHeight()
					: getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_title_banner_height);
			// The transition name comes from the DTO id, so a matching shared-element view must
			// use the same id.
			setupTransitions(data.getId());
		}
	}

	protected void updateUI(int width, int height) {
		if (_dto != null && _highlightDraweeView != null) {
			List<String> backgroundImageIdList = getBackgroundImageIdList();

			// With no back and no front ids, the drawee keeps its placeholder.
			if (backgroundImageIdList != null && !backgroundImageIdList.isEmpty()) {
				String backgroundCacheURL = searchInURLCache(backgroundImageIdList);
				String backgroundURL = getBackgroundImageURL(width, height, backgroundImageIdList);

				// The cached URL may be null when no id has a cached image; the sized URL is
				// always built from the whole list.
				_highlightDraweeView.setImageUrl(backgroundCacheURL, backgroundURL);
			}
		}
	}

	public void setupTransitions(String categoryId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			_highlightDraweeView.setTransitionName(categoryId);
			TransitionUtils.startPostponedTransitionOnViewAvailable(_highlightDraweeView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Zero-sized passes are skipped, so no image URL is built for a size of 0. Because this
		// runs on every measure, the image URL may be set many times.
		if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
			updateUI(getMeasuredWidth(), getMeasuredHeight());
		}
	}
	
	protected List<String> getBackgroundImageIdList(){
		// Back images take priority; front image ids are used only when the back list is empty.
		return _dto.getBackImageIdsList().isEmpty()
				? _dto.getFrontImageIdsList()
				: _dto.getBackImageIdsList();
	}

	/**
	 * Search an Id with url in the url cache.
	 */
	protected String searchInURLCache(List<String> idList) {
		// The lookup uses a zero size.
		return searchInURLCache(idList, 0, 0);
	}

	/**
	 * Search an Id with url in the url cache.
	 */
	protected String searchInURLCache(List<String> idList, int w, int h) {
		String cacheImageURL;
		// Ids are tried in list order and the first non-null cache URL wins; an empty list or no
		// hit returns null.
		for (String id : idList) {
			cacheImageURL = CoverManager.getInstance(getContext()).getUrlProvider().setId(id).setSize(new Point(w, h)).getCacheImageURL();
			if (cacheImageURL != null) {
				return cacheImageURL;
			}
		}
		return null;
	}

	/**
	 * Get the URI of the generated background.
	 */
	protected String getBackgroundImageURL(int w, int h, List<String> imageIds) {
		// One URL covers all the ids at the given size with FILL scaling, unlike the cache lookup,
		// which goes id by id.
		return CoverManager.getInstance(getContext()).getUrlProvider().setSize(new Point(w, h)).setIds(imageIds).setScaleType(Kyashu.ScaleType.FILL).getImageURL(true);
	}
}
