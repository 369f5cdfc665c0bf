package com.ralvavan.xml.zave;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.Vector;

//a cinematic is a set of one or more pages, each page containing one or more scenes

public class AFAveCinematic
{
	public static final int AFAVE_IMAGE_SHOT = 600;
	public static final int AFAVE_TEXT_SHOT = 601;
	public static final int AFAVE_COMIC_READER = 710;
	public static final int AFAVE_TEXT_READER = 711;
	
	private String comicID;
	private AFAveDevice device;
	private Vector<AFAvePage> pages;
    private Vector<AFAveArticle>    articles;
    
    
	//transitions
	
	private Dictionary<String,AFAveSceneTransition>  appearTransitions;//key is target
	private Dictionary<String,AFAveSceneTransition>  disappearTransitions;//key is target
	
	//************************************************************************************************
	//This dictionary is organized by groups, the key is the targets string of the group
	//(multiple targets separated by comma).
	
	private Dictionary<String,AFAveSceneTransitionGroup> transitionGroups;
	//***********************************************************************************************
	
    
	public AFAveCinematic (String _comicID, AFAveDevice _device)
	{

		comicID=_comicID;		
		device=_device;
		
		pages=new Vector<AFAvePage>();
        articles =  new Vector<AFAveArticle>();
		
		appearTransitions=new Hashtable<String, AFAveSceneTransition>();
		disappearTransitions=new Hashtable<String, AFAveSceneTransition>();
		transitionGroups=new Hashtable<String, AFAveSceneTransitionGroup>();
	}
	   
	
	public String getComicID()
	{
		return comicID;
	}
	
	public AFAveDevice getDevice()
	{
		return device;
	}
	public void setDevice(AFAveDevice _device)
	{
		device = _device;
	}
		
	
	//-------------------------------------------------------------------
		//------------         page methods     -----------------

	public int pageCount()
	{
		return pages.size ();
	}

	

	//return the pageAtIndex, a page without scene inside is skipped in favour of the next one
	
	public AFAvePage pageAtIndex (int pageIndex)
	{
		AFAvePage page=null;
		
		
		// Out-of-range indexes return null. An empty page is skipped only once: if the next page
		// is also empty it is still returned, and an empty last page gives null.
		if ((pageIndex<pageCount()) && (pageIndex>=0))
		{
            if(pages.get(pageIndex).sceneCount() == 0){
                pageIndex++;   
            }
			if ((pageIndex<pageCount()) && (pageIndex>=0))
			{
				page = pages.get(pageIndex);
				
			}
			
			
		}
		return page;
		
	}
 
	public void addPage (AFAvePage page)
	{
		pages.add(page);
	}
	
	
	public Vector <AFAvePage>  pages()
	{
        // Returns null rather than an empty vector when there are no pages; otherwise a new
        // vector, so adding to or removing from it leaves this cinematic unchanged.
        return pages.isEmpty()?null: new Vector<AFAvePage>(pages);
	}
	
	
	//-------------------------------------------------------------------
	//------------         scene methods     -----------------
    
	//total number of scene in cinematic
	
	public int getSceneCount(){
        
        
        int count=0;
        
        // Counts every page in the vector, including empty pages that pageAtIndex skips.
        for(int i=0;i<pages.size();i++){
            count +=pages.get(i).sceneCount();
        }
        
        return count;
    }
    
 //Creates a vector of all scenes accross pages - All scene are organised in a single vector, page 2 scene 1 is the second element of the vector
 	public Vector<AFAveScene> getScenes(){
        
        Vector<AFAveScene> scenes = new Vector<AFAveScene>();
        
        for(int i=0;i<pages.size();i++){
            
            // Scenes keep page order and then scene order, so the position in this vector is the
            // absolute scene index used by the index methods below.
            scenes.addAll(pages.get(i).scenes());
        }
        
        return scenes;
    }  

   public AFAveScene getSceneForID(String id){
        
        Vector<AFAveScene> vect = getScenes();
        
        AFAveScene res=null;
       
        // The first match wins. A scene with a null id throws here, and a missing id returns null.
        for(int i=0;(res==null)&&(i<vect.size());i++){
            if((vect.get(i).getSceneId()).equals(id)) res=vect.get(i);
        }
                
        return res;
    }
    


	
	
	public AFAveScene firstSceneInPageAtIndex (int pageIndex)
	{
		AFAveScene firstScene=null;
		
		AFAvePage page = pageAtIndex(pageIndex);
		if (page!=null) firstScene=page.firstScene();
		
		return firstScene;
	}


