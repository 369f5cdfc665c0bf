/*
 * Describes a drawing element: scroll and shake-to-erase flags, a color channel, the default pen
 * color, the active tool, the brush settings and an ordered list of overlays. Tools are decoded
 * from integer codes through Tool.decodeTool. Brush and Overlay are inner, non-static classes, so
 * each instance needs an enclosing LEDrawDescription, for example description.new Overlay(id,
 * tolerance).
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The description of a drawing layout element
 * 
 *
 */
public class LEDrawDescription extends LayoutElementDescription{

	private static final long serialVersionUID = 1880198346957005728L;
	
	//if the drawing can be moved
	private boolean _canScroll;
	
	//if the draw can be erase by shaking
	private boolean _eraseWhenShaked;
	
	//color channel
	private int _colorChannel;
	
	//default color of the pen
	private int _defaultColor;
	
	//the current used tool
	private Tool _tool;
	
	private Brush _brush;
	
	/**
	 * This list is created once and never replaced. setOverlays refills it in place, so a list
	 * obtained from getOverlays stays the live list.
	 */
	private List<Overlay> _overlays= new ArrayList<LEDrawDescription.Overlay>();
	
	/**
	 * Constructor
	 */
	public LEDrawDescription() {
	}

	/**
	 * The tool is decoded from the raw code. The default color stays 0 and the brush stays null
	 * until they are set.
	 */
	public LEDrawDescription(int chan, boolean scroll, boolean erase, int defaultTool) {
		this._colorChannel=chan;
		this._canScroll=scroll;
		this._eraseWhenShaked=erase;
		this._tool= Tool.decodeTool(defaultTool);
	}
	
	public int getColorChannel(){
		return this._colorChannel;
	}
	
	public void setColorChannel(int chan){
		this._colorChannel=chan;
	}
	
	public int getDefaultColor() {
		return _defaultColor;
	}

	public void setDefaultColor(int color) {
		this._defaultColor = color;
	}
	
	/**
	 * The RGBA string is first reordered by Constants.RGBAtoARGB and then parsed by
	 * Color.parseColor. Any exception during conversion or parsing falls back to opaque black, and
	 * the stack trace is printed.
	 */
	public void setDefaultColor(String rgba) {
		try {
			_defaultColor = Color.parseColor(Constants.RGBAtoARGB(rgba));
		} catch (Exception e) {
			_defaultColor = Color.parseColor("black");
			e.printStackTrace();
		}
	}

	public boolean isScrollable(){
		return _canScroll;
	}
	
	public void setScrollable(boolean val){
		this._canScroll=val;
	}
	
	public boolean eraseWhenShaked() {
		return _eraseWhenShaked;
	}


	public void setEraseWhenShaked(boolean val) {
		this._eraseWhenShaked = val;
	}

	public void setTool(Tool tool){
		this._tool= tool;
	}
	
	public void setTool(int rawValue){
		this._tool= Tool.decodeTool(rawValue);
	}
	
	public Tool getTool(){
		return this._tool;
	}
	
	public Brush getBrush() {
		return _brush;
	}

	public void setBrush(Brush brush) {
		this._brush = brush;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}


	/**
	 * Clears the current overlays and then copies in the given ones, keeping their order.
	 */
	public void setOverlays(List<Overlay> overlays) {
		this._overlays.clear();
		this._overlays.addAll(overlays);
	}
	
	public void addOverlay(Overlay overlay) {
		this._overlays.add(overlay);
	}
	
	/**
	 * Scans in list order and returns the first overlay whose id equals the argument, or null when
	 * none matches.
	 */
	public Overlay getOverlay(String id){
		Overlay result=null;
		for(Overlay o: this._overlays){
			if(o.getID().equals(id)){
				result=o;
				break;
			}
		}
		return result;
	}
	
	/**
	 * An index outside the list makes List.get throw IndexOutOfBoundsException.
	 */
	public Overlay getOverlay(int index){
		return this._overlays.get(index);
	}

