/*
 * Hosts the HTML reflow reader in a WebView and returns the last article target id as the activity
 * result. onCreate reads the issue paths and target from the intent, builds the WebView with the
 * JavaScript bridge, and then either loads an engine page from the given path or, for engine type
 * 0, extracts a bundled zip into the app files directory on an UnzipThread behind a spinner
 * overlay. When the page reports ready, loadReflow hands it the issue JSON path, the template path
 * and the target id. Target updates from the page are stored through setReflowTargetId and
 * returned on back press. A version string and the STARTED and ENDED preference flags decide
 * across launches whether extraction must run again, and the static sUnzipRunning tells an
 * extraction still live in this process apart from one left by a killed process.
 */
package com.ralvavan.dp.reader.reflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.JsonExplorer;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReflowWebViewActivity extends Activity {

    protected static final String REFLOW_WEBVIEW_TAG = "ReflowWebViewActivity";

    /**
     * To use when you launch the WebView App.
     */
    public static final int REQUEST_CODE = 7000;

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_TARGET_ID = "ExtraTargetId";

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_SCENE_ID = "ExtraSceneId";

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_ISSUE_FILE_PATH = "ExtraIssueFilePath";

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_ISSUE_FOLDER_PATH = "ExtraIssueFolderPath";

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_TEMPLATES_FOLDER_PATH = "ExtraTemplateFolderPath";

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_ENGINE_FOLDER_PATH = "EnginePath";

    /**
     * To use when you launch the WebView App.
     */
    public static final String EXTRA_ENGINE_TYPE = "EngineType";

    /**
     * Name of the shared preferences.
     */
    public static final String PREF_NAME = "ReaderReflowEnginePref";

    /**
     * "last html engine version" preference identifier.
     */
    public static final String PREF_HTML_ENGINE_VERSION = "prefHTMLEngineVersion";

    /**
     * Set to true after each extraction attempt, whether it succeeded or failed, and cleared at
     * the start of each unzipHtmlEngine call.
     */
    private static final String PREF_UNZIP_ENDED = "UnzipEnded";

    /**
     * "unzip started" preference identifier.
     */
    public static final String PREF_UNZIP_STARTED = "UnzipStarted";
    /**
     * Client custom share.
     */
    public static final String EXTRA_CUSTOM_SHARE = "ExtraCustomShare";

    /**
     * Compared with the stored PREF_HTML_ENGINE_VERSION. Any other stored value, including the
     * default "-1", triggers a fresh extraction.
     */
    public static final String HTML_ENGINE_VERSION = "0";
    /**
     * Shared with the static UnzipThread. unzipHtmlEngine sets it before the thread starts, and
     * checkUnzipServerFiles relies on it being set.
     */
    private static String HTML_ENGINE_PATH;

    /**
     * True while an unzip runs in this process, so a STARTED flag without it was left by a killed
     * process.
     */
    private static volatile boolean sUnzipRunning;

    /**
     * Starts as the intent extra. The bridge replaces it through setReflowTargetId, and setResult
     * overwrites it with the bridge's last target.
     */
    private String _reflowTargetId;
    private String _sceneId;

    private String _jsonPath;
    private String _folderPath;
    private String _templatePath;
    private String _enginePath;
    private int _engineType;

    /**
     * Our reflow interface.
     */
    private ReflowWebJavascriptInterface _reflowWebJavascriptInterface;

    /**
     * Reflow web view.
     */
    private WebView _reflowWebView;

    private Runnable _unzipRunnable;
    private UnzipThread _unzipThread;

    /**
     * Translucent overlay built by buildSpinner. It is shown only on the bundled-engine path, as a
     * child of the WebView.
     */
    private FrameLayout _spinnerFL;

    /**
     * Class custom to call when shareDataService request.
     */
    private String _customShareClass;



    /**
     * buildWebView and buildSpinner must run before unzipHtmlEngine, which adds the overlay to the
     * WebView. Without an intent every path stays null and the engine type stays 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            _reflowTargetId = i.getStringExtra(EXTRA_TARGET_ID);
            _sceneId = i.getStringExtra(EXTRA_SCENE_ID);
            _jsonPath = i.getStringExtra(EXTRA_ISSUE_FILE_PATH);
            _folderPath = i.getStringExtra(EXTRA_ISSUE_FOLDER_PATH);
            _templatePath = i.getStringExtra(EXTRA_TEMPLATES_FOLDER_PATH);
            _enginePath = i.getStringExtra(EXTRA_ENGINE_FOLDER_PATH);
            // 0 selects the bundled zip engine. Any other value loads the page at _enginePath
            // directly, with no spinner.
            _engineType = i.getIntExtra(EXTRA_ENGINE_TYPE, 0);
            _customShareClass = i.getStringExtra(EXTRA_CUSTOM_SHARE);
        }

        //Set our WebView contentView
        buildWebView();

        //Spinner creation
        buildSpinner();

        if (_engineType == 0) {
            unzipHtmlEngine();
        } else {
            _reflowWebView.loadUrl("file:///" + _enginePath);
        }
    }

    /**
     * Build WebView configuration.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void buildWebView(){
        this._reflowWebView = new WebView(this);
        setContentView(_reflowWebView);

        this._reflowWebJavascriptInterface = new ReflowWebJavascriptInterface(this);
        // The page reaches the bridge as the global object Android. Only its @JavascriptInterface
        // methods are callable from script on API 17 and later.
        this._reflowWebView.addJavascriptInterface(_reflowWebJavascriptInterface, "Android");

        // Manage HTML5 configuration
        WebViewHTML5Configuration.applyHTML5Configuration(this._reflowWebView);

        this._reflowWebView.getSettings().setJavaScriptEnabled(true);
        this._reflowWebView.getSettings().setAllowFileAccess(true);

        // API_16 (jellybean)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Lets scripts loaded from file URLs read other local files, as the engine and the
            // issue files are both on local storage.
            this._reflowWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        // Forward JavaScript console messages to logcat.
        _reflowWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(REFLOW_WEBVIEW_TAG, cm.message() + " -- From line " + cm.lineNumber() + " of "+ cm.sourceId());

                // Returning true marks the message as handled after it is logged.
                return true;
            }
        });
    }

    /**
     * Builds a full-screen overlay that centres a message above a 55 dp progress spinner. Only
     * unzipHtmlEngine adds it to the WebView, and the success callback removes it.
     */
    private void buildSpinner(){
        TextView textView = new TextView(this);
        textView.setText("Please wait! loading contents is in progress...");
        textView.setTextColor(Color.BLACK);
        textView.setPadding(20, 20, 20, 20);
        textView.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLP.gravity = Gravity.CENTER;

        textView.setLayoutParams(textViewLP);

        ProgressBar spinner = new ProgressBar(this);

        LinearLayout.LayoutParams spinnerLP = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(55), Pixels.convertDipsToPixels(55));
        spinnerLP.gravity = Gravity.CENTER;

        spinner.setLayoutParams(spinnerLP);

        LinearLayout spinnerLL = new LinearLayout(this);
        spinnerLL.setOrientation(LinearLayout.VERTICAL);
        spinnerLL.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        spinnerLL.addView(textView);
        spinnerLL.addView(spinner);

        _spinnerFL = new FrameLayout(this);
        _spinnerFL.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
        // An alpha of 100 out of 255 leaves the grey about 39 percent opaque, so the page behind
        // stays visible.
        _spinnerFL.setBackgroundColor(Color.argb(100, 87, 87, 87));
        _spinnerFL.addView(spinnerLL);
    }

    @Override
    public void onBackPressed() {
        // exitReader is sent only when the page has sent at least one notification and the last
        // one was not "exit". A null notification means the page never reported, so nothing is
        // sent.
        if (_reflowWebJavascriptInterface.getNotification() != null && !_reflowWebJavascriptInterface.getNotification().equalsIgnoreCase("exit"))
            exitReflow();

        // With a target id, setResult returns RESULT_OK and the page's last target before the
        // activity closes. Without one, no result is set.
        if(_reflowTargetId != null){
            setResult();

            super.onBackPressed();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Reads the bridge's last target, which is null if the page never sent one, and returns it as
     * EXTRA_TARGET_ID with RESULT_OK.
     */
    public void setResult(){
        if(_reflowWebJavascriptInterface != null){
            _reflowTargetId = _reflowWebJavascriptInterface.getReflowTarget();

            Intent i = new Intent();
            i.putExtra(EXTRA_TARGET_ID, _reflowTargetId);
            setResult(RESULT_OK, i);
        }
    }

    /**
     * Called on the UI thread when the bridge gets "ready". With _jsonPath "/a/b.json" the call
     * starts AF.reader.execute('loadIssue',"/a/b.json" and continues the same way. A null path or
     * target arrives as the string "null", because String.valueOf turns null into that text.
     */
    public void loadReflow() {
        String javascript = "AF.reader.execute('loadIssue'," + toJavascriptString(_jsonPath) + " , " + toJavascriptString(_templatePath) + " , " + toJavascriptString(_reflowTargetId) + ")";
        AQViewUtils.evaluateJavascript(_reflowWebView, javascript);
    }

    private static String toJavascriptString(String value) {
        // Gson writes the value as a quoted JSON string and escapes quotes, backslashes and, by
        // default, HTML characters such as less-than. For example, a"b becomes "a\"b", which is a
        // valid JavaScript literal.
        return new Gson().toJson(String.valueOf(value));
    }

    private void exitReflow(){
        // Asks the page to close the reader. The page can answer with an exit notification, which
        // finishes the activity.
        String javascript = "AF.reader.execute('exitReader')";
        AQViewUtils.evaluateJavascript(_reflowWebView, javascript);
    }

    @SuppressWarnings("deprecation")
    public void shareContent(String target, Object shareContent) {
        JsonElement shareContentJsonObject = null;
        String title = "";
        String content = "";
        String url = "";
        String image = "";

        String shareString = "";

        if(shareContent instanceof String) {
            try {
                shareContentJsonObject = new JsonParser().parse((String)shareContent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            title = new JsonExplorer(shareContentJsonObject).optString("subject", "");
            content = new JsonExplorer(shareContentJsonObject).optString("body", "");
            url = new JsonExplorer(shareContentJsonObject).optString("url", "");
            image = new JsonExplorer(shareContentJsonObject).optString("image", "");

            // The custom handler receives the raw JSON text exactly as the page sent it.
            shareString = (String)shareContent;
        }
        else {
            if (shareContent instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> map = (Map<String, String>) shareContent;

                if (map.containsKey("subject"))
                    title = map.get("subject");

                if (map.containsKey("body"))
                    content = map.get("body");

                if (map.containsKey("url"))
                    url = map.get("url");

                if (map.containsKey("image"))
                    image = map.get("image");

                Gson gson = new Gson();
                // The Map is turned back into JSON, so the custom handler gets JSON text whichever
                // form arrived.
                shareString = gson.toJson(map);
            }
        }

        boolean isEventCaught = false;

        if(!TextUtils.isEmpty(_customShareClass)){
            try {
                // The class is loaded by name and built through its no-argument constructor, and
                // it must implement CustomShare. Any failure is printed and leaves isEventCaught
                // false, so the default share still runs.
                CustomShare customShare = (CustomShare)Class.forName(_customShareClass).getDeclaredConstructor().newInstance();
                isEventCaught = customShare.onShareEvent(this, target, shareString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The default share needs a non-empty body, subject or url. An image on its own does not
        // start it.
        if(!isEventCaught && (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(title) || !TextUtils.isEmpty(url) || !TextUtils.isEmpty(content))){
            DefaultShare defaultShare = new DefaultShare(this);

            if (target.equalsIgnoreCase("facebook")) {
                // For Facebook the image is dropped whenever a url is present, so only the link is
                // posted.
                if (target.equalsIgnoreCase("facebook") && !TextUtils.isEmpty(url))
                    image = "";

                defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
                defaultShare.post(Html.fromHtml(content), Html.fromHtml(title), url, Uri.parse(image), null);
            } else if (target.equalsIgnoreCase("twitter")) {
                defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
                // Twitter gets plain strings with the HTML markup removed. Facebook and mail get
                // the Spanned text from Html.fromHtml. An empty image becomes Uri.parse of an
                // empty string.
                defaultShare.post(Html.fromHtml(content).toString(), Html.fromHtml(title).toString(), url, Uri.parse(image), null);
            } else if (target.equalsIgnoreCase("mail")) {
                defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
                defaultShare.post(Html.fromHtml(content), Html.fromHtml(title), url, Uri.parse(image), null);
            }
        }
    }

    public String getReflowTargetId() {
        return _reflowTargetId;
    }

    /**
     * Called on the UI thread by the bridge when the page reports a target.
     */
    public void setReflowTargetId(String reflowTargetId) {
        this._reflowTargetId = reflowTargetId;
    }

    /**
     * Shows the spinner, resets the ENDED flag and, when no extraction runs in this process, the
     * STARTED flag, then starts an UnzipThread that runs its check once. On success the UI thread
     * removes the spinner and loads reader.html. On failure it closes the activity only when ENDED
     * was already true at this launch; otherwise the spinner stays up.
     */
    private void unzipHtmlEngine()
    {
        HTML_ENGINE_PATH = this.getApplicationContext().getFilesDir()+"/htmlengine/";

        // A WebView is a ViewGroup, so the overlay is drawn above the page until the success
        // callback removes it.
        _reflowWebView.addView(_spinnerFL);

        // Get preferences of the local engine
        final SharedPreferences pref = getSharedPreferences(PREF_NAME, 0);
        // ENDED is read before it is cleared below, so the failure callback acts on the state left
        // by the previous launch.
        final boolean isUnzipEnded = pref.getBoolean(PREF_UNZIP_ENDED, false);

        // Get a new editor to the preferences file
        SharedPreferences.Editor prefEditor = pref.edit();
        // Clearing ENDED and STARTED here lets checkUnzipServerFiles run an unzip again, also after
        // a process killed mid-extract left STARTED set; an unzip running in this process keeps it.
        prefEditor.putBoolean(PREF_UNZIP_ENDED, false);
        if (!sUnzipRunning) {
            prefEditor.putBoolean(PREF_UNZIP_STARTED, false);
        }
        // commit writes synchronously, so the cleared flags are already in place when UnzipThread
        // reads them.
        prefEditor.commit();

        _unzipRunnable = new Runnable() {
            @Override
            public void run() {
                // The body runs once: stopThread at its end sets the flag that ends the loop.
                while (_unzipThread.isStopped() == false) {
                    // True both when extraction was not needed and when it completed. False only
                    // when extraction threw.
                    if(_unzipThread.checkUnzipServerFiles())
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The engine page loads only when no unzip is flagged as in
                                // progress. Otherwise the spinner stays up.
                                if(!pref.getBoolean(PREF_UNZIP_STARTED, false)) {
                                    _reflowWebView.removeView(_spinnerFL);
                                    _reflowWebView.loadUrl("file:///" + HTML_ENGINE_PATH + "reader.html");
                                }
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows how a failure is handled across launches: on a first
                                // failing launch ENDED was false, so the spinner stays. On the
                                // next launch ENDED read true, and if that attempt fails too, the
                                // spinner is removed and the activity backs out.
                                if(isUnzipEnded) {
                                    _reflowWebView.removeView(_spinnerFL);
                                    onBackPressed();
                                }
                            }
                        });
                    }
                    _unzipThread.stopThread();
                }
            }
        };

        // _unzipThread is assigned before start, which the runnable needs because it reads
        // _unzipThread.
        _unzipThread = new UnzipThread(_unzipRunnable, this);
        _unzipThread.startThread();
    }

    /**
     * A Thread wrapping the extraction runnable, with a stop flag that the runnable polls.
     */
    public static class UnzipThread extends Thread
    {
        private Context _context;

        private AtomicBoolean _stopUnzipThread;

        public UnzipThread(Runnable runnable, Context context) {
            super(runnable);
            _context = context;
            // The flag starts true, so isStopped reports true until startThread runs.
            _stopUnzipThread = new AtomicBoolean(true);
        }

        public void startThread() {
            // The flag is cleared before start so that the runnable's loop enters its body.
            _stopUnzipThread.set(false);
            this.start();
        }

        public void stopThread() {
            _stopUnzipThread.set(true);
        }

        public boolean isStopped() {
            return _stopUnzipThread.get();
        }

        /**
         * Extracts the engine when its folder is missing or the stored version differs, and only
         * when neither flag is set. On a fresh install the stored "-1" differs from "0", so it
         * extracts. On the next launch the folder exists and the stored version is "0", so it
         * skips and returns true.
         */
        public boolean checkUnzipServerFiles()
        {
            boolean success = true;

            // Get preferences of the local engine
            final SharedPreferences pref = _context.getSharedPreferences(PREF_NAME, 0);
            String htmlDataVersion = pref.getString(PREF_HTML_ENGINE_VERSION, "-1");
            boolean isUnzipStarted = pref.getBoolean(PREF_UNZIP_STARTED, false);
            boolean isUnzipEnded = pref.getBoolean(PREF_UNZIP_ENDED, false);

            // Get a new editor to the preferences file
            SharedPreferences.Editor prefEditor = pref.edit();

            // unzip if local data doesn't exist or is not the most recent one
          if ((  !new File(HTML_ENGINE_PATH).exists() || !htmlDataVersion.equals(HTML_ENGINE_VERSION))
              && !isUnzipEnded && !isUnzipStarted)
          {
                // Unzip the asset
              try {
                  // STARTED is committed before any file work, so a process killed mid-extract
                  // leaves STARTED true, which the next launch clears as no unzip runs in its process.
                  sUnzipRunning = true;
                  prefEditor.putBoolean(PREF_UNZIP_STARTED, true);
                  prefEditor.putBoolean(PREF_UNZIP_ENDED, false);
                  prefEditor.commit();

                  // Remove the previous destination folder
                  if (new File(HTML_ENGINE_PATH).exists()) {
                      // An old or partial engine folder is removed so that no stale files are left
                      // among the new ones.
                      FileUtils.deleteDirectory(HTML_ENGINE_PATH);
                  }

                  // Extraction init
                  ZipInputStream zin;
                  // The zip is read as a classpath resource through the context's class loader.
                  zin = new ZipInputStream(_context.getClassLoader().getResourceAsStream("com/ralvavan/dp/reader/htmlengine/htmlengine.zip"));

                  byte[] buffer = new byte[8192];

                  // Extract the zip file
                  for (ZipEntry ze; (ze = zin.getNextEntry()) != null; ) {
                      if (ze.isDirectory()) {
                          File f = new File(HTML_ENGINE_PATH + ze.getName());
                          if (!f.isDirectory())
                              f.mkdirs();
                      } else {
                          FileOutputStream fout = new FileOutputStream(HTML_ENGINE_PATH + ze.getName());
                          // read returns -1 at the end of the current entry, which ends the copy
                          // loop.
                          for (int len; (len = zin.read(buffer)) > 0; )
                              fout.write(buffer, 0, len);
                          zin.closeEntry();
                          fout.close();
                      }
                  }
                  zin.close();

                  // Update the local preferences
                  prefEditor.putString(PREF_HTML_ENGINE_VERSION, HTML_ENGINE_VERSION);

                  prefEditor.putBoolean(PREF_UNZIP_STARTED, false);
                  prefEditor.putBoolean(PREF_UNZIP_ENDED, true);
                  prefEditor.commit();
                  sUnzipRunning = false;

                  return success;
              } catch (Exception e) {
                  // On failure ENDED is still set and sUnzipRunning cleared, and any partly
                  // extracted folder is deleted. The method then returns false.
                  e.printStackTrace();
                  success = false;

                  prefEditor.putBoolean(PREF_UNZIP_STARTED, false);
                  prefEditor.putBoolean(PREF_UNZIP_ENDED, true);
                  prefEditor.commit();
                  sUnzipRunning = false;

                  // Remove the engine folder if it exists
                  if (new File(HTML_ENGINE_PATH).exists()) {
                      deleteDirectory(HTML_ENGINE_PATH);
                  }
              }
          }
            return success;
        }

        /**
         * Deletes everything under dirPath depth-first, emptying each subfolder before deleting
         * it. Returns true only if every delete succeeded, and true when dirPath is not a
         * directory.
         */
        public static boolean deleteDirectoryContent(String dirPath)
        {
            boolean success = true;
            File dir = new File(dirPath);
            if(dir.isDirectory())
            {
                for (File file : dir.listFiles())
                {
                    if (file.isDirectory())
                        success &= deleteDirectoryContent(file.getAbsolutePath());

                    success &= file.delete();
                }
            }

            return success;
        }
        /**
         * Deletes the folder itself only when all its content was removed. A missing folder counts
         * as success.
         */
        public static boolean deleteDirectory(String dirPath)
        {
            boolean success = deleteDirectoryContent(dirPath);

            if(success) {
                File toDelete = new File(dirPath);
                if(toDelete.exists()) {
                    success = toDelete.delete();
                }
            }

            return success;
        }
    }
}
