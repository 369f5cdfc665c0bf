/*
 * Turns reader events into statistics calls on a shared StatsController for one issue. The single
 * instance, built on the first getInstance call, registers the document's stat settings under the
 * issue id. It then subscribes itself to the reader's global listener and, through the dispatch
 * manager, to image, slideshow, guided reading and action events. Media playback is measured by
 * two visitors that share a map from element id to the position where playback started: a start
 * records that position, and a pause or stop reports the elapsed difference. Page changes are
 * reported with a label whose form depends on the document type.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.OnLEImageFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.imagescollection.OnLEImagesCollectionFullScreenListener;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideo;
import com.ralvavan.dp.reader.layoutelements.visitor.LESoundVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.LEVideoVisitor;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.stats.StatEventType;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.MediaControllerView;

import java.util.HashMap;
import java.util.List;

public class StatController implements ReaderGlobalListener.OnGoToPageInArticleListener,
        ReaderGlobalListener.OnGoToWebListener,
        LayoutElementMedia.MediaEventListener,
        LESubLayout.SubLayoutEventListener,
        OnLEImageFullScreenListener,
        OnLEImagesCollectionFullScreenListener,
        OnStartGuidedReadingListener,
        AveActionListener
{
    /**
     * Held until releaseInstance; while it is set, getInstance returns it and ignores the
     * arguments it is given.
     */
    private static StatController _instance;

    /**
     * Issue id under which every stat setting is registered, including settings passed to register
     * later.
     */
    private String _issueId = null;

    private ReaderGlobalListener _globalListener = null;

    private ReaderView _readerView;
    private AVEDocument _aveDocument;
    private StatsController _statsController;

    /**
     * Joins both visitor interfaces so that sound and video elements can both accept the same
     * visitor object.
     */
    public interface LEMediaVisitor
            extends LEVideoVisitor,
            LESoundVisitor
    {
    }

    /**
     * Runs on playback start and records the element's current position so that a later pause or
     * stop can work out how far it played.
     */
    private LEMediaVisitor startVisitor = new LEMediaVisitor()
    {
        protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener>  void setStartPosition(T layoutElement)
        {
            // A new start for the same id overwrites the earlier entry, so each measured span
            // begins at the most recent start.
            _mapStartPosition.put(layoutElement.getId(),layoutElement.getMediaCurrentPosition());
        }

        @Override
        public void visit(LESound sound)
        {
            setStartPosition(sound);
        }

        @Override
        public void visit(LEVideo video)
        {
            setStartPosition(video);
        }
    };

    /**
     * Shared by pause and stop: reports the playback elapsed since the recorded start and sends
     * nothing when the difference is zero or negative.
     */
    private LEMediaVisitor stopPauseVisitor = new LEMediaVisitor()
    {

        protected <T extends LayoutElementMedia<?> & MediaControllerView.MediaPlayerViewListener> int getDuration(T layoutElement)
        {
            int position = layoutElement.getId();
            int diffPosition = 0;
            if (_mapStartPosition.containsKey(position))
            {
                // Example: started at 12000 and paused at 45000 gives 33000; with no recorded
                // start the difference stays 0 and nothing is sent.
                diffPosition = layoutElement.getMediaCurrentPosition() - _mapStartPosition.get(position);
            }
            return diffPosition;
        }
        @Override
        public void visit(LESound sound)
        {
            int diffPosition = getDuration(sound);
            if (diffPosition > 0)
            {
                // The ratio sent is the element's on-page width over its height.
                _statsController.listenPodcast(String.valueOf(sound.getId()), diffPosition, (double) sound.getWidth() / sound.getHeight(),sound.getLayoutElementDescription().getStatTag());
            }
        }

        @Override
        public void visit(LEVideo video)
        {
            int diffPosition = getDuration(video);
            if (diffPosition > 0)
            {
                double ratio = 0;
                // Ratio from the video's own dimensions, so 1920 by 1080 gives about 1.78; it
                // stays 0 when the height is not positive, which avoids dividing by zero.
                if(video.getReelVideoHeight() > 0) ratio = (double) video.getReelVideoWidth() / video.getReelVideoHeight();
                _statsController.watchVideo(String.valueOf(video.getId()), diffPosition, ratio ,video.getLayoutElementDescription().getStatTag());
            }
        }

    };

    /**
     * Keys are layout element ids; values are the media positions read at the last start.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer,Integer> _mapStartPosition = new HashMap<Integer, Integer>();

    private StatController(ReaderView readerView, AVEDocument aveDocument, String issueId)
    {
        _readerView = readerView;
        _aveDocument = aveDocument;
        this._issueId = issueId;

        _statsController = StatsController.getInstance(_readerView.getContext().getApplicationContext());

        List<StatSettings> statsSettingsList = aveDocument.getStatsSettings();
        // Null entries are skipped, and the rest are registered before any listener is attached,
        // so events from this instance arrive after the settings exist.
        for (StatSettings statSettings : statsSettingsList)
        {
            if (statSettings != null)
            {
                _statsController.register(issueId, statSettings);
            }
        }

        if (_statsController != null)
        {
            _globalListener = _readerView.getGlobalListener();
            if (_globalListener != null)
            {
                // These four reader listeners are added only when the reader view has a global
                // listener.
                _globalListener.addOnGoToPageInArticleListener(this);
                _globalListener.addSubLayoutListener(this);
                _globalListener.addOnGoToWebListener(this);
                _globalListener.addMediaListener(this);
            }

            // The dispatch manager subscriptions are keyed by interface and are made whether or
            // not a global listener exists.
            DispatchListenersManager.getInstance().addListener(OnLEImageFullScreenListener.class, this);
            DispatchListenersManager.getInstance().addListener(OnLEImagesCollectionFullScreenListener.class, this);
            DispatchListenersManager.getInstance().addListener(OnStartGuidedReadingListener.class, this);
            DispatchListenersManager.getInstance().addListener(AveActionListener.class, this);
        }
    }

    /**
     * Creates the singleton lazily on the first call.
     */
    public static StatController getInstance(ReaderView readerView, AVEDocument aveDocument, String issueId)
    {
        if (_instance == null)
        {
            _instance = new StatController(readerView,aveDocument,issueId);
        }
        return _instance;
    }

    /**
     * Clears the singleton and also calls StatsController.releaseInstance, so the next getInstance
     * builds a new controller pair.
     */
    public static void releaseInstance() {
        _instance = null;
        StatsController.releaseInstance();
    }

    public void register(StatSettings stats)
    {
        this._statsController.register(this._issueId, stats);
    }


    public StatsController getStatsController() {
        return _statsController;
    }

    @Override
    public void onCompletion(LayoutElementMedia<?> media, LESoundDescription description)
    {
        // nothing to do
    }

    @Override
    public void onStart(LayoutElementMedia<?> media, LESoundDescription description)
    {
        // Starting playback only records a position; nothing is sent to the statistics yet.
        media.accept(startVisitor);
    }

    @Override
    public void onPause(LayoutElementMedia<?> media, LESoundDescription description)
    {
        media.accept(stopPauseVisitor);
    }

    @Override
    public void onStop(LayoutElementMedia<?> media, LESoundDescription description)
    {
        // Stop is measured in the same way as pause, against the same recorded start.
        media.accept(stopPauseVisitor);
    }

    @Override
    public void onGoToWeb(LayoutElement<?> layoutElement, AveActionGoToWeb action)
    {
        _statsController.selectLink(action.getUrl(),action.getStatTag());
    }

    @Override
    public void onGoToPageInArticle(LayoutContainer layoutContainer, int articleId,int pageId)
    {
        // Does nothing when no container is given.
        if (layoutContainer != null)
        {
            Page pageModel = layoutContainer.getPageModel();
            String pageWEB = "";
            if(_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf){
                // PDF documents report the 1-based page number, so page index 6 becomes "7".
                pageWEB = "" + (SpreadHelper.getPageIndex(layoutContainer.getPage(), layoutContainer.getCurrentPageIndexInSpread()) + 1);
            } else {
                // Other documents report article, page and orientation, each 1-based. For example,
                // article 2 and page 0 in a horizontal best layout give "3-1-h"; any other
                // orientation gives "v".
                String orientation = _aveDocument.getBestLayout(_readerView.getContext()).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL ?"h" : "v";
                pageWEB = (articleId + 1) + "-" + (pageId + 1)+ "-" + orientation;
            }
            String pageMobile = pageModel.getStatTag();
            // articleId is used as an index into the article list, so it must be in range for
            // getArticles.
            String text = _aveDocument.getArticles().get(articleId).getTitle();
            _statsController.isAtPage(pageWEB,pageMobile,text);
        }
    }

    @Override
    public void onLEImageFullScreen(LEImage leImage)
    {
        _statsController.triggerAction(StatEventType.IMAGEFULLSCREEN,leImage.getLayoutElementDescription().getStatTag());
    }

    @Override
    public void onLEImagesCollectionFullScreen(LEImagesCollection leImagesCollection)
    {
        _statsController.triggerAction(StatEventType.SLIDESHOWFULLSCREEN,leImagesCollection.getLayoutElementDescription().getStatTag());
    }

    @Override
    public void OnStartGuidedReading(ReadingMotion readingMotion)
    {
        // Guided reading is reported only when the motion and its description both exist.
        if(readingMotion != null&& readingMotion.getReadingMotionDescription() != null)
            _statsController.triggerAction(StatEventType.GUIDEDREADING,readingMotion.getReadingMotionDescription().getStatTag());
    }

    @Override
    public void onAveActionsHappened(View senderView, List<AveActionDescription> aveActions)
    {
        //not associated
    }

    @Override
    public void onAveActionHappened(View senderView, AveActionDescription aveAction)
    {
        _statsController.triggerAction(StatEventType.ACTION,aveAction.getStatTag());

    }

    @Override
    public void onPageSelected(LESubLayout senderView, int articleId)
    {
        // Reports the stat tag of the page now shown inside the sub-layout.
        _statsController.isAtSubPage(senderView.getCurrentLayoutContainer().getPageModel().getStatTag());
    }

}