	/**
	 * Each Tool uses a specific type of value.
	 */
	public enum Tool {
		BRUSH(0),
		FILL(1),
		ERASER(2);
		
		/**
		 * Equals the code that decodeTool maps to this tool for 0, 1 and 2.
		 */
		private int _value;
		
		Tool(int rawValue) {
			this._value = rawValue;
		}
		
		public int getRawValue() {
			return _value;
		}
		
		/**
		 * Decode a tool from its XML code
		 * 
		 * @param xmlCode
		 * @return
		 */
		public static Tool decodeTool(int xmlCode){
			// BRUSH is the fallback for any unlisted code. Both -1 and 2 give ERASER, so
			// decodeTool(-1) returns ERASER, but ERASER.getRawValue() is 2. decodeTool(7) returns
			// BRUSH.
			Tool result= Tool.BRUSH;
			switch (xmlCode){
				case -1:
					result= Tool.ERASER;
					break;
				case 0:
					result= Tool.BRUSH;
					break;
				case 1:
					result= Tool.FILL;
					break;
				case 2:
					result= Tool.ERASER;
					break;
				default:
					break;
			}
			return result;
		}
	}
	
	/**
	 * Class that describes the brush
	 * 
	 *
	 */
	public class Brush{
		
		private int _size;
		
		private float _sizeScatter;
		
		private int _angle;
		
		private float _angleScatter;
		
		private int _step;
		
		private int _scatteringRadius;
		
		private float _opacity;
		
		private float _opacityScatter;
		
		private boolean _angleTracking;
		
		private boolean _assistance;
		
		private FileSource _image;

		public int getSize() {
			return _size;
		}

		public void setSize(int size) {
			this._size = size;
		}

		public float getSizeScatter() {
			return _sizeScatter;
		}

		public void setSizeScatter(float scatter) {
			this._sizeScatter = scatter;
		}

		/**
		 * The stored angle is an int, and it is widened to float on return.
		 */
		public float getAngle() {
			return _angle;
		}

		public void setAngle(int angle) {
			this._angle = angle;
		}

		public float getAngleScatter() {
			return _angleScatter;
		}

		public void setAngleScatter(float scatter) {
			this._angleScatter = scatter;
		}

		public int getStep() {
			return _step;
		}

		public void setStep(int step) {
			this._step = step;
		}

		public int getScatteringRadius() {
			return _scatteringRadius;
		}

		public void setScatteringRadius(int radius) {
			this._scatteringRadius = radius;
		}

		public float getOpacity() {
			return _opacity;
		}

		public void setOpacity(float opacity) {
			this._opacity = opacity;
		}

		public float getOpacityScatter() {
			return _opacityScatter;
		}

		public void setOpacityScatter(float scat) {
			this._opacityScatter = scat;
		}

		public boolean isAngleTracked() {
			return _angleTracking;
		}

		public void setAngleTracked(boolean val) {
			this._angleTracking = val;
		}

		public boolean isAssisted() {
			return _assistance;
		}

		public void setAssisted(boolean val) {
			this._assistance = val;
		}

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource image) {
			this._image = image;
		}
		
		
	}
	
	/**
	 * Class describing a Layer
	 * - ID
	 * - Image Resource
	 * 
	 *
	 */
	public class Overlay {
		
		private String _id;
		
		private FileSource _defaultImage;
		
		private FileSource _image;
		
		private int _alphaTolerance;
		
		/**
		 * The id and alpha tolerance are fixed here, with no setters. Both images stay null until
		 * they are set.
		 */
		public Overlay(String id, int alphaTolerance) {
			this._id=id;
			this._alphaTolerance=alphaTolerance;
		}
		
		public String getID() {
			return _id;
		}
		
		
		public int getAlphaTolerance() {
			return _alphaTolerance;
		}

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource fs) {
			this._image = fs;
		}

		public FileSource getDefaultImage() {
			return _defaultImage;
		}

		public void setDefaultImage(FileSource defaultImage) {
			this._defaultImage = defaultImage;
		}
	}

}
