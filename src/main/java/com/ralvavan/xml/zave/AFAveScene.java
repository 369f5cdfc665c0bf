/*
 * Models a scene: a rectangle on its page in page fractions, an image file, and an ordered list of
 * shots whose rectangles are fractions of the scene rectangle. Pages add scenes and stamp their id
 * on them through setPageId. Readers then walk the shots by index, by enumeration or through a
 * copy, and indexOfShotWithPoint maps a page-space point to a shot. The remaining fields hold a
 * text transition, the next scene's id, a reader type and file or absolute dimensions, which this
 * class only stores and returns.
 */
package com.ralvavan.xml.zave;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

import java.util.Enumeration;
import java.util.Vector;

public class AFAveScene
{
	public String				_pageId, _sceneId, _fileName;
	public String				textTransition = "";

	public String				nextSceneId;

	public RectF				_sceneRect;
	public Vector<AFAveSceneShot>	shots;
	/**
	 * Null until set, unlike the page and page reference, which start at white.
	 */
	private float[]				_backgroundColor = null;

	private int					_readerType = AFAveCinematic.AFAVE_COMIC_READER;

	public boolean				isTextScene = false;
	
	private int 				fileWidth = 0;
	private int 				fileHeight = 0;
	private float 				absoluteWidth = 0f;
	private float 				absoluteHeight = 0f;
	
	
	/**
	 * This constructor starts the scene with an empty list of shots.
	 */
	public AFAveScene(String sceneId, String fileName, String pageId, RectF tmpRect)
	{
		_sceneId = sceneId;
		_fileName = fileName;
		_pageId = pageId;
		_sceneRect = tmpRect;
		shots = new Vector<AFAveSceneShot>();
	}

	/**
	 * Leaves the file name and scene rectangle null; toString and indexOfShotWithPoint need the
	 * rectangle set first.
	 */
	public AFAveScene(String sceneId)
	{
		_sceneId = sceneId;
		_pageId = null;
		shots = new Vector<AFAveSceneShot>();
	}

	public String getPageId()
	{
		return _pageId;
	}

	public void setPageId(String pageId)
	{
		_pageId = pageId;
	}

	public String getSceneId()
	{
		return _sceneId;
	}

	public void setSceneId(String sceneId)
	{
		_sceneId = sceneId;
	}
	
	public String getFileName()
	{
		return _fileName;
	}
	
	public void setFileName(String fileName)
	{
		_fileName = fileName;
	}

	public RectF getSceneRect()
	{
		return _sceneRect;
	}
	
	public void setSceneRect(RectF sceneRect)
	{
		_sceneRect = sceneRect;
	}

	public void addShot(AFAveSceneShot _shot)
	{
		if (_shot != null)
		{
			shots.add(_shot);
		}
	}
	
	public Enumeration<AFAveSceneShot> shotEnumerator()
	{
		// Enumerates the stored list itself, not a copy as shots() does.
		return shots.elements();
	}

	public int shotCount()
	{
		return shots.size();
	}
	
	public Vector<AFAveSceneShot> shots()
	{
		// Returns a copy so callers can't change this scene's order; the shot objects are shared.
		return (new Vector<AFAveSceneShot>(shots));
	}
	
	public AFAveSceneShot firstShot()
	{
		return (shots.size() <= 0 ? null : shots.get(0));
	}
	
