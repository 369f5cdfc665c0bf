/*
 * Runs picture loaders one at a time, in FIFO order, on a single low-priority daemon thread, and
 * holds the dictionaries those loaders write their bytes into. getInstance creates the singleton
 * and its thread on first use. clearInstance empties the queue, stops the worker and drops the
 * instance, so the next getInstance starts with fresh, empty dictionaries. execute enqueues a
 * loader and wakes the worker through the worker's own monitor.
 */
package com.ralvavan.playeranime;

import android.util.Log;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class AFAveWorkQueue {

    final PoolWorker _thread;

    final LinkedList<AFAveRunnablePictureLoader> _queue;

    private boolean isRunning = true;
   
    private static AFAveWorkQueue mInstance;
    
	public Dictionary<String, byte[]> files;
	public Dictionary<String, char[]> fileKeys;
	
    public AFAveWorkQueue() {
    	files = new Hashtable<String, byte[]>();
    	fileKeys = new Hashtable<String, char[]>();
    	_queue = new LinkedList<AFAveRunnablePictureLoader>();
        _thread = new PoolWorker();
        _thread.setDaemon(true);
        _thread.setPriority(Thread.MIN_PRIORITY); 
        _thread.start();
    }
    
    public static AFAveWorkQueue getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new AFAveWorkQueue();
        }
        return mInstance;
    }

    public static void clearInstance()
    {
        if(mInstance != null) {
        	mInstance.cancelAll();
        	mInstance.stopThread();
        }
        mInstance = null;        
    }
    
    public void execute(AFAveRunnablePictureLoader r) {
    	boolean alreadyLoading = false;
        synchronized(_queue) {
        	for(int i=0; i<_queue.size(); i++){
        		// Names are compared with ==, so only the same String object counts as already
        		// queued, and a loader that has already finished is not detected here.
        		if( _queue.get(i)._pictureNameToLoad ==  r._pictureNameToLoad)
        			alreadyLoading = true;
        	} 
        	if(!alreadyLoading)
            _queue.addLast(r);
        }
        // The worker is notified only when something was added.
        if(!alreadyLoading)
        	synchronized(_thread) {
        		_thread.notify();
        	}
    }

    
    public void cancelAll()
        {
            while(!_queue.isEmpty())  
            	_queue.removeLast();
        }
    
    private void stopThread() {
    	// The worker leaves its loop after finishing the current loader, or as soon as this notify
    	// wakes it.
    	isRunning = false;
    	_queue.clear();
    	synchronized(_thread) {
    		_thread.notify();
    	}
    }

    private class PoolWorker extends Thread {

    	public PoolWorker() {
        }
    	
        /**
         * Takes the thread's own monitor only around wait(), so notify() from execute can wake it
         * without blocking while a loader runs.
         */
        public void run() {
        	AFAveRunnablePictureLoader r = null;
               // A loader is removed while holding the queue lock but run outside it, so execute
               // can enqueue during a load; exceptions are logged so the thread survives. The
               // emptiness check before wait and the notify in execute both hold this thread's
               // monitor, so a wake-up cannot be lost between them.
               while (isRunning) {
                       if (!_queue.isEmpty()) {
                               synchronized(_queue) {
                                   try {
                    	               r = _queue.removeFirst();
                    	           } catch (NoSuchElementException e) {
                    	        	   Log.e("WorkQueue.PoolWorker", "removeFirst() => no such element Exception!");
                    	           }
                       }
                               try{
                   		       	r.run();
                               }catch(Exception e){
                            	   Log.e("AFAveWorkQueue", e.toString());
                            	   e.printStackTrace();
                               }
                       }
                       else
                               synchronized(this) {
                               try {
                                       if (isRunning && _queue.isEmpty())
                                               this.wait();
                               } catch (InterruptedException e) {
                               }
                               }
               }
       }
    
    }

 
}