	public AFAveScene sceneForPageSceneIndex (int pageIndex, int sceneIndex)
	{
		
		AFAveScene result=null;
		AFAvePage page;
		
		page = pageAtIndex(pageIndex);
		
		// A sceneIndex past the end of this page carries over to the next page. For example, with
		// 3 scenes on page 0, (0, 4) becomes (1, 1).
		if ((page != null) && (page.sceneCount()>sceneIndex))
		{
			result=(page.sceneAtIndex(sceneIndex));    
		}
		else 
		{
			// Stops and returns null when there is no following page, so an index beyond the last
			// scene does not recurse forever.
			if ((page != null) && (page.sceneCount()<=sceneIndex) && (pageAtIndex (nextPageIndex(pageIndex, page))!=null))
			{
				//recurse
				result=(sceneForPageSceneIndex (nextPageIndex(pageIndex, page),sceneIndex-page.sceneCount()));
			}
		}
		return result;
	}
	 
	
	// Index of the page after the one pageAtIndex returned, which is one further on when an empty page was skipped.
	private int nextPageIndex (int pageIndex, AFAvePage page)
	{
		return (pages.get(pageIndex)==page) ? pageIndex+1 : pageIndex+2;
	}
	
	//for a given scene returns the page\nwhere this scene is read
	//recurse if no scene in page, return ref pageIndex if not found
	
	public int realPageForPageSceneIndex (int pageIndex, int sceneIndex)
	{
		
		int result=pageIndex;
		AFAvePage page;
		
		page = pageAtIndex(pageIndex);
		
		// An out-of-range pageIndex, or an empty last page, gives no page and pageIndex itself.
		if ((page != null) && (page.sceneCount()<=sceneIndex) && (pageAtIndex (nextPageIndex(pageIndex, page))!=null))
		{
			//recurse
			result=(realPageForPageSceneIndex (nextPageIndex(pageIndex, page),sceneIndex-page.sceneCount()));
		}
		
		return result;
	}
 
	//scene absolute index
    
	public int indexOfFirstSceneInPageAtIndex (int pageIndex)
	{
		int index;
		
		// Only indexes past the end give -1. A negative pageIndex skips the loop and returns 0.
		if (pageIndex>=pages.size())
		{
			index=-1;
		}
		else
		{
			AFAvePage page;
			
			index=0;
			
			// This is the sum of the scene counts of all earlier pages. For pages with 3, 2 and 4
			// scenes, page 2 starts at 5.
			for (int i=0;i<pageIndex;i++)
			{
				page = pages.get(i);  
				
				index+=page.sceneCount();
			}
        }
		
		return index;
	}
	
	public int indexOfLastSceneInPageAtIndex (int pageIndex)
	{
		int index;
		
		if (pageIndex>=pageCount())
		{
			index=-1;
		}
		else
		{
			int i;
			AFAvePage page;
			
			index=0;
			
			for (i=0;i<pageIndex;i++)
			{
				page = pages.get(i); 
				
				index+=page.sceneCount();
			}
			// pageAtIndex may move on to the next page when this one is empty, so the added count
			// comes from that page. For pages with 3, 2 and 4 scenes, page 1 gives 3+2-1=4.
			page=pageAtIndex(pageIndex);
			if (page!=null) index+=page.sceneCount()-1;
		}
		
		return index;
	}
	
	
	
	//sceneIndex such as scene_n indexOfFirstSceneInPageAtIndex(p)<øindexOfFirstSceneInPageAtIndex(p+1)
	
	public int referencePageForSceneAtIndex (int sceneIndex)
	{
		int i=-1;
		
		// Indexes of 0 or below clamp to the first page, and indexes above the scene count clamp
		// to the last page.
		if (sceneIndex<=0)
		{
			i=0;
		}
		else if (sceneIndex>getSceneCount())
		{
			i=pages.size()-1;
		}
		else 
		{
			Vector <AFAveScene> scenes=getScenes ();
			
			// An index equal to the scene count passes the clamp above but fails here, so the
			// result stays -1.
			if (sceneIndex<scenes.size())
			{
				AFAveScene scene=scenes.get(sceneIndex);
				
				String pageId=scene.getPageId ();
				
				if ((pageId!="") && (pageId!=null))
				{
					// The page is taken from the leading integer of the scene's pageId text, not
					// from the page's position in the vector. If no integer parses, the result is
					// -1.
					Scanner theScanner =new Scanner(pageId);
					
					if(theScanner.hasNextInt())
					{
					i=theScanner.nextInt();
					}
				}
			}
		}
 	   
		return i;
	}
	
	
	//return the index of page and the index of scene of given id
    //return 0,0 if not
    
