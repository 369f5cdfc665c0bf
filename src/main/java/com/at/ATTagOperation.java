/*
 * Holds one hit: either params still to be turned into a URL or a finished URL, plus an id. The id
 * is NULL for new hits and a database row id for stored ones, and stored hits get an olt time
 * parameter when built.
 */
package com.at;

import android.content.ContentValues;
import android.text.TextUtils;

public class ATTagOperation {

	private String atUrl;
    private ATParams mParams;
    private boolean sendNow;
   /**
    * NULL (-1) marks an operation with no database row; ATTag uses it to decide what to store and
    * what to delete.
    */
   private int id = NULL;
   private long timestamp;
   static final int VALUES_ALL =0;
   public static int NULL = -1;
    
    
    public ATTagOperation(ATParams mATParams,boolean sendNow,int id)
	{
    	init(null, mATParams, sendNow, id,0);
	}
    public ATTagOperation(String xitiUrl)
   	{
    	init(xitiUrl,null, true, NULL,0);
   	}
    public ATTagOperation(String xitiUrl,int id,long time)
   	{
    	init(xitiUrl,null, true, id,time);
   	}
    public ATTagOperation(String xitiUrl,ATParams mATParams,boolean sendNow,int id,long time)
	{
    	init(xitiUrl,mATParams, sendNow, id,time);
	}
    public ATTagOperation(String xitiUrl,boolean sendNow,int id)
	{
    	init(xitiUrl,null, sendNow, id,0);
   	}
	
	
	public void setUrl(String s)
	{
		atUrl = s;
	}
	public String getUrl() {
		return atUrl;
	}
	public ATParams getParams()
	{
		return mParams;
	}
	public boolean getIsSendNow()
	{
		return sendNow;
	}

	public boolean isEmpty()
	{
		// Empty only when there is neither URL text nor params.
		return TextUtils.isEmpty(atUrl) && mParams == null ? true : false; 
	}

	public void setIsSendNow(boolean s)
	{
		sendNow = s;
	}
	public int getId()
	{
		return id;
	}
	
	public long getTimestamp()
	{
		// Zero means unset: the first call fixes the current time, and later calls return that
		// same value.
		if(timestamp==0){
			timestamp =System.currentTimeMillis();
		}
		return timestamp;
	}
	
	/**
	 * The parameter hides the constant of the same name; only 0 fills url and time_stamps, and any
	 * other value gives empty values.
	 */
	public ContentValues getContentValue(int VALUES_ALL)
	{

		ContentValues mValues = new ContentValues();
		// Add url//time_stamps
		if (VALUES_ALL==0){
			mValues.put("url", this.atUrl);
			mValues.put("time_stamps", getTimestamp());
		}
		return mValues;
	}
	
	private void init(String xitiUrl,ATParams mATParams,boolean sendNow,int id,long time){
		this.mParams = mATParams;
		this.id=id;
		this.timestamp=time;
		this.sendNow=sendNow;
		// With a real id, the given URL gets &olt= and the stored time in seconds, or the current
		// time when time is 0.
		if (id != NULL){
			StringBuilder sb = new StringBuilder(xitiUrl);
			sb.append("&olt=");
			ATTag.addTimestampUnix(sb, getTimestamp());
			this.atUrl = sb.toString(); // timestamp offline
		}else
		{
			this.atUrl=xitiUrl;
		}
	}
}