	public AFAveSceneShot lastShot()
	{
		return (shots.size() <= 0 ? null : shots.get(shots.size() - 1));
	}
	/**
	 * Calcul the distance between the point and the 4 angle of shot, to find the nearest shot
	 * 
	 * @param point
	 *            : coordinate of touch on the screen
	 * @return number of the referred shot
	 */
	public int indexOfShotWithPoint(PointF point)
	{
		int shotIndex = 0;

		RectF sceneRect = getSceneRect();
		// Converts the point in place into scene fractions, which changes the caller's PointF. For
		// example, scene left 0.2, width 0.5 and x 0.45 give (0.45-0.2)/0.5 = 0.5.
		point.x = (point.x - sceneRect.left) * (1.0f / sceneRect.width());
		point.y = (point.y - sceneRect.top) * (1.0f / sceneRect.height());

		Vector<AFAveSceneShot> shots = shots();
		if (shots != null && shots.size() > 0)
		{
			float distance = Float.MAX_VALUE;
			shotIndex = 0;
			int count = shots.size();
			for (int i = 0; i < count; i++)
			{
				AFAveSceneShot shot = shots.get(i);
				PointF topLeft;
				PointF topRight;
				PointF bottomLeft;
				PointF bottomRight;
				RectF shotRect = shot.getShotRect();

				// A shot containing the point is returned at once, with the earliest one winning.
				if (shotRect.contains(point.x, point.y))
				{
					return i;
				}
				float x;
				float y;
				float d;
				topLeft = new PointF(shotRect.left, shotRect.top);
				x = topLeft.x - point.x;
				y = topLeft.y - point.y;
				// Squared distance is enough for comparing, so no square root is taken; the strict
				// < keeps the earlier shot on ties.
				d = x * x + y * y;
				if (d < distance)
				{
					distance = d;
					shotIndex = i;
				}
				topRight = new PointF(shotRect.right, shotRect.top);
				x = topRight.x - point.x;
				y = topRight.y - point.y;
				d = x * x + y * y;
				if (d < distance)
				{
					distance = d;
					shotIndex = i;
				}
				bottomLeft = new PointF(shotRect.left, shotRect.bottom);
				x = bottomLeft.x - point.x;
				y = bottomLeft.y - point.y;
				d = x * x + y * y;
				if (d < distance)
				{
					distance = d;
					shotIndex = i;
				}
				bottomRight = new PointF(shotRect.right, shotRect.bottom);
				x = bottomRight.x - point.x;
				y = bottomRight.y - point.y;
				d = x * x + y * y;
				if (d < distance)
				{
					distance = d;
					shotIndex = i;
				}
			}
		}
		// With no shots the method returns 0, the same value as for the first shot.
		Log.w("indexOfShotWithPoint", "indexOfShotWithPoint, shot = " + shotIndex);
		return shotIndex;
	}

	public float[] getBackgroundColor()
	{
		return _backgroundColor;
	}

	public void setBackgroundColor(float[] backgroungColor)
	{
		_backgroundColor = backgroungColor;
	}

	public void setBackgroundColor(String backgroungColor)
	{
		_backgroundColor = AFAvePlayerRenderer.hexaTofloatColor(backgroungColor);
	}

	public String toString()
	{
		return ("scene , File =" + getFileName() + " with "
				+ shots.size() + " shots and rect: " + _sceneRect.toString()
				+ "\n" + shots.toString());
	}
	
	public void setReaderType(int _readerType) {
		this._readerType = _readerType;
	}

	public int getReaderType() {
		return _readerType;
	}

	public void setAbsoluteWidth(float absoluteWidth) {
		this.absoluteWidth = absoluteWidth;
	}
	
	public float getAbsoluteWidth() {
		return absoluteWidth;
	}
	
	public void setAbsoluteHeight(float absoluteHeight) {
		this.absoluteHeight = absoluteHeight;
	}
	
	public float getAbsoluteHeight() {
		return absoluteHeight;
	}
	
	 public  void replaceLastShot( AFAveSceneShot currentSceneShot )
	 {
		 // Requires at least one shot: on an empty list Vector.remove(-1) throws.
		 shots.remove(shots.size() - 1);
		 shots.add(currentSceneShot);
	 }
	 
	 public boolean hasTextShot()
	 {
		 boolean result = false;
		 
		 // Stops at the first AFAveTextShot found.
		 for (int i = 0 ; !result && i < shots.size() ; i++)
		 {
			 if(shots.get(i) instanceof AFAveTextShot) 
				 result = true;
		 }
		 
		 return result;
	 }

	public void setFileWidth(int fileWidth) {
        this.fileWidth = fileWidth;
    }

    public int getFileWidth() {
        return fileWidth;
    }

    public void setFileHeight(int fileHeight) {
        this.fileHeight = fileHeight;
    }

    public int getFileHeight() {
        return fileHeight;
    }
}
