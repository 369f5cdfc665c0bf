/*
 * Scene shot that carries an image path, pixel width and height, an optional ImageView and an
 * optional parent article, all stored as set and returned unchanged by the accessors.
 */
package com.ralvavan.xml.zave;

import android.widget.ImageView;

public class AFAveImageShot extends AFAveSceneShot{
	
	private ImageView _imageView=null;
	private String _imagePath="";
	/**
	 * Width and height stay 0 until the four-argument constructor or a setter assigns them.
	 */
	private int _width=0;
	private int _heigth=0;
    
    /**
     * Stays null unless setParent is called.
     */
    private com.ralvavan.xml.zave.AFAveArticle _parent=null;
	
    public AFAveImageShot (){
        super();
    }
    
	/**
	 * Passes the given shot to the superclass constructor, then records the image path and size.
	 */
	public AFAveImageShot(AFAveSceneShot shot, String imagePath, int width, int height){
		
		
		super(shot);

		_imagePath=imagePath;
		_width=width;
		_heigth =height;
		
	}
	
	public void setImageView(ImageView _imageView) {
		this._imageView = _imageView;
	}

	public ImageView getImageView() {
		return _imageView;
	}

	public void setImagePath(String imagePath) {
		this._imagePath = imagePath;
	}

	public String getImagePath() {
		return _imagePath;
	}

	public void setWidth(int _width) {
		this._width = _width;
	}

	public int getWidth() {
		return _width;
	}

	public void setHeigth(int _heigth) {
		this._heigth = _heigth;
	}

	public int getHeigth() {
		return _heigth;
	}

    public void setParent(AFAveArticle _parent) {
        this._parent = _parent;
    }
    
    public com.ralvavan.xml.zave.AFAveArticle getParent(){
        return _parent;   
        
    }
	
}
