package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.request.PurchasedIssueFilter;
import com.ralvavan.dp.connection.model.request.PurchasedIssueOrder;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.model.comparator.TitleComparator;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.Internet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gets the issues list thanks to the @see IssueManager Filters by channel the
 * issues that the user owns.
 *
 */
public class LibraryControllerImpl implements LibraryControllerInterface {

	protected static final boolean DEBUG = true;
	protected Context _context;
	/**
	 * Offset of the next page to ask for; it moves forward only after a successful load that
	 * reports more to load.
	 */
	protected int _offset;
	boolean _pauseLoading = false;
	protected IssueManagerInterface _issueManager;
    protected TitleManagerInterface _titleManager;
	protected float _ratio;
	/**
	 * Starts true so the first call is not taken as an offline-to-online switch.
	 */
	protected boolean _wasConnected = true;

	/**
	 * Loaded pages kept in load order, one per offset/limit pair; the concatenation of their
	 * issues is what the listener gets.
	 */
	protected List<PaginatedItem> _paginatedItemList;

    private PurchasedIssueFilter _purchasedIssueFilter;
    private PurchasedIssueOrder _purchasedIssueOrder;

	public LibraryControllerImpl(Context context) {
		_context = context;

		_issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getTitleManager();

        _purchasedIssueFilter = new PurchasedIssueFilter();
        _purchasedIssueOrder = new PurchasedIssueOrder(PurchasedIssueOrder.PurchasedColumnOrderEnum.publicationDate, false);

		_paginatedItemList = new CopyOnWriteArrayList<>();
	}

