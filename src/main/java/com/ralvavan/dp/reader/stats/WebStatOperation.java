/*
 * Base for statistic operations sent as a single HTTP GET. The process method asks the subclass
 * for the URL, connects, and hands the request back to the subclass to read the response. It then
 * reports success from that same request, so subclasses supply only the URL and the response
 * handling.
 */
package com.ralvavan.dp.reader.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatEvent;
import com.ralvavan.dp.reader.model.stats.StatOperation;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.utils.web.AsyncHTTPRequest;
import com.ralvavan.utils.web.HTTPRequest;

import java.util.HashMap;

public abstract class WebStatOperation extends StatOperation
{
    protected abstract String createUrlRequest();
    protected abstract void processResponse(HTTPRequest request);
    
    public WebStatOperation(Context context, StatEvent event, int priority, StatSettings settings)
    {
        super(context, event, priority, settings);
    }
    
    public WebStatOperation(Context $Context, int $Priority, HashMap<String, Object> $StoredOp)
    {
    	super($Context, $Priority, $StoredOp);
    }
    
    /**
     * The token is not used here. A null or empty URL skips the request and yields false;
     * otherwise the result is the request's success flag, read after processResponse has run.
     */
    @Override
    protected Boolean process(String token) throws Exception
    {
        String url = createUrlRequest();
        HTTPRequest httpRequest = null;
        
        if (!TextUtils.isEmpty(url))
        {
            httpRequest = new HTTPRequest(url, AsyncHTTPRequest.HTTPRequestMethodType.GET, null);
            httpRequest.connect();
            processResponse(httpRequest);
        }
             
        return ((httpRequest == null) ? false : httpRequest.isSuccess());
    }
}
