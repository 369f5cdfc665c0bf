/*
 * Shows a layout element's HTML text in a WebView that is built on start and destroyed on unload.
 * The description gives an HTML template with placeholders: loadFromDescription fills the
 * text-style placeholder inside the content text, then getHTMLContentWithStyleFromDescription
 * fills the CSS, viewport, body-size and body-text placeholders, sized from the element bounds. A
 * "setText" generic action is parsed on the handler, and the "text" value it yields goes to
 * displayText, which reloads the WebView. Scale changes render the current text again.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.GenActionDataParser;
import com.ralvavan.dp.reader.layoutelements.IGenActionExecutor;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewConfiguration;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewTouch;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class LEText extends LayoutElement<LETextDescription> implements IGenActionExecutor<Map<String, String>>
{
    public static final String GEN_ACTION_TYPE_SETTEXT = "setText";

    protected boolean _isPaused = false;

    private WebViewTouch _webView = null;

    /**
     * Passed to the WebView in createWebView so that touches on the page reach this element's
     * gesture listener.
     */
    protected LETextEventWellListener _gestureDetector = new LETextEventWellListener(this);

    /**
     * Used to defer both the initial content load and generic-action parsing to a later message.
     */
    protected Handler _handler;

    /**
     * Last text rendered, kept so setFactorScale can render it again at a new scale.
     */
    private String _currentBodyText;

    /**
     * Screen-fit scale of the container, read again each time the HTML is built.
     */
    private double _scaleRef = 1;

    public LEText(Context context)
    {
	super(context);

	_handler = SafeHandler.getInstance().createHandler();

	buildUI();
    }

    public void buildUI()
    {
	setBackgroundColor(Color.TRANSPARENT);
    }

    public void createWebView()
    {
	LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so its layout params are set explicitly on the next line.
        _webView = (WebViewTouch) li.inflate(R.layout.afdpreaderengine_webview, null);

	_webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	_webView.setLayoutElementEventWellRef(_gestureDetector);
	WebViewConfiguration.applyHTML5Configuration(_webView);
	_webView.getSettings().setSupportZoom(false);
	// WebView takes this initial scale as a percentage.
	_webView.setInitialScale(1);

	_webView.setWebViewClient(new WebViewClient() {
	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
		// Page made visible only once loading has finished.
		view.setVisibility(View.VISIBLE);

		super.onPageFinished(view, url);
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	    {
		super.onReceivedError(view, errorCode, description, failingUrl);
	    }
	});

	_webView.setWebChromeClient(new WebChromeClient());

	_webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	{
	    _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	addView(_webView);
    }

    @Override
    public void onPreload()
    {
	setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad()
    {

    }

    @Override
    public void onStart()
    {
	// The WebView must exist before configureFromDescription, which dereferences it.
	createWebView();
	configureFromDescription();
	// Content load is posted rather than run inline, so it happens after onStart returns.
	_handler.post(new Runnable() {
	    @Override
	    public void run()
	    {
		loadFromDescription();
	    }
	});
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onUnload()
    {
	// Releases the WebView; a later onStart builds a fresh one.
	removeWebView();
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void setFactorScale(double factorScale)
    {
	super.setFactorScale(factorScale);

	// Renders again only when text was already shown; the text style takes the parent scale first,
	// so the font size follows the new factor.
	if (_layoutElementDescription != null && !TextUtils.isEmpty(_currentBodyText))
	{
	    if (_layoutElementDescription.getTextStyle() != null)
	    {
		_layoutElementDescription.getTextStyle().setTextScale(_parentScale);
	    }
	    displayText(_currentBodyText);
	}
    }

    protected void configureFromDescription()
    {

	// Gestures on the page are on exactly when the description allows user interaction.
	if (!_layoutElementDescription.isUserInteractionEnable())
	{
	    _webView.setGestureEnable(false);
	}
	else
	{
	    _webView.setGestureEnable(true);
	}

	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
	    _webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	_webView.setBackgroundColor(_layoutElementDescription.getBackgroundColor());
    }

    protected void loadFromDescription()
    {
	// Without a WebView or an HTML template, nothing is loaded and no error is raised.
	if (_webView != null && _layoutElementDescription.getHTMLContentWithStyle() != null)
	{
	    _currentBodyText = _layoutElementDescription.getContentText();
	    String bodyTextStyle = "";
	    if (_layoutElementDescription.getTextStyle() != null)
	    {
		bodyTextStyle = _layoutElementDescription.getTextStyle().toHtmlStyleAttibute("");
	    }
	    // The HTML style attribute replaces the marker in the content text, or the marker is
	    // removed when there is no text style.
	    _currentBodyText = _currentBodyText.replace("--adfptextstylehtml--", bodyTextStyle);

	    String contentHTMLWithStyle = getHTMLContentWithStyleFromDescription(_currentBodyText);

	    // With empty raw content the WebView is detached and only the background color shows;
	    // displayText reattaches it.
	    if (!TextUtils.isEmpty(_layoutElementDescription.getBrutContent()))
	    {
		_webView.loadDataWithBaseURL(null, contentHTMLWithStyle, "text/html", "UTF-8", null);
	    }
	    else
	    {
		removeView(_webView);
		setBackgroundColor(_layoutElementDescription.getBackgroundColor());
	    }
	}
    }

    protected void removeWebView()
    {
	// Teardown exceptions are printed and not passed to the caller.
	try
	{
	    if (_webView != null)
	    {
		_webView.stopLoading();
		removeView(_webView);
		_webView.destroy();
		_webView = null;
	    }
	}
	catch (Exception ex)
	{
	    ex.printStackTrace();
	}
    }

    public void displayText(String text)
    {
	// getHTMLContentWithStyleFromDescription dereferences the container parent; before onStart or
	// after unload there is no WebView, so the call does nothing.
	if (getLayoutContainerParent() != null && _webView != null)
	{
	    _currentBodyText = text;
	    String contentHTML = getHTMLContentWithStyleFromDescription(text);

	    // Reattaches a WebView that loadFromDescription detached for empty content.
	    if (_webView.getParent() == null)
	    {
		addView(_webView);
	    }

	    _webView.loadDataWithBaseURL(null, contentHTML, "text/html", "utf-8", null);
	}
    }

    public String getHTMLContentWithStyleFromDescription(String contentText)
    {
	// Bounds are divided back by both scales, e.g. width 600, parent scale 1.5, fit scale 0.8
	// gives 600 / 1.5 / 0.8 = 500; the int cast truncates.
	_scaleRef = getLayoutContainerParent().getScreenFitScale();
	int bodyWidth = (int) (_bounds.size.width / _parentScale / _scaleRef);
	int bodyHeight = (int) (_bounds.size.height / _parentScale / _scaleRef);

	String contentHTMLWithStyle = _layoutElementDescription.getHTMLContentWithStyle();

	String textStyle = "";
	if (_layoutElementDescription.getTextStyle() != null)
	{
	    textStyle = _layoutElementDescription.getTextStyle().toCSSAttibute("");
	}
	contentHTMLWithStyle = contentHTMLWithStyle.replace("--adfptextstylecss--", textStyle);

	// The viewport width matches the computed body width, so the page lays out at that width.
	String viewport = "<meta name=\"viewport\" content=\"width=" + bodyWidth + "\" />";
	contentHTMLWithStyle = contentHTMLWithStyle.replace("--afdpaddviewport--", viewport);

	// Margins grow with the parent scale: at 2 they are left 4.0px, right 24.0px, bottom 4.0px,
	// with top fixed at 0.
	String css = "width:" + bodyWidth + "px;" + "height:" + bodyHeight + "px;" + "margin-left:" + (2 * _parentScale) + "px;margin-top:" + (0) + "px;"
		+ "margin-right:" + (12 * _parentScale) + "px;margin-bottom:" + (2 * _parentScale) + "px;";
	contentHTMLWithStyle = contentHTMLWithStyle.replace("--afdpbodystyle--", css);

	// The body text goes in last, so markers that appear in the text itself are not replaced by
	// the earlier steps.
	contentHTMLWithStyle = contentHTMLWithStyle.replace("--afdpbodytext--", contentText);

	return contentHTMLWithStyle;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener()
    {
	return null;
    }

    @Override
    protected long onComputeMemorySize()
    {
	return 0;
    }

    @Override
    public void executeGenAction(View sender, final AveGenAction genericAction)
    {
	executeGenAction(genericAction);
    }

    @Override
    public void executeGenAction(final AveGenAction genericAction)
    {
	// Action names other than "setText" are ignored.
	if (genericAction.getActionName().equals(GEN_ACTION_TYPE_SETTEXT))
	{
	    // parse the GenericAction later on the handler
	    Runnable confRun = new Runnable() {
		@Override
		public void run()
		{
		    GenActionDataParser parser = new GenActionDataParser(genericAction);
		    // This element is set as the parser's executor, so results can come back through
		    // executeGenericParserResult.
		    parser.setIGenActionExecutor(LEText.this);
		    parser.execute();
		}
	    };
	    _handler.post(confRun);
	}
    }

    @Override
    public void executeGenericParserResult(AveGenAction originalAction, List<Map<String, String>> array)
    {
	// Only the first map's "text" entry is used; an empty or null list, an empty map or a missing
	// key leaves the display unchanged.
	if (originalAction.getActionName().equals(GEN_ACTION_TYPE_SETTEXT))
	{
	    if (array != null && array.size() > 0)
	    {
		Map<String, String> map = array.get(0);
		if (map != null && map.size() > 0)
		{
		    if (map.get("text") != null)
		    {
			displayText(map.get("text"));
		    }
		}
	    }
	}
    }

}
