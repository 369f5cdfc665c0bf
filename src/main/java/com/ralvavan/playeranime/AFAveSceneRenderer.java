/*
 * Builds one textured quad, either a whole comic page or a single scene cut from a page, and draws
 * it with OpenGL ES 1.x. Each constructor fills direct, native-order buffers with four vertices,
 * texture coordinates scaled into a power-of-two texture, and six indices that form two triangles.
 * A texture id is attached later through setTextureId in step with the renderer's TexturesManager,
 * and drawTextured binds it or a grey fallback and reports whether the real picture is shown.
 * getMaxZ, getMaxX and getMaxY derive camera limits from the quad size and the device screen
 * ratio.
 */
package com.ralvavan.playeranime;

import android.graphics.RectF;
import android.util.Log;

import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;
import com.ralvavan.xml.zave.AFAveDevice;
import com.ralvavan.xml.zave.AFAvePageReference;
import com.ralvavan.xml.zave.AFAveScene;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AFAveSceneRenderer { 
	private static final int _VERTS = 4;

	private AFAveScene _currentScene;
	private AFAvePageReference _currentPageRef;
	private float _height;
	private float _width;
	private float _ratio;

	/**
	 * -1 means no texture; drawTextured turns -1 into 0, which it treats as not yet loaded.
	 */
	private int  _textureId= -1;

	private FloatBuffer _mFVertexBuffer;

	private FloatBuffer _mTexBuffer;
	private ShortBuffer _mIndexBuffer;
	public boolean hasThumbnailLoaded = false;
	public String _fileName = "";
	/**
	 * Only the scene constructor sets this to false, when it returns early and leaves the buffers
	 * null, so callers must check isValid before drawing.
	 */
	private boolean valid = true;
	private int pictureResPO2 = 512;

	public AFAveSceneRenderer(AFAveComic _comic, int _pageIndex) {
		_currentScene=null;
		_currentPageRef = _comic._pagesRef.get(String.valueOf(_pageIndex));
		_fileName = _currentPageRef.getFileName();

		// Page pixels are scaled by 0.1 into world units, so a 600x800 page gives width 60, height
		// 80 and ratio 1.333, on a quad centred on the origin.
		_height = 0.1f * _currentPageRef.getPageSize().getHeight();
		_width = 0.1f * _currentPageRef.getPageSize().getWidth() ;
		_ratio = _height/_width;

		float[] coords = { 
				-(_width)/2, -(_height)/2, 0.0f, // bottom left
				(_width)/2, -(_height)/2, 0.0f, // bottom right
				(_width)/2, (_height)/2, 0.0f, // top right
				-(_width)/2, (_height)/2, 0.0f // top left
		};
		// Picks the smallest power-of-two texture side (512, 1024 or 2048) that holds the picture,
		// compared against the page's pixel size.
		if(_currentPageRef.getPageSize().getHeight() <= 512 && _currentPageRef.getPageSize().getWidth() <= 512)
			pictureResPO2 = 512;
		else if(_currentPageRef.getPageSize().getHeight() <= 1024 && _currentPageRef.getPageSize().getWidth() <= 1024)
			pictureResPO2 = 1024;			
		else
			pictureResPO2 = 2048;
		
		float minRectXCoord = 0.0f;
		// The maximum coordinate is the fraction of the texture the picture covers: a
		// 600-pixel-wide page in a 1024 texture gives (600-1)/1024 ≈ 0.585.
		float maxRectXCoord = (((_currentPageRef.getPageSize().width)-1)*1.0f)/(pictureResPO2*1.0f);
		float minRectYCoord = 0.0f;
		float maxRectYCoord = (((_currentPageRef.getPageSize().height)-1)*1.0f)/(pictureResPO2*1.0f);

		// Vertices 0 to 3 take the first eight values: bottom-left gets (0,maxY) and top-left gets
		// (0,0), so the picture's first row appears at the top of the quad.
		float[] texCoords = {
				minRectXCoord, maxRectYCoord,
				maxRectXCoord, maxRectYCoord,
				maxRectXCoord, minRectYCoord, 
				minRectXCoord,  minRectYCoord,
				maxRectXCoord, maxRectYCoord,
				maxRectXCoord, minRectYCoord, };

		// Triangles (3,0,1) and (3,2,1) share the top-left to bottom-right diagonal and together
		// cover the rectangle.
		Short[] indices = { 3, 0, 1,
				3, 2, 1 };

		
		
		// 4*3*6 = 72 bytes holds 18 floats, enough for the 12 vertex floats; 48 bytes holds the 12
		// texture floats; 96 bytes holds the six shorts.
		ByteBuffer vbb = ByteBuffer.allocateDirect(_VERTS * 3 * 6);
		vbb.order(ByteOrder.nativeOrder());
		_mFVertexBuffer = vbb.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(_VERTS * 4 * 3);
		tbb.order(ByteOrder.nativeOrder());
		_mTexBuffer = tbb.asFloatBuffer();

		ByteBuffer ibb = ByteBuffer.allocateDirect(texCoords.length * 2 * 4);
		ibb.order(ByteOrder.nativeOrder());
		_mIndexBuffer = ibb.asShortBuffer();

		// After filling, each buffer is rewound to position 0 so that GL reads from the first
		// element rather than from the end of the written data.
		_mFVertexBuffer.put(coords);
		_mTexBuffer.put(texCoords);
		for (int j = 0; j < indices.length; j++) {
			_mIndexBuffer.put(indices[j]);
		}

		((Buffer) _mFVertexBuffer).position(0);
		((Buffer) _mTexBuffer).position(0);
		((Buffer) _mIndexBuffer).position(0);
	}


	public AFAveSceneRenderer(AFAveComic _comic, int _page, int _scene) {

		_currentScene = _comic.cinematicForDevice(AFAveDevice.deviceID).sceneForPageSceneIndex(_page, _scene);

		// scenes with text shots or reader type 711 are not rendered
		if(_currentScene == null || _currentScene.hasTextShot() || _currentScene.getReaderType() == AFAveCinematic.AFAVE_TEXT_READER) {
			setValid(false);
			return;
		}

		_fileName = _currentScene.getFileName();
		// The page size comes from the real page the cinematic maps this page and scene pair to,
		// which can differ from _page.
		_currentPageRef = _comic._pagesRef.get(String.valueOf(_comic.cinematicForDevice(AFAveDevice.deviceID).realPageForPageSceneIndex(_page, _scene)));
		RectF tmpRect;
		try{
		tmpRect = _currentScene.getSceneRect();
		}
		catch (NullPointerException e){
			Log.e("SceneRenderer", "currentScene = "+_currentScene+".  _page = "+_page+", scene = "+_scene);
			Log.e("SceneRenderer", e.toString());
			e.printStackTrace();
			setValid(false);
			return;
		}
		// Scene rect fractions are multiplied by page pixels: a 0.5 x 0.25 rect on a 600x800 page
		// gives width 300, height 200 and ratio 0.667.
		_height = tmpRect.height()* _currentPageRef.getPageSize().getHeight();
		_width = tmpRect.width()* _currentPageRef.getPageSize().getWidth() ;
		_ratio = _height/_width;

		// Unlike the centred page quad, this one spans from the origin toward negative x and y,
		// with vertex 3 at the origin taking texture coordinate (0,0).
		float[] coords = { 
				0.0f, (-tmpRect.height())* _currentPageRef.getPageSize().getHeight(), 0.0f,
				(-tmpRect.width())* _currentPageRef.getPageSize().getWidth(), (-tmpRect.height())* _currentPageRef.getPageSize().getHeight(), 0.0f,
				(-tmpRect.width())* _currentPageRef.getPageSize().getWidth(), 0.0f, 0.0f,
				0.0f, 0.0f, 0.0f
		};

		// The texture size here depends on the scene file's own pixel size, not on the page's.
		if(_currentScene.getFileWidth() <= 512 && _currentScene.getFileHeight() <= 512)
			pictureResPO2 = 512;
		else if(_currentScene.getFileWidth() <= 1024 && _currentScene.getFileHeight() <= 1024)
			pictureResPO2 = 1024;			
		else
			pictureResPO2 = 2048;
			
		float minRectXCoord = 0.0f;
		float maxRectXCoord = (((_currentScene.getFileWidth())-1)*1.0f)/(pictureResPO2*1.0f);
		float minRectYCoord = 0.0f;
		float maxRectYCoord = (((_currentScene.getFileHeight())-1)*1.0f)/(pictureResPO2*1.0f);
		float[] texCoords = {
				minRectXCoord, maxRectYCoord,
				maxRectXCoord, maxRectYCoord,
				maxRectXCoord, minRectYCoord, 
				minRectXCoord,  minRectYCoord,
				maxRectXCoord, maxRectYCoord,
				maxRectXCoord, minRectYCoord, };

		Short[] indices = { 3, 0, 1,
				3, 2, 1 };



		ByteBuffer vbb = ByteBuffer.allocateDirect(_VERTS * 3 * 6);
		vbb.order(ByteOrder.nativeOrder());
		_mFVertexBuffer = vbb.asFloatBuffer();

		ByteBuffer tbb = ByteBuffer.allocateDirect(_VERTS * 4 * 3);
		tbb.order(ByteOrder.nativeOrder());
		_mTexBuffer = tbb.asFloatBuffer();

		ByteBuffer ibb = ByteBuffer.allocateDirect(texCoords.length * 2 * 4);
		ibb.order(ByteOrder.nativeOrder());
		_mIndexBuffer = ibb.asShortBuffer();

		_mFVertexBuffer.put(coords);
		_mTexBuffer.put(texCoords);
		for (int j = 0; j < indices.length; j++) {
			_mIndexBuffer.put(indices[j]);
		}

		((Buffer) _mFVertexBuffer).position(0);
		((Buffer) _mTexBuffer).position(0);
		((Buffer) _mIndexBuffer).position(0);

	}

	public float getWidth(){
		return _width;
	}

	public float getHeight(){
		return _height;
	}

	public float getRatio(){
		return _ratio;
	}

	public int getTextureId(){
		return _textureId;
	}

	/**
	 * With -1, the current texture is released. Any other id is accepted only if the manager has
	 * no id for this file or has this same id, and a different real id (neither -1 nor 0) is
	 * released first. An exception from the lookup is logged and leaves the id unchanged.
	 */
	public void setTextureId(AFAvePlayerRenderer.TexturesManager texturesManager, int id){

		if(id == -1)
			recycleTexture(texturesManager);
		else{ 
			try{
				// only accept the id the texture manager has registered for this file
				if(texturesManager._ids.get(_fileName) == null || id == texturesManager._ids.get(_fileName)){
					if(id != _textureId && _textureId != -1 && _textureId != 0){
						recycleTexture(texturesManager);
					}
					_textureId = id;
				}
			}catch(Exception e){
				Log.w("setTextureID", e.toString());
			}
		}
	}

	/**
	 * If the screen ratio is below the quad ratio, the bound is half the height, otherwise 0.32 of
	 * the width: a 60x80 quad (ratio 1.333) on a screen ratio of 1.5 gives 0.32*60 = 19.2.
	 */
	public float getMaxZ(){
		float tmpz;
		if(AFAveDevice.screenRatio<_ratio){
			tmpz =0.5f*(_height);
		}
		else{
			tmpz = 0.32f*(_width);
		}
		return tmpz;
	}

	/**
	 * The half-height is scaled by |maxZ + currentZ| / maxZ: with height 80, maxZ 19.2 and
	 * currentZ -9.6, this gives 40*9.6/19.2 = 20, and at currentZ = -maxZ it gives 0.
	 */
	public float getMaxY(float currentZ){
		return (((_height)/2.0f)*(Math.abs(getMaxZ()+currentZ))/getMaxZ());
	}
	public float getMaxX(float currentZ){
		return ((_width)/2.0f)*(Math.abs(getMaxZ()+currentZ))/getMaxZ();
	}
	
	/**
	 * Returns true only when a nonzero texture is bound and hasThumbnailLoaded is false. Id 0
	 * draws at half grey with the fallback texture name bound. Afterwards the binding and colour
	 * are reset for later draws. The caller must already have enabled the vertex and
	 * texture-coordinate arrays.
	 */
	public boolean drawTextured(GL11 gl, float _modelAlpha) {
		boolean ready = false;
		if (_textureId == -1){
			_textureId = 0;
		}
		if(_textureId != 0){
			gl.glColor4f(1.0f, 1.0f, 1.0f, _modelAlpha);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId);
		}
		else {
			gl.glColor4f(.5f, .5f, .5f, _modelAlpha);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 7777);
		}


		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _mFVertexBuffer);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _mTexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT,
				_mIndexBuffer);
		gl.glBindTexture(GL10.GL_TEXTURE_2D,7777);
		gl.glColor4f(.5f, .5f, .5f, 1f);
		if(_textureId != 0 && !hasThumbnailLoaded)
			ready = true;
	
		
		return(ready);
	}

	

	/**
	 * Draws the same geometry but sets no texture or colour, so it uses whatever the GL state
	 * currently holds.
	 */
	public void draw(GL11 gl) {

		gl.glFrontFace(GL10.GL_CCW);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _mFVertexBuffer);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _mTexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT,
				_mIndexBuffer);

	}
	


	/**
	 * Ids 0 and above are handed to the manager to erase, and any exception from it is swallowed;
	 * the id becomes -1 even when the manager is null.
	 */
	public void recycleTexture(AFAvePlayerRenderer.TexturesManager texturesManager) {
		if (_textureId != -1) {
			if (texturesManager != null) {
				try{
					texturesManager.eraseTexture(this);
				}
				catch (Exception e) {
				}
			}
			_textureId = -1;

		}		
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public void setPictureResPO2(int pictureResPO2) {
		this.pictureResPO2 = pictureResPO2;
	}

	public int getPictureResPO2() {
		return pictureResPO2;
	}
}
