/*
 * Downloads the missing parts of a zave into its parts folder as a chain of download tasks. The
 * part list comes from ZavePartPersistor, or from setParts and is then saved. A part counts as
 * done when a file named after its id is already in the parts folder. process creates one
 * DownloadUrlTask per missing part and links each one after the previous on the SafeHandler
 * thread; when every part is already present, it writes the ".downloaded" marker that
 * ZaveMemoryService checks. _exceptionListener deletes the partial output of a failed unzip or
 * download, and part sizes or _totalProgress set how much each part weighs in progress.
 */
package com.ralvavan.utils.zave;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.web.DownloadUrlTask;
import com.ralvavan.zip.UnzipTask;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Telecharge les parts de la zave.
 */
public class ZavePartBuilderTask extends Task<String,SimpleProgress,String>{
	
	/**
	 * Folder of the zave itself; the ".downloaded" marker is created directly in it.
	 */
	private String                 _zavePath;
	/**
	 * Tail of the chain built in process; each new part is linked after it, and it is only read
	 * and written inside the posted runnable.
	 */
	private DownloadUrlTask        _lastDownloadTask;
	/**
	 * Progress budget shared evenly by parts whose size is unknown, e.g. 100 across 4 parts gives
	 * 25 each.
	 */
	private int 				   _totalProgress;
	
	/** les différentes part de la zavelibrairie */
	private List<ZavePart> 		   _parts;
	private Context                _context;
	/**
	 * Base URL that part names are appended to.
	 */
	private String 				   _downloadUrl;
    private String _drm;

    /**
     * Id of the part whose download task becomes the playback head.
     */
    private String _firstPart;

