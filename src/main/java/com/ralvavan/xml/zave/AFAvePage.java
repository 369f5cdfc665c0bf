/*
 * Holds one page of the reader model: its size, background colour and ordered list of scenes. It
 * also turns a scene or shot into camera coordinates. Scene rectangles are fractions of the page
 * and shot rectangles are fractions of their scene, so positions come from multiplying through
 * both and then the page's _width and _height. getSceneShotIndexForPoint tests x and y against the
 * scene rectangles directly, so the point must be in those same fractional units. setSize must be
 * called before getRatio or the coordinate helpers, since the size fields start at zero.
 */
package com.ralvavan.xml.zave;

import android.graphics.PointF;

import com.ralvavan.playeranime.AFAvePlayerRenderer;

import java.util.Vector;

public class AFAvePage
{
	public String		pageId;
	public float		_width, _height;
	public Vector<AFAveScene>	scenes;
	
	/**
	 * Defaults to white as RGB components; the getter returns this same array, so writing into it
	 * changes the page's colour.
	 */
	private float[]		_backgroundColor = { 1.0f, 1.0f, 1.0f };
	
	
	/****************************************************************************************************************************************
	 * Init
	 ****************************************************************************************************************************************/
	public AFAvePage(String _pageId)
	{
		pageId = _pageId;
		scenes = new Vector<AFAveScene>();
	}

	public String getPageId()
	{
		return pageId;
	}
	
	public void setPageId(String _pageId)
	{
		pageId = _pageId;
	}

	public void setSize(Size pageSize)
	{
		_width = pageSize.width;
		_height = pageSize.height;
	}
	
	public float getRatio()
	{
		// Float division: a zero height gives infinity or NaN rather than an exception.
		return (_width / _height);
	}
	
	public int sceneCount()
	{
		return (scenes.isEmpty() ? 0 : scenes.size());
	}

	public AFAveScene sceneAtIndex(int sceneIndex)
	{
		// Out-of-range indexes, negative ones included, give null instead of throwing.
		return ((sceneIndex < scenes.size()) && (sceneIndex >= 0) ? scenes.get(sceneIndex) : null);
	}
	
	public void addScene(AFAveScene _scene)
	{
		if (_scene != null)
		{
			// Stamps the page's current id on the scene; a later setPageId on the page does not
			// reach scenes already added.
			_scene.setPageId(pageId);
			scenes.add(_scene);
		}
	}
	
	public AFAveScene firstScene()
	{
		AFAveScene result = null;
		
		if (scenes.size() > 0)
			result = scenes.get(0);
		
		return (result);
	}
	
	public AFAveScene lastScene()
	{
		// Vector.lastElement throws NoSuchElementException on an empty page, whereas firstScene
		// returns null.
		return (scenes.lastElement());
	}
	
	public Vector<AFAveScene> scenes()
	{
		// Shallow copy: callers can reorder or drop entries without touching this page, but the
		// scene objects are shared.
		return (new Vector<AFAveScene>(scenes));
	}
	
	
	/****************************************************************************************************************************************
	 * Helper
	 ****************************************************************************************************************************************/
	public int[] getSceneShotIndexForPoint(float x, float y)
	{
		int[] res = new int[2];
		// Find scene
		res[0] = -1;
		// Stops at the first scene containing the point, so with overlapping rectangles the
		// earlier scene wins; the result stays {-1,-1} when no scene contains it.
		for (int i = 0; (i < sceneCount()) && (res[0] == -1); i++)
		{
			if (sceneAtIndex(i).getSceneRect().contains(x, y))
			{
				res[0] = i;
			}
		}
		// Find shot
		res[1] = -1;
		if (res[0] != -1)
		{
			AFAveScene tmpScene = sceneAtIndex(res[0]);
			// indexOfShotWithPoint rewrites the PointF it receives, hence a fresh one here; it
			// returns 0 rather than -1 for a scene with no shots.
			res[1] = tmpScene.indexOfShotWithPoint(new PointF(x, y));
		}
		// Result
		return (res);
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
	
	
	/****************************************************************************************************************************************
	 * Animation setup
	 ****************************************************************************************************************************************/
	public float[] getFirstShotCoords(int sceneIndex)
	{
		// Returns {x, y, z}: x and y are the first shot's centre measured from the page centre,
		// and z is scaled from the shot's height or width. Example with a 1000x1500 page, scene
		// rect (0,0.5,1,1) and shot rect (0.5,0,1,1): the shot spans 500x750 from (500,750), its
		// centre is (750,1125), so x=250, y=375, and z=375 when screenRatio is below 1.5, else
		// 160. Requires a valid sceneIndex and a scene with at least one shot.
		float[] result = new float[3];
		AFAveScene scene = sceneAtIndex(sceneIndex);
		float x = scene.getSceneRect().left * _width;
		float y = scene.getSceneRect().top * _height;
		AFAveSceneShot shot = scene.firstShot();
		x += shot.getShotRect().left * scene.getSceneRect().width() * _width;
		y += shot.getShotRect().top * scene.getSceneRect().height() * _height;
		float shotWidth = shot.getShotRect().width() * scene.getSceneRect().width() * _width;
		float shotHeigth = shot.getShotRect().height()
				* scene.getSceneRect().height() * _height;
		float shotRatio = shotHeigth / shotWidth;
		x += (shotWidth / 2.0f);
		y += (shotHeigth / 2.0f);
		float tmpz;

		// shotRatio is height over width; when screenRatio is below it, z follows the shot height,
		// otherwise the shot width.
		if (AFAveDevice.screenRatio < shotRatio)
		{
			tmpz = 0.5f * shotHeigth;
		}
		else
		{
			tmpz = 0.32f * shotWidth;
		}
		result[0] = x - (_width / 2);
		result[1] = y - (_height / 2);
		result[2] = tmpz;

		return result;
	}

	public float[] getShotCoords(int sceneIndex, int shotIndex)
	{
		float[] result = new float[3];
		AFAveScene scene = sceneAtIndex(sceneIndex);
		float x = scene.getSceneRect().left * _width;
		float y = scene.getSceneRect().top * _height;
		// Only an index past the end falls back to the first shot; a negative index reaches
		// Vector.get and throws.
		int i = (shotIndex >= (scene.shotCount()) ? 0 : shotIndex);
		AFAveSceneShot shot = scene.shots().get(i);
		x += shot.getShotRect().left * scene.getSceneRect().width() * _width;
		y += shot.getShotRect().top * scene.getSceneRect().height() * _height;
		float shotWidth = shot.getShotRect().width() * scene.getSceneRect().width() * _width;
		float shotHeigth = shot.getShotRect().height()
				* scene.getSceneRect().height() * _height;
		float shotRatio = shotHeigth / shotWidth;
		x += (shotWidth / 2);
		y += (shotHeigth / 2);
		float tmpz;

		if (AFAveDevice.screenRatio < shotRatio)
		{
			tmpz = 0.5f * shotHeigth;
		}
		else
		{
			tmpz = 0.32f * shotWidth;
		}
		result[0] = x - (_width / 2);
		result[1] = y - (_height / 2);
		result[2] = tmpz;
		return result;
	}


	
	/****************************************************************************************************************************************
	 * Description
	 ****************************************************************************************************************************************/
	public String toString()
	{
		return ("\n Page id= " + pageId + " scenes:\n " + scenes.toString());
	}
}
