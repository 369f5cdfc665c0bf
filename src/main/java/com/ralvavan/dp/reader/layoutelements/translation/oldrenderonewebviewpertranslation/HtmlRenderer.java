/*
 * Draws HTML into an offscreen WebView and copies the result into a Bitmap that goes to registered
 * listeners. The HTML comes from a URL, or is generated from text and a TextStyle. Every WebView
 * step is posted to one Handler, whose queue runs in posting order, so creation comes before
 * loading and loading before drawing. Each page mutation reported through the JavaScript bridge
 * triggers a fresh draw at the current container size.
 */
package com.ralvavan.dp.reader.layoutelements.translation.oldrenderonewebviewpertranslation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.SafeHandler;

import java.util.concurrent.CopyOnWriteArrayList;

public class HtmlRenderer {

    private WebView _webView;
    /**
     * A copy-on-write list lets listeners be added or removed while performRendered iterates, even
     * from inside onRendered, because iteration walks a snapshot.
     */
    private CopyOnWriteArrayList<RenderedListener> _renderedListeners = new CopyOnWriteArrayList<RenderedListener>();
    private JsInterface _jsInterface;
    private Handler _handler;

    private Bitmap _currentBitmap;
    /**
     * Set by evaluateJavascrit and cleared after render notifies listeners; while it is set,
     * further scripts are ignored.
     */
    private boolean _rendering;

    private int _containerWidth;
    private int _containerHeight;

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HtmlRenderer(Context context) {

        _rendering = false;
        _jsInterface = new JsInterface();

        _jsInterface.addMutationListener(new JsInterface.MutationListener() {
            @Override
            public void onMutation() {
                // The bridge callback only posts work, so the actual draw still happens on the
                // handler.
                render();
            }
        });

        _handler = SafeHandler.getInstance().createHandler();

        _handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // Creation is posted rather than done inline, so _webView stays null until
                    // this runnable runs; every later use is also posted to the same handler.
                    _webView = new WebView(context){{
                        this.setWebChromeClient(new WebChromeClient());
                        this.getSettings().setLoadWithOverviewMode(true);
                        this.getSettings().setUseWideViewPort(true);
                        this.getSettings().setJavaScriptEnabled(true);
                        this.getSettings().setDefaultTextEncodingName("UTF-8");
                        this.setInitialScale(1);
                        this.addJavascriptInterface(_jsInterface, "JsInterface");
                    }};
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void render(){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // A bitmap that already matches the container is reused and erased to
                    // transparent so the previous frame does not show through. For example, an
                    // existing 800x600 bitmap with an 800x600 container is cleared, while a
                    // 1024x600 container allocates a new ARGB_8888 bitmap of 1024*600*4 =
                    // 2,457,600 bytes.
                    if(_currentBitmap != null && _currentBitmap.getWidth() == _containerWidth && _currentBitmap.getHeight() == _containerHeight){
                        _currentBitmap.eraseColor(0);
                    }else{
                        _currentBitmap = Bitmap.createBitmap(_containerWidth, _containerHeight, Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(_currentBitmap);
                    // Sizes start at 0, so calling render before any renderUrl or renderData makes
                    // createBitmap throw, and the catch below swallows it.
                    _webView.draw(canvas);
                    performRendered(_currentBitmap);
                    _rendering = false;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    public void renderUrl(int containerWidth, int containerHeight, String url){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                resetWebView(containerWidth, containerHeight);
                _webView.loadUrl(url);
            }
        });
    }

    public void renderData(int containerWidth, int containerHeight, String data, TextStyle textStyle){
        _handler.post(new Runnable() {
            @Override
            public void run() {
                resetWebView(containerWidth, containerHeight);
                String html = HtmlHelper.generateHtml(data, containerWidth, containerHeight, textStyle);
                _webView.loadDataWithBaseURL(null, html, "text/html","UTF-8", null);
            }
        });
    }

    private void resetWebView(int containerWidth, int containerHeight){
        _webView.setBackgroundColor(Color.TRANSPARENT);
        // The offscreen view has no parent to lay it out, so it is laid out here, only when the
        // size changes; a 0x0 request never lays it out.
        if(containerWidth != _containerWidth || containerHeight != _containerHeight) {
            _containerWidth = containerWidth;
            _containerHeight = containerHeight;
            _webView.layout(0, 0, containerWidth, containerHeight);
        }
    }

    /**
     * The given bitmap becomes render's target, but render keeps it only if its size matches the
     * container.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void evaluateJavascrit(Bitmap b, String script){
        if(!_rendering) {
            _rendering = true;
            _currentBitmap = b;
            _webView.loadUrl("javascript:" + script);
        }
    }

    public interface RenderedListener{
        void onRendered(Bitmap b);
    }


    /**
     * Listeners run synchronously and all receive the same bitmap, whose pixels the next render
     * overwrites.
     */
    protected void performRendered(Bitmap b){
        if(_renderedListeners != null) {
            for (RenderedListener l : _renderedListeners) {
                l.onRendered(b);
            }
        }
    }

    public void addRenderedListener(RenderedListener l){
        _renderedListeners.add(l);
    }

    public void removeRenderedListener(RenderedListener l){
        _renderedListeners.remove(l);
    }
}
