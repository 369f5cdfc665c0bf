/*
 * Builds an underline decorator over a text annotation, using the line handling inherited from
 * ZalteroLineAnnotation with the UNDERLINE type. createRatio places one horizontal segment just
 * below each cached rectangle and stores the flattened floats in _ratios; deepCopy rebuilds the
 * decorated chain and carries over cache, ratios and identity fields.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

/**
 * class dedicated to handle underline text selection. The purpose is to create
 * a decorator for the original TextExcerpt queried from PDFTextHelper instance.
 * 
 */
public class ZalteroTextUnderline extends ZalteroLineAnnotation {

	/**
	 * default constructor
	 */
	public ZalteroTextUnderline(PDFTextAnnotation decorator,
			PDFTextHelper helper, AnnotationDrawOptions option) {
		super(decorator, helper, option, AnnotationTypeEnum.UNDERLINE);
	}

	/**
	 * Each rectangle yields left x, bottom plus margin, right x, bottom plus margin; with bottom
	 * 30 and margin 2 both y values are 32, so the line sits two units under the text.
	 */
	@Override
	protected void createRatio(RectF[] cachedRectF) {
		float[] ratios = new float[cachedRectF.length * 4];
		int index = 0;
		for (RectF r : cachedRectF) {
			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(
					getContext().getWidth(), r.left);
			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(
					getContext().getHeight(), r.bottom + _option.getMargin());

			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(getContext()
					.getWidth(), r.right);
			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(
					getContext().getHeight(), r.bottom + _option.getMargin());
		}
		_ratios.set(ratios);
	}

	@Override
	public ZalteroTextUnderline deepCopy() {
		PDFTextAnnotation decorated = null;
		if (_annotation != null) {
			decorated = _annotation.deepCopy();
		}

		// The helper is shared, while the options and decorated chain are copied; Arrays.copyOf
		// duplicates the cache array but not its RectF elements.
		ZalteroTextUnderline ftu = new ZalteroTextUnderline(decorated, _helper,
				_option.deepCopy());
		if (_cache.get() != null) {
			ftu._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
		}
		if (_ratios.get() != null) {
			float[] ratios = new float[_ratios.get().length <= 12 ? 12
					: _ratios.get().length + 1];
			int index = 0;
			for (float f : _ratios.get()) {
				ratios[index++] = f;
			}

			ftu._ratios.set(ratios);
		}
		ftu.setId(getId());
		ftu.setUserId(getUserId());
		ftu.setIssueId(getIssueId());
		ftu.setAnnotationId(getAnnotationId());
		ftu.setCreationDate(getCreationDate());
		ftu.setModificationDate(getModificationDate());

		return ftu;
	}
}
