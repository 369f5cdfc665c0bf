/*
 * Base for searches over stored annotations. init builds the annotation entities from the shared
 * annotation data bridge, and each subclass queries their repository inside findAnnotations.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import java.util.List;

public abstract class AnnotationSearch extends MultiSearch
{
	protected AnnotationsEntities _annotationsEntities;
	
	public AnnotationSearch(Context context)
	{
		super(context);
	}
	//region PUBLIC METHODS
	@Override
	public void init()
	{
		AnnotationDataBridge database = AnnotationDataBridge.getInstance(_context);
		// This stays null until init runs, so a subclass's findAnnotations fails if it is called
		// before init.
		_annotationsEntities = new AnnotationsEntities(database);
	}
	
	public abstract List<IAnnotation> findAnnotations(String searchedText, AnnotationTypeEnum annotationType, boolean fullSearch);
}
