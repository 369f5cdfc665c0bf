package com.ralvavan.dp.reader.util;

import android.text.TextUtils;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.TableOfContentsService;

import java.util.Arrays;
import java.util.List;

/**
 * Bookmark helpers that pick the visible page according to reading direction.
 */
public class BookmarkUtil
{
	/**
	 * generate a title in the following format : chapter title (if found) or "Page *current page number* of *total pages of
	 * document*"; ex: "Page 2 of 8"
	 *
	 * @return a {@link String} with the formatted title
	 */
	public static String generateTitleForCurrentBookmark(AVEReaderContext aveReaderContext, ReaderView engine)
	{
		// service 0 is the navigator service
		NavigatorService navigatorService = (NavigatorService) aveReaderContext
		.getReaderService(0);
		// Throws if the navigator reports no locations, since index 0 is read without a size
		// check.
		List<Location> locationList = navigatorService.getCurrentLocations();
		
		int index = 0; 
		
		if(engine.getAveDocument().isRightToLeftMode())
		{
			// In right-to-left mode the last visible location is the first page read, e.g. with 2
			// locations index 1 is used.
			index = locationList.size() - 1;
		}
		
		Location location = locationList.get(index);

		return generateTitleForBookmark(aveReaderContext, engine, location);
	}

	/**
	 * generate a title in the following format : chapter title (if found) or "Page *current page number* of *total pages of
	 * document*"; ex: "Page 2 of 8"
	 * @param currentLocation the location to generate the title from
	 */
	public static String generateTitleForBookmark(AVEReaderContext aveReaderContext, ReaderView engine, Location currentLocation)
	{
		// service 3 is the table of contents service
		TableOfContentsService tableOfContentsService = (TableOfContentsService) aveReaderContext.getReaderService(3);
		// Table of contents order decides the winner: the first TOC item whose id matches any of
		// the location's ids supplies the title.
		List<TableOfContentsService.TableOfContentItem> tableOfContentsItemList = tableOfContentsService.getTocItems();
		List<String> itemsIds = tableOfContentsService.getItemsFromLocation(currentLocation);

		String title = null;
		if (itemsIds != null)
		{
			for (int i = 0; i < tableOfContentsItemList.size() && TextUtils.isEmpty(title); i++)
			{
				for (int j = 0; j < itemsIds.size() && TextUtils.isEmpty(title); j++)
				{
					TableOfContentsService.TableOfContentItem tableOfContentItem = tableOfContentsItemList.get(i);
					if (tableOfContentItem.getId().equals(itemsIds.get(j)))
					{
						title = tableOfContentItem.getTitle();
					}
				}
			}
		}

		// The fallback casts the location to PagePositionLocation, so other location types throw
		// here when no chapter title is found.
		if (TextUtils.isEmpty(title))
		{
			title = String.format(aveReaderContext.getResources().getString(R.string.afdpreader_page_of), 
					SpreadHelper.getPageIndex(engine.getCurrentLayoutContainer().getPage(), 
							((Location.PagePositionLocation)currentLocation).getSubPage()),
							engine.getAveDocument().getNbrTotalPages());
		}

		return title;
	
	}
	
	/**
	 * 
	 * @param annotationsManager : annotationsManager from ReaderBar
	 * @param locationPositions : user click location positions
	 * @param aveReaderContext : AVEReaderContext
	 * @param engine : the engine use to get the document
	 */
	public static void toogleBookmarks(AnnotationsManager annotationsManager, List<ReaderLocation> locationPositions,
			AVEReaderContext aveReaderContext, ReaderView engine)
	{
		// With several positions, any bookmarks found on them are all deleted; a new one is added
		// only when none exist.
		if (locationPositions.size() > 1)
		{
			List<IAnnotation> bookmarks = annotationsManager.getBookmarks(
					Arrays.copyOf(locationPositions.toArray(), locationPositions.size(), ReaderLocation[].class));

			int sizeBookmarks = bookmarks.size();
			if (sizeBookmarks == 1)
			{
				annotationsManager.delete(bookmarks.get(0));
			}
			else if (sizeBookmarks > 1)
			{
				for (int index = 0; index < sizeBookmarks; index++)
				{
					annotationsManager.delete(bookmarks.get(index));
				}
			}
			else
			{
				// Same direction rule as generateTitleForCurrentBookmark, so the bookmark and its
				// title refer to the same page.
				int index = 0; 
				
				if(engine.getAveDocument().isRightToLeftMode())
				{
					index = locationPositions.size() - 1;
				}
				
				if (locationPositions.get(index) != null)
				{
					// The title comes from the navigator's current locations, not from the chosen
					// position.
					String titleBookmark = generateTitleForCurrentBookmark(aveReaderContext, engine);

					annotationsManager.toggleBookmark(locationPositions.get(index), titleBookmark, AnnotationsUtils.createMetadata(engine));
				}
			}
		}
		else
		{
			// A single position gives index 0 in both directions; an empty list throws here.
			int index = 0; 
			
			if(engine.getAveDocument().isRightToLeftMode())
			{
				index = locationPositions.size() - 1;
			}
				
			if (locationPositions.get(index) != null)
			{
				String titleBookmark = generateTitleForCurrentBookmark(aveReaderContext, engine);

				annotationsManager.toggleBookmark(locationPositions.get(index), titleBookmark, AnnotationsUtils.createMetadata(engine));
			}
		}

	}

}
