/*
 * Builds a cross-out decorator over a text annotation, using the line handling inherited from
 * ZalteroLineAnnotation with the CROSS_OUT type. createRatio turns each cached rectangle into one
 * horizontal segment through its vertical middle and stores the flattened floats in the shared
 * _ratios reference; deepCopy rebuilds the decorated chain and carries over cache, ratios and
 * identity fields.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.Arrays;

public class ZalteroTextCrossOut extends ZalteroLineAnnotation {

	public ZalteroTextCrossOut(PDFTextAnnotation decorator,
			PDFTextHelper helper, AnnotationDrawOptions option) {
		super(decorator, helper, option, AnnotationTypeEnum.CROSS_OUT);
	}

	/**
	 * Writes four floats per rectangle, start x, middle y, end x, middle y, so three rects give
	 * twelve entries; a rect from top 10 to bottom 30 gives a middle of 20 for both y values.
	 */
	@Override
	protected void createRatio(RectF[] cachedRectF) {
		float[] ratios = new float[cachedRectF.length * 4];
		int index = 0;
		for (RectF r : cachedRectF) {
			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(
					getContext().getWidth(), r.left);
			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(
					getContext().getHeight(),
					r.top + ((r.bottom - r.top) / 2));

			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(getContext()
					.getWidth(), r.right);
			ratios[index++] = AnnotationDrawingHelper.getRatioFrom(
					getContext().getHeight(),
					r.top + ((r.bottom - r.top) / 2));

		}
		_ratios.set(ratios);
	}

	@Override
	public ZalteroTextCrossOut deepCopy() {
		PDFTextAnnotation decorated = null;
		if (_annotation != null) {
			decorated = _annotation.deepCopy();
		}

		// The copy shares the helper but gets its own options copy; Arrays.copyOf duplicates the
		// cache array while its RectF elements stay shared.
		ZalteroTextCrossOut ftc = new ZalteroTextCrossOut(decorated, _helper,
				_option.deepCopy());
		if (_cache.get() != null) {
			ftc._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
		}
		if (_ratios.get() != null) {
			float[] ratios = new float[_ratios.get().length <= 12 ? 12
					: _ratios.get().length + 1];
			int index = 0;
			for (float f : _ratios.get()) {
				ratios[index++] = f;
			}

			ftc._ratios.set(ratios);
		}
		ftc.setId(getId());
		ftc.setUserId(getUserId());
		ftc.setIssueId(getIssueId());
		ftc.setAnnotationId(getAnnotationId());
		ftc.setCreationDate(getCreationDate());
		ftc.setModificationDate(getModificationDate());

		return ftc;
	}
}
