/*
 * Groups the shots of one or more scenes into an article, splitting them into text shots and image
 * shots in scene order, then shot order. Shots of neither kind are wrapped as image shots using
 * their scene's file name and absolute size. The article's background color comes from the first
 * text shot whose parsed color differs from the unset value -1.
 */
package com.ralvavan.xml.zave;

import java.util.Vector;

public class AFAveArticle {

	private Vector<AFAveTextShot> _content = null;
	private Vector<AFAveImageShot> _images = null;
	private String _idFirstScene = "";
	private String _idNextScene = "";
	private String _endTransitionType = "";
	/**
	 * -1 marks that no color is set yet. "FFFFFFFF" also converts to -1, so an opaque white text
	 * shot leaves later text shots free to set the color.
	 */
	private long _backgroundColor = -1;
	public Vector<AFAveScene> scenes;
	
	public AFAveArticle(AFAveScene scene){
		scenes = new Vector<AFAveScene>();
		_idFirstScene = scene.getSceneId();
		Vector<AFAveTextShot> tmpText = new Vector<AFAveTextShot>();
		Vector<AFAveImageShot> tmpImage = new Vector<AFAveImageShot>();
		//Spliter le contenu entre les AFAveImageShot et les AFAveTextShot
		for (int j = 0; j < scene.shotCount(); j++) {

			if(scene.shots().get(j) instanceof AFAveTextShot)
			{
				if (_backgroundColor == -1){
					setBackgroundColor(((AFAveTextShot)scene.shots().get(j)).getBackgroundColor());
				}
				tmpText.add((AFAveTextShot)scene.shots().get(j));
			}
			else if(scene.shots().get(j) instanceof AFAveImageShot)
			{
				tmpImage.add((AFAveImageShot)scene.shots().get(j));
			}
			else{
				// The scene size is truncated to int, so an absolute width of 320.9 becomes 320.
				tmpImage.add(new AFAveImageShot(scene.shots().get(j),scene.getFileName(),(int)scene.getAbsoluteWidth(),(int)scene.getAbsoluteHeight()));
			}
		}
		// affectattion du content des shot dans les propriétés de l'article
		this.setTextContent(tmpText);
		this.setImages(tmpImage);
		
		scenes.add(scene);
	}
	
	public AFAveArticle(Vector<AFAveScene> theScene)
	{
		// The given vector is kept as the scenes list itself. It must hold at least one scene
		// because the first scene's id is read.
		scenes = theScene;
		_idFirstScene = scenes.get(0).getSceneId();
		Vector<AFAveTextShot> tmpText = new Vector<AFAveTextShot>();
		Vector<AFAveImageShot> tmpImage = new Vector<AFAveImageShot>();
		//Spliter le contenu entre les AFAveImageShot et les AFAveTextShot
		for (int i = 0; i < scenes.size(); i++) {
			for (int j = 0; j < scenes.get(i).shotCount(); j++) {
	
				if(scenes.get(i).shots().get(j) instanceof AFAveTextShot)
				{
					if (_backgroundColor == -1){
						setBackgroundColor(((AFAveTextShot)scenes.get(i).shots().get(j)).getBackgroundColor());
					}
					tmpText.add((AFAveTextShot)scenes.get(i).shots().get(j));
				}
				else if(scenes.get(i).shots().get(j) instanceof AFAveImageShot)
				{
					tmpImage.add((AFAveImageShot)scenes.get(i).shots().get(j));
				}
				else{
					tmpImage.add(new AFAveImageShot(scenes.get(i).shots().get(j),scenes.get(i).getFileName(),(int)scenes.get(i).getAbsoluteWidth(),(int)scenes.get(i).getAbsoluteHeight()));
				}
			}
		}
		// affectattion du content des shot dans les propriétés de l'article
		this.setTextContent(tmpText);
		this.setImages(tmpImage);
		
	}

	public void setTextContent(Vector<AFAveTextShot> _content) {
		this._content = _content;
	}

	public Vector<AFAveTextShot> getTextContent() {
		return _content;
	}
	public void addTextContent(Vector<AFAveTextShot> text){
		// Appends to the list set by the constructors or setTextContent, so that list must not
		// have been replaced with null.
		_content.addAll(text);
	}

	public void setImages(Vector<AFAveImageShot> img) {
		_images = img;
	}

	public Vector<AFAveImageShot> getImages() {
		return _images;
	}
	
	public void addImages(Vector<AFAveImageShot> img){
		_images.addAll(img);
	}
	

	public void setIdFirstScene(String _idFirstScene) {
		this._idFirstScene = _idFirstScene;
	}

	public String getIdFirstScene() {
		return _idFirstScene;
	}

	public void setIdNextScene(String _idNextScene) {
		this._idNextScene = _idNextScene;
	}

	public String getIdNextScene() {
		return _idNextScene;
	}
	
	public void setEndTransitionType(String _endTransitionType) {
		this._endTransitionType = _endTransitionType;
	}

	public String getEndTransitionType() {
		return _endTransitionType;
	}
	
	public long getLongBackgroundColor(){
		return _backgroundColor;
	}

	public void setBackgroundColor(long backgroundColor){
		_backgroundColor = backgroundColor;
	}
	
	/**
	 * Six hex digits get an opaque FF alpha prefix, and "0" means opaque black. The hex is parsed
	 * as a long, then cut to a signed int, so "336699" becomes FF336699 and is stored as
	 * -13408615.
	 */
	public void setBackgroundColor(String backgroundColor) {
		if (backgroundColor.length() == 6) {
			backgroundColor = "FF" + backgroundColor;
		}
		else if(backgroundColor.equals("0")){
			backgroundColor = "FF000000";
		}
		_backgroundColor = Long.valueOf(backgroundColor, 16).intValue();
	}

}