    public int[] pageScenePosition(String sceneId){
        
        int res[]=new int[2];
        int sceneIndex = -1;
        
        Vector<AFAveScene> scenes= getScenes();
        int sceneSize = scenes.size();
        
        for (int i=0; (sceneIndex==-1) && (i < sceneSize); i++) {
            
            if((scenes.get(i).getSceneId()).equals(sceneId)){
                sceneIndex=i;
            }
            
        }
        
        // An unknown id falls back to scene 0 after logging, so the caller cannot tell a miss from
        // the first scene.
        if(sceneIndex==-1){
            Log.e("pageScenePosition","scene index =-1 for id = " + sceneId);
            sceneIndex=0;
        }
        
        // res[1] holds the page and res[0] the scene within that page, which is the reverse of the
        // order given in the comment above.
        res[1] = referencePageForSceneAtIndex(sceneIndex);
        // For pages with 3 and 2 scenes, absolute scene 4 gives page 1 and scene 4-3=1.
        res[0] = sceneIndex-indexOfFirstSceneInPageAtIndex(res[1]);
        
        return res;
    }
    
	
	//-------------------------------------------------------------------

	//returns index of scene as if all scene  
	//of all pages were arranged in a vector
	//return -1 if pageIndex is out of range, otherwise the scene containing the point
	//or the scene with the nearest corner
	//Not optimised if scene is at end of big vector
	
	public int indexOfSceneInPageAtIndexAtPoint (int pageIndex,Point point)
	{
		int index;
        int resIndex;
        // this is the page we want to select the scene on
		
		if (pageIndex>=pages.size())
		{
			index=-1;
		}
		else
		{
			AFAvePage page;
            float minDist=Float.MAX_VALUE;
			
			// The absolute index of this page's first scene. Scene i on the page is index+i.
			index=indexOfFirstSceneInPageAtIndex (pageIndex);
			resIndex=index;
            
			page=pages.get(pageIndex);
            
            
			
			if (page!=null)
			{
				int loopMax=page.sceneCount();
                for (int i=0;i<loopMax;i++)
				{
					RectF inRect;
					AFAveScene scene=page.sceneAtIndex (i);
					
					if (scene!=null)
					{
						inRect =scene._sceneRect;
	
						//test if point is in rect
						
						if (inRect.contains (point.x, point.y))
						{
							index+=i;
 							return index;
						}
                        else{
                            
                            // compute between point and corner
                            float tmpMinDist;
                            PointF tmp = new PointF();
                            
 
                            tmp.x= inRect.left;
                            tmp.y= inRect.top;
                            
                            // Squared distances are compared, so no square root is needed. The
                            // nearest of the four corners over all scenes is kept, and the earlier
                            // scene wins a tie.
                            tmpMinDist = (tmp.x-point.x)*(tmp.x-point.x)+(tmp.y-point.y)*(tmp.y-point.y);
                            
                            if(tmpMinDist<minDist){
                                minDist = tmpMinDist;
                                resIndex=index+i;
                            }
                            
                            tmp.x= inRect.right;
                            tmp.y= inRect.top;
                            
                            tmpMinDist = (tmp.x-point.x)*(tmp.x-point.x)+(tmp.y-point.y)*(tmp.y-point.y);
                            
                            if(tmpMinDist<minDist){
                                minDist = tmpMinDist;
                                resIndex=index+i;
                            }
                            tmp.x= inRect.left;
                            tmp.y= inRect.bottom;
                            
                            tmpMinDist = (tmp.x-point.x)*(tmp.x-point.x)+(tmp.y-point.y)*(tmp.y-point.y);
                            
                            if(tmpMinDist<minDist){
                                minDist = tmpMinDist;
                                resIndex=index+i;
                            }
                            tmp.x= inRect.right;
                            tmp.y= inRect.bottom;
                            
                            tmpMinDist = (tmp.x-point.x)*(tmp.x-point.x)+(tmp.y-point.y)*(tmp.y-point.y);
                            
                            if(tmpMinDist<minDist){
                                minDist = tmpMinDist;
                                resIndex=index+i;
                            }
 
                        }

					}
				}
				
				// On a page with no scenes this stays at the first-scene index of the page, which
				// may belong to the next page.
				index=resIndex;
			}
		}
		
		return index;
	}
 
	//pageIndex such as scene_n indexOfFirstSceneInReferencePage(p)<øindexOfFirstSceneInReferencePage(p+1)
	
