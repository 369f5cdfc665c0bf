/*
 * Reads one picture file from disk into a byte array on the work queue's thread, optionally
 * decodes it through the DRM reader, and stores the bytes in the queue singleton's shared files
 * dictionary under the picture name. If the activity's renderer exists, it then tells the
 * renderer's texture manager that the picture has finished loading. avePath is not a constructor
 * argument and must be set before run, since it is the directory prefix of the file path.
 */
package com.ralvavan.playeranime;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ralvavan.avecomics.drm.ralvavan.AFAveDRMReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Vector;

public class AFAveRunnablePictureLoader implements Runnable {

	Context mContext;
	String userLogin;
	String _pictureNameToLoad;
	Vector<String> _readyList;
	public String avePath;
	boolean drm;		
	
	public AFAveRunnablePictureLoader(Context context, String pictNameToLoad, boolean setDrm, String userId){
		mContext = context;
		_readyList = new Vector<String>();
		_pictureNameToLoad = pictNameToLoad;
		drm = setDrm;
		userLogin = userId;
	}

	public void run() {
		Dictionary<String, byte[]> files = AFAveWorkQueue.getInstance().files;
		// An empty name, or a name already in the dictionary, skips all loading; a cached name is
		// only logged.
		if (!_pictureNameToLoad.equals("") && files.get(_pictureNameToLoad) == null ) {

			byte[] buf = null;
			
			File fileToLoad = null;
			java.io.FileInputStream fis = null;
			try {
				fileToLoad = new File(avePath + "/" + _pictureNameToLoad);
				fis = new FileInputStream(fileToLoad	);
				// The array is sized from the file length cast to int, and the loop fills it until
				// len reaches zero or read returns nothing: a 3000-byte file could arrive as 2048
				// then 952 bytes.
				buf = new byte[(int) fileToLoad.length()];
				int offset = 0;
				int numRead = 0;
				int len = buf.length;
				while (len > 0 && (numRead = fis.read(buf, offset, len)) > 0) {
					offset += numRead;
					len -= numRead;
				}

			} catch (FileNotFoundException e) {
				Log.e("AFaveRunnablePictLoader", "FileNotFound ! :"+fileToLoad.getAbsolutePath());
				e.printStackTrace();
				// Both failures return before anything is cached, so a later loader for the same
				// name will try again.
				return;
			} catch (IOException e) {
				Log.e("AFaveRunnablePictLoader", "IOException ! file: " + fileToLoad.getAbsolutePath());
				e.printStackTrace();
				return;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs only after a read that raised no error.
			if(drm){
				AFAveDRMReader reader = new AFAveDRMReader(avePath, _pictureNameToLoad, userLogin);
				reader.setFileByte(buf);
				buf = reader.uncode();
			}
			files.put(_pictureNameToLoad, buf);
			_readyList.add(_pictureNameToLoad);
			
			// The context must be a MainPlayerGL; any other Context throws here, after the bytes
			// are already cached.
			MainPlayerGL tapGL= (MainPlayerGL)mContext;
			GLSurfaceView.Renderer testRenderer = tapGL._myRenderer;
			if(testRenderer != null){
			// The list holds only this picture's name; if the renderer is still null, the name
			// stays in the list and the texture manager is not told.
			while(!_readyList.isEmpty()){
					((AFAvePlayerRenderer)testRenderer)._mytextManager.endLoadingPicture(_readyList.remove(0));
				}	
			}
		}
		else if(files.get(_pictureNameToLoad) != null){
			Log.i("AFAvePictureLoader", "No need to load : "+_pictureNameToLoad);
		}
	}

}