    /**
     * Deleting a partial file matters because a part counts as complete once its id appears in the
     * folder listing.
     */
    GenericEvent<Exception> _exceptionListener = new GenericEvent<Exception>(){

		@Override
		public void performed(Object sender, EventArgs<Exception> args) {
			try{
			    if (sender instanceof UnzipTask) {
				    UnzipTask trackedTask = (UnzipTask) sender;
				    String path = trackedTask.getTargetPath();
				    File f = new File(path);
				    f.delete();
			    }
			    if (sender instanceof DownloadUrlTask) {
				    DownloadUrlTask trackedTask = (DownloadUrlTask) sender;
				    // Relies on the "partId" entry that process puts in every download task's tag
				    // map.
				    String path = getZavePartsFolderPath(_zavePath) + File.separator + ((Map<String, Object>) trackedTask.getTag()).get("partId");
				    File f = new File(path);
				    f.delete();
			    }
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	

	
	FileFilter dirFilter = new FileFilter() {
		
		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}
	};
	
	
	/**
	 * @param zavePath le path qu'aura la zave
	 * @param downloadUrl url de la zave a télécharger
	 */
	public ZavePartBuilderTask(Context context,String zavePath,String downloadUrl,String drm){
		this(context,zavePath,downloadUrl,drm,null);
	}
	/**
	 * @param zavePath le path qu'aura la zave
	 * @param downloadUrl url de la zave a télécharger
	 */
	public ZavePartBuilderTask(Context context,String zavePath,String downloadUrl,String drm,Task<String[],?,?> task){
		super();
		this._context = context;
		this._zavePath = zavePath;

        // The Uri is parsed only to find the last path segment to strip.
        Uri uri = TextUtils.isEmpty(downloadUrl) ? null : Uri.parse(downloadUrl);
        this._drm =drm;

		if(!TextUtils.isEmpty(downloadUrl))
			this._downloadUrl = downloadUrl.substring( 0, downloadUrl.lastIndexOf(uri.getLastPathSegment()));
	}


    public void setFirstDownloadedPart(String fitsPart) {
        _firstPart = fitsPart;
    }

	/**
	 * enregistre ou recupere die ou les zaves parts dy documentInfo
	 */
	private void parseParts(){
		// The first call loads the list; every later call writes the current list back, so a list
		// passed to setParts is persisted on the next call.
		if(_parts == null){
			_parts = ZavePartPersistor.getParts(_zavePath,_drm);
		}else{
			ZavePartPersistor.saveParts(_zavePath, _parts);
		}
	}

    /**
     * définit la liste des zave parts
     */
    public void setParts(List<ZavePart> zaveParts) {
        _parts = zaveParts;
    }

    protected String getZavePartsFolderPath(String path){

        return ZaveDownloadManager.createZavePartFolder(path);
    }

    /**
     * Stays true when the parts folder is missing or no parts are known; otherwise it compares
     * only the number of folder entries with the number of parts, not their ids.
     */
    public boolean hasPendingTask() {
        parseParts();
        boolean res = true;

        String zavePartsPath = getZavePartsFolderPath(_zavePath);
        File zavePath = new File(zavePartsPath);
        if(zavePath.exists() && _parts != null){
            List<String> incompleteList = new ArrayList<String>(Arrays.asList(zavePath.list()));

            if(incompleteList.size() != _parts.size()){
                res = true;
            }else{
                res = false;
            }
        }

        return res;
    }

	public float getCompletionPercent(){
        float res = 0;
		parseParts();
        try {
            if (!TextUtils.isEmpty(_zavePath)) {
                String zavePartsPath = getZavePartsFolderPath(_zavePath);
                List<String> zavePartIdList = new ArrayList<>();
                File zavePath = new File(zavePartsPath);
                if(zavePath.exists()){
                    if (zavePath.list()!=null) {
                        List<String> incompleteList = new ArrayList<String>(Arrays.asList(zavePath.list()));

                        if(_parts != null && _parts.size() >0){
                            for(ZavePart part : _parts){
                                if(incompleteList.contains(part.getId())) {
                                    if (part.getZavePartSize() > 0) {
                                        // Each present part adds its share of the whole, e.g. a
                                        // part of 25 in a zave of 100 adds 25.
                                        double zavePartPercent = (part.getZavePartSize() * 100) / (part.getZaveSize() * 1f);
                                        res += zavePartPercent;
                                    } else {
                                        // Without a known part size, a present part adds an even
                                        // share of _totalProgress.
                                        res += _totalProgress / (_parts.size() * 1f);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
		return res;
	}

	@Override
	protected String process(String params) throws Exception {
		parseParts();
		int nbTasks;
		if(_parts != null){
			Task<?,?,?> firstDownloadedPart = null;
			int nbPartCompleted = 0;
			nbTasks = _parts.size();
			
			double managerPercent = 0;
			// The default weight is the even share, used until a part reports a zave size.
			double serviceForceWeight = _totalProgress/(nbTasks*1.0);
			String zavePartsPath = getZavePartsFolderPath(_zavePath);
			List<String> zavePartIdList = null;
			File zavePath = new File(zavePartsPath);
			if(zavePath.exists()){
				zavePartIdList = new ArrayList<String>(Arrays.asList(zavePath.list()));
			}
			for(ZavePart part : _parts){
				//poids de la partie par rapport a la totalite de l'archive
				if(part.getZaveSize()>0){
					// Once a zave size is known, this weight replaces the default and is never
					// reset, so a later part without sizes reuses the previous part's weight.
					managerPercent = (part.getZavePartSize()*100)/(part.getZaveSize()*1f);
					serviceForceWeight = managerPercent;
				}
				
				//recuperation de l'identifiant de la partie de la zave.
				String source = part.getId();

				// Completion is judged only by a file named after the part id being in the folder;
				// its size is not checked.
				if(!zavePartIdList.contains(source)){
					String partZave = part.getPartName();
					String downloadUrl = _downloadUrl+partZave;
					String destination = zavePartsPath + File.separator + source;
					File file = new File(destination);
					// The canonical-path check keeps the destination inside the parts folder even
					// if an id contains ".."; a part whose file already exists is skipped.
					if( isInsideFolder(zavePath, file) && !file.exists() ) {
						
						final DownloadUrlTask downloadTask = new DownloadUrlTask(_context, downloadUrl, destination);
						downloadTask.setProgressWeight(serviceForceWeight);
						@SuppressWarnings("unchecked")
						HashMap<String,Object> internalTask = (HashMap<String, Object>) downloadTask.getTag();
						if(internalTask == null){
							internalTask = new HashMap<String, Object>(); 
							downloadTask.setTag(internalTask);
						}
						// This task's own tag must be a Map; its entries are copied into each
						// download's tag, next to partId (read by _exceptionListener) and urlPath.
						internalTask.putAll((Map<String,Object>)getTag());
						internalTask.put("partId", source);
						internalTask.put("urlPath", downloadUrl);
						
						if (!TextUtils.isEmpty(_firstPart) && _firstPart.equals(source)) {
							firstDownloadedPart = downloadTask;
						}
						
						// postAndWait runs the linking on the handler and blocks until it is done,
						// so _lastDownloadTask is up to date before the next part is handled.
						SafeHandler.getInstance().postAndWait(new Runnable() {	
							@Override
							public void run() {
								// The part goes before what followed it in the chain, such as the caller's end task.
								downloadTask.linkedTo((_lastDownloadTask == null ? ZavePartBuilderTask.this : _lastDownloadTask).getLinkedTask());
								// The first part is linked directly after this task, and each
								// later part after the previous download.
								if(_lastDownloadTask == null){
									linkedTo(downloadTask);
								}else{
									_lastDownloadTask.linkedTo(downloadTask);
								}
								_lastDownloadTask = downloadTask;
							}
						});
					}
					if (firstDownloadedPart != null) {
						setPlayBackHead(firstDownloadedPart);
					}
				}else{
					nbPartCompleted++;
					// Parts already on disk add their weight to the global progress right away.
					getGlobalProgress().addGlobalProgress(serviceForceWeight);
				}
			}
			
			// The marker is written only when every part was already present at the start of this
			// run; parts queued now do not create it here.
			if(nbPartCompleted>0 && _parts != null && nbPartCompleted == _parts.size()){
				File allCompletedFile = new File(_zavePath + File.separator + ZaveMemoryService.LAST_DOWNLOAD_FILE_NAME);
				if(!allCompletedFile.exists()){
					allCompletedFile.createNewFile();
					
				}
			}
		}
		return null;
	}

	public void setTotalProgress(int totalProgress) {
		_totalProgress = totalProgress;
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as "parts2" from matching the base "parts".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	class Part{
		String _id;
		String _partName;
	}
}
