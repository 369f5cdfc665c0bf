/*
 * Configuration for a color picker element: which color channel it writes to, whether the color
 * updates continuously, and an optional image source.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEColorPickerDescription extends LayoutElementDescription {
	
	private static final long serialVersionUID = 3526816321587290928L;

	//the channel of the color
	private int _colorChannel;

	//boolean to know if the color must change
	private boolean _continuouslyUpdated;
	
	/**
	 * Null unless setImage is called. Neither constructor sets it.
	 */
	private FileSource _image;
	
	/**
	 * Sets the channel and the continuous-update flag in one step. The image stays null.
	 */
	public LEColorPickerDescription(int colorChanel, boolean continuously) {
		this._colorChannel = colorChanel;
		this._continuouslyUpdated = continuously;
	}
	
	/**
	 * Constructor
	 */
	public LEColorPickerDescription(){
		
	}
	
	public int getColorChannel(){
		return this._colorChannel;
	}
	
	public void setColorChannel(int chan){
		this._colorChannel=chan;
	}
	
	public boolean isContinuouslyUpdated(){
		return this._continuouslyUpdated;
	}
	
	public void setContinuouslyUpdated(boolean val){
		this._continuouslyUpdated=val;
	}

	public FileSource getImage() {
		return _image;
	}

	public void setImage(FileSource image) {
		this._image = image;
	}
	
	
	

}
