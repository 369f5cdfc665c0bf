/*
 * Builds and holds one Apache HttpClient set up for HTTP/1.1, UTF-8 content, 20-second timeouts,
 * redirects and a thread-safe connection pool, and shares it through a static instance.
 * getHttpManager creates that instance on first use and setHttpManager replaces it. The execute
 * overloads pass requests straight to the client and let IOException reach the caller. The
 * constructor calls initClient, which reads its settings from the overridable getter methods, so a
 * subclass installed through setHttpManager can change them.
 */
package com.at;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ATHttpManager {

    private static ATHttpManager HTTP_MANAGER = null;

    public static ATHttpManager getHttpManager() {
        if (HTTP_MANAGER == null) {
            HTTP_MANAGER = new ATHttpManager();
        }
        return HTTP_MANAGER;
    }
    
   /**
    *  setHttpManager :
    * @param mManager   
    */
    public static void setHttpManager(ATHttpManager mManager) {
        // Later getHttpManager calls return this object; passing null makes the next call build a
        // new default manager.
        HTTP_MANAGER = mManager;
    }

    private DefaultHttpClient  sClient;

    public ATHttpManager() {
        /**
         * Init the client params.
         */
        initClient();
    }
    
    /**
     *  getHttpClient	 :
     * @return   DefaultHttpClient
     */
    public DefaultHttpClient getHttpClient() {
        return sClient;
    }
    
    /**
     * Calling this again builds a new client and replaces the one getHttpClient returns.
     */
    public void initClient() {
        HttpParams params = new BasicHttpParams();

        // 设置 http 的协议参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, getContentCharser());

        // 设置链接参数
        HttpConnectionParams.setStaleCheckingEnabled(params, getStaleCheckingEnabled());
        // The getters return seconds, converted here to milliseconds: 20 becomes 20000 ms for
        // connecting and for waiting on socket reads.
        HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeOut() * 1000);

        HttpConnectionParams.setSoTimeout(params, getSocketTimeOut() * 1000);
        HttpConnectionParams.setSocketBufferSize(params, getSocketBufferSize());
        // 重定向
        HttpClientParams.setRedirecting(params, getRedirecting());

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers the schemes the connection manager can open, with their default ports: plain
        // sockets for http on 80 and TLS sockets for https on 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Caps pooled connections per route at 10, so further requests to the same route wait for
        // one to be released.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
            @Override
            public int getMaxForRoute(HttpRoute httproute) {
                return 10;
            }
        });
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

        // Create an HttpClient with the ThreadSafeClientConnManager.
        // This connection manager must be used if more than one thread will
        // be using the HttpClient.
        sClient = new DefaultHttpClient(manager, params);
    }

    /**
     * stale checking 是否开启.
     */
    public boolean getStaleCheckingEnabled() {
        // These getters run from the constructor through initClient, before any subclass
        // constructor body, so overrides must not depend on subclass fields.
        return false;
    }

    public String getContentCharser() {
        return HTTP.UTF_8;
    }

    public int getConnectionTimeOut() {
        return 20;
    }

    public int getSocketTimeOut() {
        return 20;
    }

    public int getSocketBufferSize() {
        // Socket buffer size in bytes.
        return 8192;
    }

    public boolean getRedirecting() {
        return true;
    }
    
    public HttpResponse execute(HttpHead head) throws IOException {
        return sClient.execute(head);
    }
    
    /**
     * execute :  HttpResponse  
     * @param host
     * @param get
     * @return HttpResponse
     * @throws IOException
     */
    public HttpResponse execute(HttpHost host, HttpGet get) throws IOException {
        // The request goes to the given host, so get may carry only a path, without a scheme or
        // host.
        return sClient.execute(host, get);
    }
    
    /**
     * execute :
     * @param get
     * @return   HttpResponse   
     * @throws IOException
     */
    public HttpResponse execute(HttpGet get) throws IOException {
        return sClient.execute(get);
    }
    
    /**
     *  execute:
     * @param post
     * @return   HttpResponse   
     * @throws IOException
     */
    public HttpResponse execute(HttpPost post) throws IOException {
        return sClient.execute(post);
    }
}
