/*
 * Keeps a clipping library in a storage folder in step with its in-memory directory model and its
 * persisted record, with one controller per folder path. Instances come only from
 * getControlerFormPath. It returns the controller already in the static registry, or builds one
 * that loads the folder's records through ClippingDAO and registers itself in the registry and as
 * an OnClippingActionListener on the shared dispatcher. Clipping actions then arrive as listener
 * calls that write JPEG clips and thumbnails, or move, rename or delete files on disk, and update
 * the model and its persistence. destroyController or saveAndDestroyControler persists the main
 * directory, then removes the controller from the registry and the dispatcher.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ClippingBrowserController implements OnClippingActionListener
	{
		/**
		 * Root of the default library, a "Clips" folder directly under the external storage
		 * directory; it is also the registry key used when no path is given.
		 */
		public static final String DEFAULT_CLIPPING_PATH = Environment.getExternalStorageDirectory() + File.separator + "Clips";

		/**
		 * Live controllers keyed by their clipping path; each constructor adds itself and both
		 * destroy methods remove the entry, so a path maps to at most one registered controller.
		 */
		public static final Map<String, ClippingBrowserController> _browserControllerByPath = new HashMap<String, ClippingBrowserController>();
		
		ClippingDirectory _mainDirectory;
		public String _clippingPath = DEFAULT_CLIPPING_PATH;
		/**
		 * Field initializers run before the constructor body, so this is derived from the default
		 * path; the path-taking constructor recomputes it after replacing _clippingPath.
		 */
		public String _thumbnailsPath = _clippingPath +File.separator+".thumbClips";
		Context _context;
		/**
		 * Set by whichever createClip overload last finished without an exception; null until one
		 * does.
		 */
		ClippingClip lastClip;
		
		private SharedPreferences _sharedPrefs;

		private ClippingBrowserController(Context context)
		{
			_context = context;
			_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			_mainDirectory = new ClippingDirectory(_clippingPath);
			_mainDirectory.setMainDirectory(true);
			parseDirectory(_mainDirectory);
			initListener();
			_browserControllerByPath.put(_clippingPath, this);
		}

		private ClippingBrowserController(Context context, String clippingPath)
		{
			_context = context;
			_clippingPath = clippingPath;
			// Recomputed because the initializer above used the default path; without it,
			// thumbnails for a custom library would land under the default folder.
			_thumbnailsPath = _clippingPath +File.separator+".thumbClips";
			_sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			_mainDirectory = new ClippingDirectory(_clippingPath);
			_mainDirectory.setMainDirectory(true);
			// The model is filled from persistence before the instance is registered with the
			// dispatcher and the registry.
			parseDirectory(_mainDirectory);
			initListener();
			_browserControllerByPath.put(_clippingPath, this);
		}

		protected void initListener()
		{
			// Registers this instance globally; destroyController removes it again. getControlerFormPath
			// registers a kept controller again, as the reader's close empties the registry.
			DispatchListenersManager.getInstance().addListener(OnClippingActionListener.class, this);
		}

		public void parseDirectory(ClippingDirectory directory)
		{
			// Replaces the directory's file list with what ClippingDAO has stored for its path;
			// the folder on disk is not scanned here.
			directory.setFiles(ClippingDAO.readPersistance(_context, directory.getFilePath()));
		}

		@Override
		public void addFile(ClippingFile file, ClippingDirectory inDirectory, boolean save)
		{
			// save controls only persistence; the in-memory directory gets the file either way,
			// and nothing is written to disk for the file itself.
			if (save)
				ClippingDAO.saveFile(_context, file, inDirectory.getFilePath());
			
			inDirectory.addFile(file);
			
		}

		@Override
		public void removeFile(ClippingFile file, ClippingDirectory inDirectory, boolean save)
		{
			// Unlike addFile, the file or folder on disk is deleted whatever save is: plain files
			// through File.delete, directories through FileUtils.deleteDirectory, and a missing
			// path is skipped.
			if (save)
				ClippingDAO.removeFile(_context, file, inDirectory.getFilePath());

			File currentFile = new File(file.getFilePath());
			if (currentFile.exists() && (!currentFile.isDirectory()))
			{
			    currentFile.delete();
			}
            else if (currentFile.exists())
			    FileUtils.deleteDirectory(currentFile.getAbsolutePath());

			inDirectory.removeFile(file);
		}

	    @Override
	    public void moveFileTo(ClippingFile file, ClippingDirectory inDirectory, ClippingDirectory outDirectory)
	    {
	    	File fileToMove = new File(file.getFilePath());
	    	
	    	// The copy runs on a background thread while the lines below update the model at once,
	    	// so the model can point at the new path before the bytes are there, and a copy error
	    	// is only logged.
	    	moveFile(inDirectory.getFilePath(), fileToMove.getName(), outDirectory.getFilePath());
	    	
	    	// The new path is the destination folder plus the unchanged name, e.g.
	    	// "Clips/a/clipping-3.jpg" moved to "Clips/b" becomes "Clips/b/clipping-3.jpg".
	    	file.setFilePath(outDirectory.getFilePath() +File.separator+fileToMove.getName());
	    	inDirectory.removeFile(file);
	    	outDirectory.addFile(file);
	    }
	    
	    private void moveFile(final String inputPath, final String inputFile, final String outputPath) 
	    {
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					InputStream in = null;
					OutputStream out = null;

					try {

						// create output directory if it doesn't exist
						File dir = new File (outputPath); 
						if (!dir.exists())
						{
							dir.mkdirs();
						}


						in = new FileInputStream(inputPath + File.separator + inputFile);        
						out = new FileOutputStream(outputPath + File.separator + inputFile);

						// Copies in 1024-byte chunks until read returns -1 at the end of the
						// stream.
						byte[] buffer = new byte[1024];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
						in.close();
						in = null;

						// write the output file
						out.flush();
						out.close();
						out = null;

						// delete the original file
						new File(inputPath + File.separator + inputFile).delete();     
					}

					catch (FileNotFoundException fnfe1) {
						Log.e("tag", fnfe1.getMessage());
					}
					catch (Exception e) {
						Log.e("tag", e.getMessage());
					}
				}
			}).start();
	    	

	    }

		public int getAndSetClippingNum()
		{
			// A missing key reads as -1, so the first call returns 0; a stored 4 gives 5, which is
			// written back before returning, and commit writes synchronously, so the next call
			// sees it.
			int result = _sharedPrefs.getInt("clippingNumber", -1) + 1;
			SharedPreferences.Editor editor = _sharedPrefs.edit();
			editor.putInt("clippingNumber", result);
			editor.commit();
			return result;
		}

		public int getAndSetDirectoryNum()
		{
			// Same scheme as getAndSetClippingNum under its own key, so the two sequences advance
			// independently.
			int result = _sharedPrefs.getInt("directoryNumber", -1) + 1;
			SharedPreferences.Editor editor = _sharedPrefs.edit();
			editor.putInt("directoryNumber", result);
			editor.commit();
			return result;
		}

		@Override
		public void createClip(Bitmap snapshot)
		{
			OutputStream os;
			try {

				// The number is taken and stored before any file is written, so if a write fails
				// the number stays used and the next clip skips it.
				int numClip = getAndSetClippingNum();
                // Half size in each dimension with integer division, e.g. 1025x768 becomes
                // 512x384; filter false selects nearest-neighbour scaling.
                Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(snapshot, snapshot.getWidth()/2, snapshot.getHeight()/2, false);
                
				createThumbnailDirectory();
				
				// The thumbnail goes to the thumbnails folder as "clipthumb<N>.jpg" and the full
				// image to the main directory as "clipping-<N>.jpg", both JPEG at quality 90; the
				// model name drops ".jpg".
				File tempThumbSnapshot = new File(_thumbnailsPath, "clipthumb" + numClip + ".jpg");
				OutputStream osThumb = new FileOutputStream(tempThumbSnapshot);
				thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, osThumb);
				IOUtils.closeQuietly(osThumb);
                
                
				String clipName = "clipping-" + numClip;
				String clipNameComplete = clipName + ".jpg";
				
				File tempSnapshot = new File(_mainDirectory.getFilePath(), clipNameComplete);
				os = new FileOutputStream(tempSnapshot);
				snapshot.compress(Bitmap.CompressFormat.JPEG, 90, os);
				IOUtils.closeQuietly(os);

				ClippingClip image = new ClippingClip(tempSnapshot);
				image.setThumbnailPath(tempThumbSnapshot.getAbsolutePath());
				image.setFileName(clipName);
				
				// save clipping
				ClippingDAO.saveFile(_context, image, _mainDirectory.getFilePath());
				_mainDirectory.addFile(image);
				lastClip = image;
			}
			catch (Exception e)
			{
				Log.d("SanomaClippingActivity", "Error while saving snapshot: " + e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void createClip(File file, Bitmap snapshot)
		{
			try {

				
                Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(snapshot, snapshot.getWidth()/2, snapshot.getHeight()/2, false);
                
				createThumbnailDirectory();
				
				// Unlike the bitmap-only overload, the thumbnail is written next to the given
				// file, not in the thumbnails folder created above, e.g. "page3.jpg" gives
				// "clipthumbpage3.jpg".
				File tempThumbSnapshot = new File(file.getParent(), "clipthumb" + file.getName());
				OutputStream osThumb = new FileOutputStream(tempThumbSnapshot);
				thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, osThumb);
				IOUtils.closeQuietly(osThumb);
                
				ClippingClip image = new ClippingClip(file);
				image.setThumbnailPath(tempThumbSnapshot.getAbsolutePath());
                
                // The name drops the extension, so "page3.jpg" becomes "page3"; the clip is
                // recorded in the main directory wherever the file itself sits.
                String fileNameWithOutExt = FilenameUtils.removeExtension(file.getName());
				image.setFileName(fileNameWithOutExt);
				
				// save clipping
				ClippingDAO.saveFile(_context, image, _mainDirectory.getFilePath());
				_mainDirectory.addFile(image);
				lastClip = image;
			}
			catch (Exception e)
			{
				Log.d("SanomaClippingActivity", "Error while saving snapshot: " + e.getMessage());
				e.printStackTrace();
			}
			
		}

		@Override
		public void createClip(File file, Bitmap snapshot, String titleId, String issueId, int article, int spread, int page)
		{
			try {

				
                Bitmap thumbnailBitmap = Bitmap.createScaledBitmap(snapshot, snapshot.getWidth()/2, snapshot.getHeight()/2, false);
                
				createThumbnailDirectory();
				
				File tempThumbSnapshot = new File(file.getParent(), "clipthumb" + file.getName());
				OutputStream osThumb = new FileOutputStream(tempThumbSnapshot);
				thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, osThumb);
				IOUtils.closeQuietly(osThumb);
                
				// Same steps as the two-argument overload, plus the title, issue, article, spread
				// and page values stored on the clip before it is persisted.
				ClippingClip image = new ClippingClip(file);
				image.setTitleId(titleId);
				image.setIssueId(issueId);
				image.setArticleIndex(article);
				image.setSpreadIndex(spread);
				image.setPageIndex(page);
				image.setThumbnailPath(tempThumbSnapshot.getAbsolutePath());
                
                String fileNameWithOutExt = FilenameUtils.removeExtension(file.getName());
				image.setFileName(fileNameWithOutExt);
				
				// save clipping
				ClippingDAO.saveFile(_context, image, _mainDirectory.getFilePath());
				_mainDirectory.addFile(image);
				lastClip = image;
			}
			catch (Exception e)
			{
				Log.d("SanomaClippingActivity", "Error while saving snapshot: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		public ClippingClip getLastClip() {
            return lastClip;
        }

		@Override
		public ClippingDirectory createDirectory(ClippingDirectory parent, String fileName)
		{
			boolean result = false;
			ClippingDirectory directory = new ClippingDirectory(parent.getFilePath() + File.separator + fileName);
            directory.setFileName(fileName);
			File direc = new File(directory.getFilePath());
			// A folder is made when nothing, or a non-directory, exists at the path; if a
			// directory is already there the result is null and parent is untouched, e.g. creating
			// "Travel" twice under one parent gives null the second time.
			if (!direc.exists() || !direc.isDirectory())
			{
				direc.mkdirs();
				parent.addFile(directory);
				result = true;
			}
			
			if (!result)
				directory = null;
			
			return directory;
		}

		public void refreshDataPersistance()
		{
			// Writes the main directory's current file list through ClippingDAO for its path; both
			// destroy methods call this before unregistering.
			ClippingDAO.saveFiles(_context, _mainDirectory.getFiles(), _mainDirectory.getFilePath());
		}
		
		public void refreshModel()
		{
			// Replaces the main directory's in-memory list with the persisted one through
			// parseDirectory.
			parseDirectory(_mainDirectory);
		}

		private void createThumbnailDirectory()
		{
			File tempThumb = new File(_thumbnailsPath);
			if (!tempThumb.exists() || !tempThumb.isDirectory()) {
			    tempThumb.mkdirs();
			}
		}

        @Override
        public boolean renameFileTo(ClippingFile file, String name)
        {
            boolean isRenamed = false;
            File from = new File(file.getFilePath());
            File to;
            // Clips are JPEG files, so ".jpg" is added: renaming a clip to "Trip" targets
            // "Trip.jpg" in the same folder, while other types use the name as given.
            if (file.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_CLIP)) {
                to = new File(from.getParentFile().getAbsolutePath(), name + ".jpg");
            }
            else {
                to = new File(from.getParentFile().getAbsolutePath(), name);
            }
                
            // Renames only when the source exists and the target name is free, so an existing file
            // is never overwritten; otherwise it returns false and the model is unchanged.
            if (from.exists() && !to.exists()) 
            {
                from.renameTo(to);
                file.setFileName(name);
                file.setFilePath(to.getAbsolutePath());
                isRenamed = true;
            }
            
            return isRenamed;
        }
        
        
        public ClippingDirectory getMainDirectory() {
            return _mainDirectory;
        }
        
        public static ClippingBrowserController getControlerFormPath(Context context, String clippingPath)
        {
            // Reuses the registered controller for this path or builds one, which registers
            // itself; a reused one is added to the dispatcher again.
            ClippingBrowserController result = _browserControllerByPath.get(clippingPath);
            
            if (result == null)
                result = new ClippingBrowserController(context, clippingPath);
            else
                result.initListener();
            
            return result;
        }
        
        public static ClippingBrowserController getControlerFormPath(Context context)
        {
            // Same as the path overload, keyed by DEFAULT_CLIPPING_PATH.
            ClippingBrowserController result = _browserControllerByPath.get(DEFAULT_CLIPPING_PATH);
            
            if (result == null)
                result = new ClippingBrowserController(context, DEFAULT_CLIPPING_PATH);
            else
                result.initListener();
            
            return result;
        }
        
        public void destroyController()
        {
            // Persists before unregistering, so a later getControlerFormPath for this path builds
            // a new controller that reloads what was just saved.
            refreshDataPersistance();
            _browserControllerByPath.remove(_clippingPath);
            DispatchListenersManager.getInstance().removeListener(OnClippingActionListener.class, this);
        }
        
        public static void saveAndDestroyControler(String clippingPath)
        {
            // Static counterpart of destroyController for a controller known only by its path; it
            // expects one to be registered under clippingPath.
            ClippingBrowserController result = _browserControllerByPath.get(clippingPath);
            result.refreshDataPersistance();
            _browserControllerByPath.remove(clippingPath);
            DispatchListenersManager.getInstance().removeListener(OnClippingActionListener.class, result);
            
        }
	}
