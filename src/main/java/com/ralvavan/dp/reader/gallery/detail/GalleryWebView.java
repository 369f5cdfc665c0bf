package com.ralvavan.dp.reader.gallery.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfiguration;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

/**
 * WebView used to manage the description of the layoutELement
 * 
 */
public class GalleryWebView extends FrameLayout
{
    // webview used to display the description
    private WebView _webView;

    // the layout element description
    private LEImageDescription _imageDescription;

    // the html description to display
    private String _imageHTMLDescription;

    private String _css;

    /**
     * Inflation constructor: buildUI is not called here, so _webView stays null and updateModel
     * and refresh throw until a web view exists; initLayoutParams alone guards against that.
     */
    public GalleryWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only this constructor builds the web view; css is inserted verbatim into the style block of
     * every page loaded by updateModel.
     */
    public GalleryWebView(Context context, String css) {
        super(context);
        this._css = css;
        buildUI();
    }

    @SuppressLint("NewApi")
    private void buildUI()
    {
        _webView = new WebView(getContext());

        // parameters of the webview
        _webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        WebViewConfiguration.applyHTML5Configuration(_webView);

        this.setBackgroundColor(Color.TRANSPARENT);
        // Software layering is applied only from Honeycomb on, since setLayerType does not exist
        // below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // this feature is only available since honeycomb
            _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        _webView.setBackgroundColor(Color.TRANSPARENT);
        // Initial scale 1 is the smallest percentage zoom, so the page is laid out by the viewport
        // meta tag rather than scaled up.
        _webView.setInitialScale(1);

        // we add the webview
        addView(_webView);
    }

    /**
     * Init layout parameters of the webView at MatchParent,MatchParent
     */
    public void initLayoutParams()
    {
        if (_webView != null)
        {
            _webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Update the model of the view
     * 
     * @param imageDesc LEImageDescription
     */
    public void updateModel(LEImageDescription imageDesc)
    {
        _imageDescription = imageDesc;
        // imageDesc must not be null; its HTML caption is concatenated unescaped into the body,
        // and a null caption appears as the text "null".
        _imageHTMLDescription = _imageDescription.getHtmlCaption();

        // A null base URL means relative links inside the caption have no origin to resolve
        // against.
        _webView.loadDataWithBaseURL(null,
                "<html ><head> <style type=\"text/css\">" + _css
                        + "</style> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" /> </head> <body > "
                        + _imageHTMLDescription + "</body></html>", "text/html", "UTF-8", null);

        // The new content can change the height of the description, so the parent must measure
        // again.
        requestLayout();
    }

    public void refresh()
    {
        _webView.reload();
        this.invalidate();
    }
}
