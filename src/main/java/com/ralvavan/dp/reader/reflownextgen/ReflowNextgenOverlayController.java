/*
 * Shows a floating overlay button listing the table of content articles for the pages on screen
 * and jumps to an article when one is picked. onCreateView must run first: it fetches the reader
 * services, registers for navigation events, finds one source reader and one target reader, and
 * inflates the view. Each onNewLocations asks the table of contents service for the target
 * reader's items at the new locations, wraps each item in a ReflowArticleDTO, removes duplicates
 * and passes the list to the view. A click on an article comes back through onArticleClicked,
 * which navigates to the article and closes the list.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.dp.reader.sdk.TableOfContentsService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReflowNextgenOverlayController implements OverlayView.OverlayController, NavigatorService.NavigationListener, ReflowArticleDTO.ReflowArticleListener
{
    //region Local Properties
    private ReflowNextgenOverlayView _view = null;
    //endregion

    //region Reader Services
    private NavigatorService _navigatorService;
    private TableOfContentsService _tableOfContentsService;
    private ReaderManagerService _readerManagerService;
    private UserInterfaceService _uiService;
    private ReaderManagerService.Reader _sourceReader;
    private ReaderManagerService.Reader _targetReader;
    //endregion

    //region OverlayController overriden methods
    @Override
    @NonNull
    public View onCreateView(AVEReaderContext readerContext, ViewGroup viewGroup)
    {
        // The numeric service slots are cast straight to their interfaces, so each slot must hold
        // the matching service type or the cast throws.
        _navigatorService = (NavigatorService) readerContext.getReaderService(0);
        _navigatorService.addNavigationListener(this); // remember to remove same listener in the onReaderFinish method
        _tableOfContentsService = (TableOfContentsService) readerContext.getReaderService(3);
        _readerManagerService = (ReaderManagerService) readerContext.getReaderService(1);
        _uiService = (UserInterfaceService) readerContext.getReaderService(9);
        // When several readers match, the map's iteration order decides which one is kept.
        Map<String, ReaderManagerService.Reader> sourceReaders = _readerManagerService.getReadersByTypes(new int[]{0});
        if (!sourceReaders.isEmpty())
        {
            // nextgen expected just one single source
            _sourceReader = sourceReaders.values().iterator().next();
        }
        Map<String, ReaderManagerService.Reader> targetReaders = _readerManagerService.getReadersByTypes(new int[]{2});
        if (!targetReaders.isEmpty())
        {
            _targetReader = targetReaders.values().iterator().next();
        }

        // Inflated with attachToRoot false, so the caller adds the returned view to viewGroup
        // itself.
        _view = (ReflowNextgenOverlayView) LayoutInflater.from(readerContext).inflate(R.layout.afdpreader_reflow_nextgen_overlay_layout,
                viewGroup, false);

        return _view;
    }

    @Override
    public void onReaderFinish()
    {
        _navigatorService.removeNavigationListener(this);
    }

    //endregion

    //region NavigatorService.NavigationListener
    @Override
    public void onNewLocations(@NonNull List<Location> locations, boolean userSwipe)
    {
        // Articles are only looked up when both readers were found in onCreateView; otherwise the
        // view keeps whatever list it last received.
        if (_sourceReader != null && _targetReader != null)
        {
            Map<Location, List<TableOfContentsService.TableOfContentItem>> readerTocItems = _tableOfContentsService
                    .getTargetTocItems(locations, _targetReader.getID());
            // A null or empty result returns without calling setArticles, so the previously shown
            // articles stay in place.
            if (readerTocItems != null && !readerTocItems.isEmpty())
            {
                // ensure no duplicate for displayed ToclItems
                Set<ReflowArticleDTO> reflowArticleDTOList = new HashSet<>();
                for (List<TableOfContentsService.TableOfContentItem> tableOfContentItems : readerTocItems.values())
                {
                    for (TableOfContentsService.TableOfContentItem tableOfContentItem : tableOfContentItems)
                    {
                        ReflowArticleDTO reflowArticleDTO = new ReflowArticleDTO();
                        reflowArticleDTO.setTableOfContentItem(tableOfContentItem);
                        // Every DTO gets the theme that is current at this moment, plus this
                        // controller as its click listener.
                        reflowArticleDTO.setTheme(_uiService.getTheme());
                        reflowArticleDTO.setListener(this);
                        reflowArticleDTOList.add(reflowArticleDTO);
                    }
                }
                _view.setArticles(new ArrayList<>(reflowArticleDTOList));
            }
        }

    }
    //endregion

    //region ReflowArticleListener
    @Override
    public void onArticleClicked(ReflowArticleDTO articleDTO, final Point clickPosition)
    {
        // The article's default location is converted into locations for the target reader, and
        // the first one returned becomes the navigation target.
        List<Location> locations = _readerManagerService.adaptLocationForReader(_targetReader.getID(), articleDTO.getTableOfContentItem()
                .getDefaultLocation());
        Location currentlocation = locations.get(0) ;
        _navigatorService.goTo(currentlocation,true,clickPosition);
        // The article list is dismissed after navigation has been requested.
        _view.resetView();
    }
    //endregion

    //region Theme
    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        // The theme is applied to the overlay view from onCreateView, so this depends on that view
        // existing.
        theme.apply(_view);
    }
    //endregion

    @Override
    public void onApplyReaderInsets(Rect rect) {
        // Insets are passed on unchanged; the view adds its own margin to them.
        _view.applyReaderInsets(rect);
    }
}