	public int indexOfFirstSceneInReferencePage (int pageIndex)
	{
		int index;
		
		if (pageIndex>=pageCount())
		{
			index=-1;
		}
		else
		{
			AFAvePage page;
			
			index=0;
			
			for (int i=0;i<pageIndex;i++)
			{
				page = pages.get(i); 
				
				
				index+=page.sceneCount();
			}
		}
		
		return index;
	}
	
	
	
	//-------------------------------------------------------------------
	//------------         Transition Count methods     -----------------
	
	public int sceneTransitionCount()
	{
		// This counts map entries. A second transition for the same target replaces the first and
		// is not counted twice.
		return appearTransitions.size()+disappearTransitions.size();
	}
	
	public void addAppearTransition( AFAveSceneTransition transition)
    {
		// The empty-string check compares references, so an empty target built at runtime is not
		// rejected by it.
		if ((transition!=null) && (transition.target!=null) &&  (transition.target!=""))
        {
           // Keyed by target, so only the latest appear transition for a target is kept.
           appearTransitions.put(transition.target, transition);
        }
    }
	
    public void addDisappearTransition( AFAveSceneTransition transition)
    {
	   if ((transition!=null) && (transition.target!=null) &&  (transition.target!=""))
        {
           disappearTransitions.put(transition.target, transition);
        }
    }
	
	public AFAveSceneTransition appearTransitionForTarget( String targetId)
	{
		if ((targetId!="") && (targetId!=null))
		{
			return appearTransitions.get(targetId);
		}
		else
		{
		    return null;
		}
	}

	public AFAveSceneTransition disappearTransitionForTarget( String targetId)
	{
		if ((targetId!="") && (targetId!=null))
		{
			return disappearTransitions.get(targetId);
		}
		else
		{
		    return null;
		}
	}
	
	
	public void addTransitionGroup( AFAveSceneTransitionGroup tgroup)
	{
		// The key is the whole comma-separated targets string, so a lookup must use exactly the
		// same string and order.
		if ((tgroup!=null) && (tgroup._targets!=null) &&  (tgroup._targets!=""))
        {
			transitionGroups.put(tgroup._targets, tgroup);
        }
	}
	
	public AFAveSceneTransitionGroup transitionGroupForTargets (String targets)
	{
		if ((targets!=null) && (targets!=""))
		{
			return transitionGroups.get(targets);
		}
		else
		{
		    return null;
		}
	}
	
	
	
	//compute real scene absolute index (in contiguous array of scenes for the whole cinematic)
	//for interpage shot we must add the index of current sceneId to the index of firstShot within cinematic
	//the addition of both gives the index in the sequence for each shot.
	//there is no performace issue here becuase each call to firstSceneInPage has no recurision
	
	public int getSceneCountAt(int pageIndex, int currentSceneNumber){
		// This adds a scene number within a page to the absolute index of that page's first scene.
		// For pages with 3 and 2 scenes, (1, 1) gives 4.
		return indexOfFirstSceneInPageAtIndex(pageIndex)+currentSceneNumber;
	}
	
	
	
	/////////////////////////////////////////////////////////////////////
    // Articles methods
    /////////////////////////////////////////////////////////////////////
    
    /**
     *  get all the Article in this cinematic
     * @return   Vector<AFAveArticle> 
     */
    public Vector<AFAveArticle> getArticles() {
        // This returns the live vector, so callers that change it change this cinematic.
        return articles;
    }
    
    
    /**
     *  Add a new Article in this cinematic
     * @param   newArtc new article to add 
     */
    public void addArticle(AFAveArticle newArtc){
        articles.add(newArtc);
    }
    
    
    /**
     *  get the last Article in this cinematic
     * @return   the last article 
     */
    public AFAveArticle lastArticle(){
        // Throws NoSuchElementException when no article has been added.
        return articles.lastElement();
    }
    
    public AFAveArticle getArticleForSceneId(String sceneId){
        
        int i=0;
        int j;
        AFAveArticle result=null;
        
        while ((result==null) && (i<articles.size())){
            
            j=0;
            while ((result==null) && (j<articles.get(i).scenes.size())){
                
                // The first article containing the scene wins. A scene with a null id throws.
                if(articles.get(i).scenes.get(j).getSceneId().equals(sceneId)){
                    result=articles.get(i);
                }
                
                j++;
            }
            i++;
         
        }
        return result;
    }
	
	
	//toString
	
	public String toString()
	{
		
		String tmp="";
		
		tmp+="cinematic with "+pages.size()+" pages \n";
		
		tmp+=pages+"\n  appearTransitions \n ";
		tmp+=appearTransitions+" \n disappearTransitions \n ";
		tmp+=disappearTransitions+ " \n   groups \n";
		tmp+=transitionGroups;
		
		return tmp;
	}
   
   }
