/*
 * Generates JPEG preview images for the PDF backgrounds of a document's spread pages, one at a
 * time, through PdfRendererClient. render sets the output folder and preview width. addPage then
 * puts every background that has no preview file into a sorted set. Pages whose resources are not
 * ready are added later from a listener. renderFirst starts a TaskRendering on a single-thread
 * executor, and each successful callback starts the next task, preferring entries from the page
 * set by changeCurrentPage onward. The singleton's methods and the handler-posted callbacks share
 * this state, and releaseInstance stops everything.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.RemoteException;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.TreeSet;

public class RenderPreviewsEngine {

    /**
     * Smaller side of the display in pixels, set by render, used as the preview width of one page
     * of a spread.
     */
    private int _displayWidth;
    private String _outputDirectoryPath;

	private Context _context;
    private SingleThreadExecutor _singleThreadExecutor = new SingleThreadExecutor();
    /**
     * True when nothing is queued or running; the deferred listener in addPage only starts
     * rendering in this state, so it does not interrupt a running chain.
     */
    private boolean _allRendered = true;
    /**
     * Set under the instance lock by releaseInstance; a task that runs afterwards skips rendering.
     */
    private boolean _stopped = false;

    /**
     * Pending previews ordered by RenderedPage.compareTo; an entry equal to an existing one in
     * article index, index in article and element index is not added again.
     */
    private TreeSet<RenderedPage> _renderPDFList = new TreeSet<RenderedPage>();
    private RenderedPage _playbackHead;
    /**
     * A tailSet view of _renderPDFList, so removing an entry here also removes it from the main
     * list, and entries added later past the head show up here; null when nothing lies from the
     * current page onward.
     */
    private TreeSet<RenderedPage> _currentSet;
    /**
     * Only tasks started by renderFirst are stored here; tasks chained from the render callback
     * are not.
     */
    private TaskRendering _taskRendering;

    private static RenderPreviewsEngine _instance;

    /**
     * Retrieve single instance.
     */
    public static RenderPreviewsEngine getInstance() {
        // Created lazily; after releaseInstance clears the field, the next call builds a new
        // engine with empty state.
        if (_instance == null) {
            _instance = new RenderPreviewsEngine();
        }
        return _instance;
    }

    /**
     * Current page has changed, prioritise rendering of the pages from this one onwards.
     */
    public void changeCurrentPage(Page currentPage) {
        int pageIndex = 0;
        // Only the first background element serves as the head; with element index 0 the tail
        // holds every entry of this page and all later ones, e.g. for article 2, index 5 it starts
        // at (2,5,0).
        if (pageIndex >= 0 && currentPage.getBackgroundElements().size() > 0) {
            LayoutElementDescription desc = currentPage.getBackgroundElements().get(pageIndex);
            if (desc instanceof LEBackgroundPDFDescription) {
                _playbackHead = new RenderedPage(null, currentPage, (LEBackgroundPDFDescription) desc, pageIndex, 0, 0);
                _currentSet = (TreeSet<RenderedPage>) _renderPDFList.tailSet(_playbackHead);
                // An empty tail becomes null so the render callback falls back to the whole list.
                if (_currentSet.size() == 0) {
                    _currentSet = null;
                }
            }
        }
    }

    /**
     * Add page, ie queue its PDF backgrounds for rendering when no preview exists yet.
     */
    public void addPage(final Page page) {
        // Previews are queued only for Spread pages; other page types are skipped even when their
        // resources are available.
        if (page.getStatus().isResourcesAvailable()) {
            if (page instanceof Spread) {
                Spread spread = (Spread) page;
                Constants.Size spreadSize = spread.getSize();
                int nbPages = spread.getPages().size();
                // A spread with no child pages counts as one page wide and uses its own size
                // below.
                if (nbPages == 0) {
                    nbPages = 1;
                }
                // Example: a width of 800 and two pages give 1600 px for the whole spread.
                int spreadScreenWidth = _displayWidth * nbPages;
                List<LayoutElementDescription> layoutElements = page.getBackgroundElements();
                int i = 0;
                for (LayoutElementDescription desc : layoutElements) {
                    Constants.Size pageSize;
                    // The i-th background element is paired with the i-th page of the spread.
                    if (spread.getPages().size() > 0) {
                        pageSize = spread.getPages().get(i).getSize();
                    } else {
                        pageSize = spread.getSize();
                    }
                    // Scales the page's share of the spread to the screen and then keeps its
                    // aspect ratio: spread width 2000, page 1000x1400 and spread screen width 1600
                    // give 1000*1600/2000 = 800 and 1400*800/1000 = 1120.
                    int screenWidth = (int) (pageSize.width * spreadScreenWidth / spreadSize.width);
                    int screenHeight = (int) (pageSize.height * screenWidth / pageSize.width);
                    if (desc instanceof LEBackgroundPDFDescription) {
                        // The name holds the pixel size and the article, index-in-article and
                        // element indices, e.g. "800x1120_3-2-0.jpg", so a different display size
                        // yields a new file instead of reusing an old one.
                        String outputPath = _outputDirectoryPath + File.separator + screenWidth + "x" + screenHeight + "_" + page.getArticleIndex() + "-" + page.getIndexInArticle() + "-" + i + ".jpg";
                        File file = new File(outputPath);
                        ((LEBackgroundPDFDescription) desc).setPreviewWidth(screenWidth);
                        ((LEBackgroundPDFDescription) desc).setPreviewHeight(screenHeight);
                        // An existing file is used at once and marked loaded; only missing files
                        // are queued.
                        if (!file.exists()) {
                            _renderPDFList.add(new RenderedPage(outputPath, page,
                                    (LEBackgroundPDFDescription) desc, i, screenWidth, screenHeight));
                        } else {
                            ((LEBackgroundPDFDescription) desc).setPDFPreviewPath(outputPath);
                            ((LEBackgroundPDFStatus) desc.getStatus()).setPreviewState(Status.LoadState.Loaded);
                        }
                    }
                    i++;
                }
            }
        } else {
            // Waits for resources; render must already have set the output directory and width,
            // because the deferred call reuses them.
            page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // One-shot listener: it is removed first so the page is handled only once.
                    page.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), this);
                    addPage(page);
                    // Starts rendering only if idle; otherwise the running chain reaches the new
                    // entry on its own.
                    if (_allRendered) {
                        renderFirst();
                    }
                }
            });
        }
    }

    /**
     * Start previews rendering, will generate possibly cancellable tasks for all pages at the required size.
     */
    public void render(Context context, AVEDocument document) {
        File documentDirectory = new File(document.getDocumentPath());
        _context = context;
        // Previews live in a hidden ".previews" folder inside the document directory.
        _outputDirectoryPath = document.getDocumentPath() + File.separator + ".previews";
        File outputDir = new File(_outputDirectoryPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        Point screenSize = DeviceUtils.getDisplaySize(context);
        // Uses the smaller screen side so the preview size does not depend on orientation.
        _displayWidth = Math.min(screenSize.x, screenSize.y);
        List<Article> articles = document.getArticles();
        for (Article article : articles) {
            LayoutDescription layoutDesc = article.getBestLayout(context);
            Layout layout = article.getLayout(layoutDesc);
            List<Page> pages = layout.getPages();
            for (Page page : pages) {
                addPage(page);
            }
        }
        // Pages with pending resources are not in the list yet; their listeners start them later.
        renderFirst();
    }

    /**
     * Start rendering the first pending page, cancelling the running task.
     */
    private void renderFirst() {
        if (_renderPDFList.size() > 0) {
            _allRendered = false;
        } else {
            _allRendered = true;
        }
        if (!_allRendered) {
            if (_taskRendering != null) {
                // Cancels the previously started task so that its callback does not chain a second
                // render next to the new one.
                _taskRendering.cancelAll();
            }
            // Takes the lowest entry by compareTo, whatever the current page; it is removed before
            // running so it cannot be picked twice.
            RenderedPage nextRenderedPage = _renderPDFList.first();
            _renderPDFList.remove(nextRenderedPage);
            _taskRendering = new TaskRendering(nextRenderedPage);
            _taskRendering.executeOnExecutor(_singleThreadExecutor);
        }
    }

    /**
     * Stop rendering.
     */
    public void stopRendering() {
        // Clearing the list also empties any _currentSet view, so no further task is chained.
        if (_taskRendering != null){
            _taskRendering.cancelAll();
        }
        if (_renderPDFList != null) {
            _renderPDFList.clear();
        }
    }

    /**
     * Release singleton instance.
     */
    public static void releaseInstance() {
        if (_instance != null) {
            // Same lock as doInBackground, so this waits for a running doInBackground to return,
            // and later tasks see _stopped.
            synchronized(_instance) {
                _instance._stopped = true;
                _instance.stopRendering();
                PdfRendererClient.releaseInstance();
                _instance = null;
            }
        }
    }

    /**
     * One pending preview: target file, page, background element and its index, and pixel size.
     * The head built by changeCurrentPage has a null path and zero size and serves only as a
     * search key for tailSet.
     */
    class RenderedPage implements Comparable<RenderedPage> {

        String _outputPath;
        Page _page;
        int _pageIndex;
        LEBackgroundPDFDescription _pdfDescription;
        int _width;
        int _height;

        boolean _isRendered = false;
        /**
         * Set on the first RemoteException so an entry is retried at most once; the retry task
         * gets this same object and sees the flag.
         */
        boolean _retried = false;

        public RenderedPage(String outputPath, Page page, LEBackgroundPDFDescription pdfDescription, int pageIndex, int width, int height) {
            _outputPath = outputPath;
            _page = page;
            _pageIndex = pageIndex;
            _pdfDescription = pdfDescription;
            _width = width;
            _height = height;
        }

        @Override
        public int compareTo(RenderedPage another) {
            // Orders by article index, then index in article, then background element index; e.g.
            // (1,4,1) comes before (2,0,0).
            int res = (Integer.valueOf(_page.getArticleIndex())).compareTo(Integer.valueOf(another._page.getArticleIndex()));
            if (res == 0) {
                res = (Integer.valueOf(_page.getIndexInArticle())).compareTo(Integer.valueOf(another._page.getIndexInArticle()));
                if (res == 0) {
                    res = (Integer.valueOf(_pageIndex)).compareTo(Integer.valueOf(another._pageIndex));
                }
            }
            return res;
        }

    }

    class TaskRendering extends Task<RenderedPage, Object> {

        public TaskRendering(RenderedPage data) {
            super(data);
        }

        @Override
        public Object doInBackground() {
            synchronized (RenderPreviewsEngine.this) {
                if (!_stopped) {
                    PdfRendererClient clientRenderer = PdfRendererClient.getInstance(_context);

                    if (clientRenderer != null) {
                        // Renders the description's PDF page at _width by _height into
                        // _outputPath; the listener below decides what runs next.
                        clientRenderer.getPageBitmap(_data._pdfDescription.getFileSource().getAbsoluteFilePath(), _data._outputPath, _data._pdfDescription.getPageIndex(), _data._width, _data._height, new RendererListener() {
                            @Override
                            public void onRendered(String outputPath) {
                                // A null path skips this entry, and rendering goes on with the
                                // first pending page.
                                if (outputPath == null) {
                                    Log.d( "RenderPreviewsEngine", "Aborting preview rendering, as output path was null for " + _data._pdfDescription.getFileSource().getAbsoluteFilePath() + ", with page id " + _data._pdfDescription.getPageIndex() );
                                    renderNextAfterFailure();
                                } else {
                                    final File f = new File(outputPath);
                                    // Checks the file on the callback's thread, then posts the
                                    // model update and queue work through SafeHandler.
                                    final boolean hasBeenRendered = f.exists();
                                    SafeHandler.getInstance().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (hasBeenRendered) {
                                                _data._pdfDescription.setPDFPreviewPath(outputPath);
                                                ((LEBackgroundPDFStatus) _data._pdfDescription.getStatus()).setPreviewState(Status.LoadState.Loaded);
                                            }
                                            // A task cancelled by renderFirst or stopRendering
                                            // must not chain another, since a replacement may
                                            // already be running.
                                            if (!isCancelled()) {
                                                TaskRendering rendering = null;
                                                // Entries from the current page onward go first;
                                                // removing one from the view also removes it from
                                                // _renderPDFList.
                                                if (_currentSet != null && _currentSet.size() != 0) {
                                                    RenderedPage nextRenderedPage = _currentSet.first();
                                                    _currentSet.remove(nextRenderedPage);
                                                    rendering = new TaskRendering(nextRenderedPage);
                                                } else if (_renderPDFList.size() > 0) {
                                                    RenderedPage nextRenderedPage = _renderPDFList.first();
                                                    _renderPDFList.remove(nextRenderedPage);
                                                    rendering = new TaskRendering(nextRenderedPage);
                                                    // Once the current set is used up, later renders
                                                    // follow the global order.
                                                    _currentSet = null;
                                                } else {
                                                    // Marks the engine idle so a page whose resources
                                                    // arrive later starts a new chain.
                                                    _allRendered = true;
                                                }
                                                if (rendering != null) {
                                                    // Queued behind this task on the single-thread
                                                    // executor.
                                                    rendering.executeOnExecutor(_singleThreadExecutor);
                                                }
                                            }
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onRendered(Bitmap bmp) {
                            }

                            @Override
                            public void onException(Exception ex) {
                                // A RemoteException retries the same entry once. Otherwise the
                                // entry is skipped and rendering goes on with the next one.
                                if (ex instanceof RemoteException && !_data._retried) {
                                    _data._retried = true;
                                    // A new task for the same entry, which keeps its _retried
                                    // flag.
                                    TaskRendering rendering = new TaskRendering(_data);
                                    rendering.executeOnExecutor(_singleThreadExecutor);
                                } else {
                                    renderNextAfterFailure();
                                }
                            }
                        });
                    }
                }
            }
            return null;
        }

        @Override
        public void postExecute(Object result) {
        }

        /**
         * Restarts from the head of the whole list through renderFirst, ignoring _currentSet,
         * unless this task was cancelled.
         */
        private void renderNextAfterFailure() {
            SafeHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled()) {
                        renderFirst();
                    }
                }
            });
        }
    }

}
