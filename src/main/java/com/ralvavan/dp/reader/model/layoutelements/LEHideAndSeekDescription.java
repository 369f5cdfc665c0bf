package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Holds the resource ids a hide and seek element uses for its spot title, spot count and model;
 * each stays null until its setter runs.
 */
public class LEHideAndSeekDescription extends LEWithHiddenThingsDescription {

	private String _spotTitleReference;
	private String _spotCountReference;
	private String _modelReference;

	/**
	 * 
	 * @return the resourceId of hideandseek's spot target
	 */
	public String getSpotTitleReference() {
		return _spotTitleReference;
	}

	/**
	 * 
	 * @param spotTitleReference  set the resourceId of hideandseek's spot target
	 */
	public void setSpotTitleReference(String spotTitleReference) {
		this._spotTitleReference = spotTitleReference;
	}

	/**
	 * 
	 * @return the resourceId of hideandseek's spot label count
	 */
	public String getSpotCountReference() {
		return _spotCountReference;
	}

	/**
	 * 
	 * @param spotCountReference  set the resourceId of hideandseek's spot label count
	 */
	public void setSpotCountReference(String spotCountReference) {
		this._spotCountReference = spotCountReference;
	}

	/**
	 * 
	 * @return the resourceId of hideandseek's spot label
	 */
	public String getModelReference() {
		return _modelReference;
	}

	/**
	 * 
	 * @param modelReference  set the resourceId of hideandseek's spot label
	 */
	public void setModelReference(String modelReference) {
		this._modelReference = modelReference;
	}

}