	@Override
	public void getTitle(String titleId, final LibraryTitleListener listener) {
        _titleManager.retrieveTitleByBundleID(titleId, 259, new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int outputFlagsTitle, @NonNull ConnectionError error) {

                if (listener != null) {
                    HashMap<String, Object> metadata = new HashMap<String, Object>();
                    if (title != null) {
                        metadata = title.getMetaDatas();
                    }
                    // The ratio is recomputed even when the title is null, from an empty metadata
                    // map.
                    _ratio = StoreKitViewUtil.getRatioDimensions(metadata);
                    logDebug(">>> onTitleGot :" + (title != null ? title.getName() : "null"));

                    listener.onTitleGot(title, error);
                }
            }
        });
	}

	/**
	 * Get issues by paginated
	 *
	 * @param titleId the title id
	 * @param listener the listener
	 */
	@Override
	public void getNextPage(final String titleId, final int paginationLimit, final PaginatedListener listener) {
		boolean isConnected = Internet.checkInternetConnection(_context);

		// Online requests use the webservice flag combination; offline requests use only the cache
		// flag.
		int inputFlags = isConnected ?
				8451 :
				// FLAG_RETRIEVE_OPTION_ASYNC_WEBSERVICE no need to be here, because if there is no internet, it cannot load from ws.
				// So the final single callback is always from cache
				1;

		// Coming back online reloads every known page so pages shown from the cache get synced.
		if (!_wasConnected && isConnected) {
			// we detect a switch from offline to online,
			// in this case we need to call webservice
			// to sync library
			getAllPreviousPages(titleId, paginationLimit, listener);
		} else {
			loadList(titleId, inputFlags, paginationLimit, listener);
		}

		// Updated after the request starts, so the next call compares against this call's
		// connection state.
		_wasConnected = isConnected;
	}


	/**
	 * Get all issues in one shot.
	 * In case of server data have changed and code offset is desynchronized, some concatenated pages will be incomplete.
	 * <p/>
	 * Using this function will refresh all issues for a title.
	 * <p/>
	 * Note that in case of changed server data on column 'what's new' order with ascending or descending option (switching one issue from first to last, for example),
	 * data cannot be refreshed, because only addition/refresh by pagination occurs here instead of full refresh for other pages except first.
	 * In this cas all offset and limit have to be rebuilt.
	 * <p/>
	 * ex :
	 * 1st time webservice get (0,20) then (20,10) (20,20) and (20,30)
	 * issues page1 is (0,20) and page2 (20,30)
	 * server data change column 'what's new' order (desc), publication issue 'a' goes to the first place of column 'what's new'
	 * 2nd time full list is requested with (0,20) then (20,10) (20,20) and (20,30)
	 * issue 'a' is not refreshed because library contains page (20,30) but not (0,20), where the offset to restart pagination.
	 * <p/>
	 * Pages is notified along asynchronously.
	 * If a page fails to refresh, it will be replaced by old page if not empty.
	 *
	 * @param titleId   the title id
	 * @param listener the listener
	 */
	@Override
	public void getAllPreviousPages(final String titleId, final int paginationLimit, final PaginatedListener listener) {

		logDebug("----------- Start requesting all previous pages -----------");

		if (listener != null) {
			//on start reload, reset the more to load
			listener.onMoreToLoadChanged(false);
		}
		// Reloading restarts from offset 0 and replays the stored page limits in order, so offsets
		// rebuild as 0, then the first limit, and so on.
		_offset = 0;

		final int inputFlags = Internet.checkInternetConnection(_context) ?
				8451 :
				1;

		if (!_paginatedItemList.isEmpty()) {
			// Limits are copied first because loadList appends to _paginatedItemList while the
			// pages reload.
			List<Integer> limitList = new ArrayList<Integer>();
			for (PaginatedItem item : _paginatedItemList) {
				limitList.add(item.limit);
			}

			final Iterator<Integer> iterator = limitList.iterator();

			//in case of FLAG_RETRIEVE_OPTION_MORE is true in all calls, add delayed (postDelayed()) in run()
			final Runnable task = new Runnable() {

				@Override
				public void run() {
					if (iterator.hasNext()) {
						loadList(titleId, inputFlags, iterator.next(), new PaginatedListener() {

							boolean more = false;

							@Override
							public void onIssueListGot(List<StoreKitItem> itemList,
													   int flags, ConnectionError error) {
								if ((flags & 1) > 0 && (flags & 0x10000) > 0) {
									// Cache answer; the webservice answer for this page follows.
									more = false;
									return;
								}
								if (listener != null) {
									// Each page is loaded only after the previous one reports more
									// to load; the caller is notified once, after the final page
									// or the first page with no more.
									if (more && iterator.hasNext()) {
										run();
									} else {
										logDebug(" ====> End requesting, notify listener: more=" + more + "  list=" + itemList.size());
										listener.onIssueListGot(itemList, flags, error);
										if (ConnectionError.isSuccess(error)) {
											listener.onMoreToLoadChanged(more);
										}
									}
								}
							}

							@Override
							public void onMoreToLoadChanged(boolean moreToLoad) {
								// Recorded before onIssueListGot, since loadList reports
								// more-to-load first on success.
								more = moreToLoad;
							}
						});
					}
				}
			};
			task.run();
		} else {
			// With no stored pages, only the first page is fetched.
			logDebug("List is empty (?) start from beginning");
			loadList(titleId, inputFlags, paginationLimit, listener);
		}
	}

	/**
	 * Load the list of issues for a particular title.
	 *
	 * @param titleId the title id
	 * @param inputFlags input flags
	 * @param inputLimit input limit
	 * @param listener the listener
	 */
	private void loadList(final String titleId, final int inputFlags, final int inputLimit,
						  final PaginatedListener listener) {

        // The title id is added to a shared filter on every call, so ids from earlier calls may
        // stay in it.
        _purchasedIssueFilter.addTitleId(titleId);

		// Captured now because _offset can change before this callback runs.
		final int inputOffset = _offset;

        _issueManager.retrieveIssueKioskListPurchased(inputFlags, inputLimit, inputOffset, null, _purchasedIssueFilter, _purchasedIssueOrder, new Callback<List<IssueKiosk>>() {
            @Override
            public void callback(@Nullable List<IssueKiosk> issueKioskList, int flags, @NonNull ConnectionError error) {
                boolean hasItems = issueKioskList != null && !issueKioskList.isEmpty();
                // flag 2: result from webservice, flag 1: result from cache, flag 0x20000: more to load
                boolean wsNoError = ((flags & 2) > 0 && ConnectionError.isSuccess(error));
                boolean isWsError = ((flags & 2) > 0 && !ConnectionError.isSuccess(error));

                String from = (flags & 1) > 0 ? "Cache" : "Webservice";
                StringBuilder strBuilder = new StringBuilder((!ConnectionError.isSuccess(error) ? "Error " : "") + "From " + from);

                // CACHE : empty -> stop loading
                if ((flags & 1) > 0) {
                    if (hasItems) {
                        _pauseLoading = false;
                        flags |= 0x20000;
                        strBuilder.append(" not empty ");
                    } else {
                        _pauseLoading = true;
                        flags &= ~0x20000;
                        strBuilder.append(" is empty ");
                    }
                }
                // WS : continue if success
                if ((flags & 2) > 0 && ConnectionError.isSuccess(error)) {
                    _pauseLoading = false;
                }

                strBuilder.append(" moreToLoad=" + ((flags & 0x20000) > 0));

                PaginatedItem paginatedItem = new PaginatedItem(inputLimit, inputOffset, issueKioskList);
                // A page seen before is swapped out only on a webservice success, so a failed
                // refresh keeps the old issues.
                boolean contained = refreshPaginatedList(paginatedItem, wsNoError);

                if (contained)
                    strBuilder.append(wsNoError ? " item refreshed ! " : " item no change ");
                if (!contained) {
                    strBuilder.append(" item added");
                    _paginatedItemList.add(paginatedItem);
                }

                List<StoreKitItem> list = new ArrayList<StoreKitItem>();
                StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(_context);

                if (_ratio > 0)
                    builder.setRatio(_ratio);

                // The full list is rebuilt from every stored page each time, so the listener
                // always gets all pages so far, not just this one.
                for (PaginatedItem pi : _paginatedItemList) {
                    for (IssueKiosk issueKiosk : pi.issueList) {
                        IssueCellViewDTO dto = builder.buildIssueDTO(issueKiosk);
                        list.add(new NextGenItem(dto.getId(), dto,
                                52));
                    }
                }

                boolean moreToLoad = ((flags & 0x20000) > 0);

                if (moreToLoad && !_pauseLoading) {
                    int value = inputOffset + inputLimit;
                    // The offset moves forward by at most one page per request offset. For
                    // example, with offset 20 and limit 10 it goes from 20 to 30, and a second
                    // callback for the same request leaves it at 30.
                    if (ConnectionError.isSuccess(error) && _offset < value) {
                        _offset += inputLimit;
                    }
                }

                strBuilder.append(" offset=" + inputOffset);
                strBuilder.append(" limit=" + inputLimit);
                logDebug(strBuilder.toString());

                // A short page while more is expected triggers another request. By then the offset
                // has usually moved forward, so this fetches the next page.
                if (moreToLoad && !_pauseLoading && issueKioskList != null && issueKioskList.size() < inputLimit) {
                    // WS return less issue. I reask loading
                    strBuilder.append("\\n").append(" !! LESS ITEM Received. REQUEST AGAIN");
                    loadList(titleId, inputFlags, inputLimit, listener);
                } else if (listener != null) {
                    if (ConnectionError.isSuccess(error)) {
                        // The more-to-load state is only reported on success, so an error keeps
                        // the listener's previous state.
                        listener.onMoreToLoadChanged(moreToLoad);
                    }
                    listener.onIssueListGot(list, flags, error);
                }
            }
        });
	}


	/**
	 * Refresh paginated list if the constructor's paginated item has id fields
	 * corresponding.
	 *
	 * @return true if a page with the same id is already in the list
	 */
	private boolean refreshPaginatedList(PaginatedItem wsItem, boolean refresh) {
		if (_paginatedItemList != null) {
			for (PaginatedItem item : _paginatedItemList) {
				if (wsItem.pageId.equals(item.pageId)) {
					if (refresh) {
						item.issueList = wsItem.issueList;
					}
					return true;
				}
			}
		}
		return false;
	}

	private void logDebug(String string) {
		if (DEBUG) {
			Log.d("LibraryController", string);
		}
	}

	@Override
	public void getAllTitles(final TitleControllerListener listener) {
        _titleManager.retrieveTitlesWithPurchases(259, -1, -1, new Callback<List<Title>>() {
            @Override
            public void callback(@Nullable List<Title> result, int outputFlags, @NonNull ConnectionError error) {
                if (listener != null) {
                    if (result != null && !result.isEmpty()) {
                        // Titles are sorted by name before delivery; a null or empty result is
                        // passed on unsorted.
                        Collections.sort(result, ComparatorUtil.getComparator(new ComparatorCriteria(TitleComparator.NAME_SORT)));
                    }
                    listener.onAllTitlesGot(result, outputFlags, error);
                }
            }
        });
	}


	/**
	 * Sub class for structure temp data issues archived by Offset Limit and
	 * page ID.
	 */
	private class PaginatedItem {
		String pageId;
		int limit;
		int offset;
		CopyOnWriteArrayList<IssueKiosk> issueList;

		public PaginatedItem(int limit, int offset, List<IssueKiosk> issueList) {
			// The page id is built from offset and limit, for example "page_20_10", so the same
			// request maps to the same stored page.
			pageId = "page_" + String.valueOf(offset) + "_"
					+ String.valueOf(limit);
			this.limit = limit;
			this.offset = offset;
			if (issueList != null) {
				// A null result is stored as an empty page, so the rebuild loop never has to check
				// for null.
				this.issueList = new CopyOnWriteArrayList<IssueKiosk>(issueList);
			} else {
				this.issueList = new CopyOnWriteArrayList<IssueKiosk>();
			}
		}
	}
}
