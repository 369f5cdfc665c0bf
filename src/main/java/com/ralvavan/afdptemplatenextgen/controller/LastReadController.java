/*
 * Builds a "last read" list from issue ids and opens an issue for reading. getIssuesByIds chains
 * two asynchronous lookups, first the issues and then their titles by bundle id. It then attaches
 * the titles, reorders the issues to match the requested ids in a background task, and hands the
 * listener DTOs stamped with last-access dates from shared preferences. read fetches one issue,
 * picks its best content source and starts reading at most once per call, using the _launched flag
 * that it shares with the callback.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemDto;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LastReadController implements LastReadControllerInterface {

	private Context _context;
	/**
	 * Guards read so that a callback firing more than once for one call opens the issue only once.
	 */
	private boolean _launched;
	private ModuleSharedPrefManager _moduleSharedPrefManager;
	private IssueManagerInterface _issueManager;
	private TitleManagerInterface _titleManager;

	public LastReadController(Context context) {
		_context = context;
		// Preferences are keyed by the account's crypted mail when it is non-empty, so last-access
		// dates are kept per account. Otherwise the default preferences are used.
		String sharedPrefKey = KioskKitController.getInstance(_context).getUserData().getAccount().getCryptedMail();
		if (!TextUtils.isEmpty(sharedPrefKey)) {
			_moduleSharedPrefManager = new ModuleSharedPrefManager(_context, sharedPrefKey);
		} else {
			_moduleSharedPrefManager = new ModuleSharedPrefManager(_context);
		}
		_issueManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
		_titleManager = NextGenApplication.getInstance().getKioskKitManagerFactory().getTitleManager();
	}

	@Override
	public void getIssuesByIds(final List<String> ids, final LastReadListener listener) {

        _issueManager.retrieveIssueKioskList(ids,
                259,
                new Callback<List<IssueKiosk>>() {
                    @Override
                    public void callback(@Nullable final List<IssueKiosk> issueKiosks, int outputFlags, @NonNull final ConnectionError error) {
                        // On a null issue list the chain stops here and the listener is never
                        // called.
                        if (issueKiosks != null) {
                            List<String> titleBundleIdList = new ArrayList<String>();
                            for (IssueKiosk issueKiosk : issueKiosks) {
                                // Issues with an empty or null bundle id are left out of the title
                                // query.
                                if (!TextUtils.isEmpty(issueKiosk.getTitleBundleId())) {
                                    titleBundleIdList.add(issueKiosk.getTitleBundleId());
                                }
                            }

                            _titleManager.retrieveTitlesByBundleIDs(titleBundleIdList,
                                    259,
                                    false, -1, -1, new Callback<List<Title>>() {
                                        @Override
                                        public void callback(@Nullable final List<Title> titleList, int outputFlags, @NonNull final ConnectionError error) {
                                            // Runs even when the title lookup fails. In that case
                                            // the issues are still sorted and delivered, just
                                            // without titles. Matching runs off the main thread,
                                            // and onPostExecute delivers on the UI thread.
                                            new AsyncTask<Void, Void, List<IssueKiosk>>() {
                                                @Override
                                                protected List<IssueKiosk> doInBackground(Void... voids) {
                                                    if (titleList != null) {
                                                        // Each issue takes the first title whose id equals
                                                        // its bundle id, which costs issues × titles
                                                        // comparisons.
                                                        for (IssueKiosk issueKiosk : issueKiosks) {
                                                            for (Title title : titleList) {
                                                                // Only issues with a non-empty bundle id were
                                                                // queried, but this loop visits every issue, so a
                                                                // null bundle id never matches here.
                                                                if (issueKiosk.getTitleBundleId() != null && issueKiosk.getTitleBundleId().equals(title.getId())) {
                                                                    issueKiosk.setTitle(title);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // sortList removes matched issues from issueKiosks,
                                                    // so that list is modified in place.
                                                    return sortList(ids, issueKiosks);
                                                }

                                                @Override
                                                protected void onPostExecute(List<IssueKiosk> sortedList) {
                                                    // A null or empty result means the listener hears
                                                    // nothing. The error passed on is the title lookup's
                                                    // error, not the issue lookup's.
                                                    if (listener != null && sortedList != null && !sortedList.isEmpty()) {
                                                        listener.onLastReadListGot(transformIssueKioskToLastReadItemDto(sortedList), error);
                                                    }
                                                }
                                            }.execute();
                                        }
                                    });
                        }
                    }
                });
	}

	@Override
	public void read(final Activity activity, final String issueId, KioskDialogListener dialogListener) {
		// Reset on each call, so a new read can launch even if an earlier one already did.
		_launched = false;
		// The dialog listener is set before the lookup starts, so it is already in place when
		// reading begins.
		_issueManager.setReadDialogListener(dialogListener);

        _issueManager.retrieveIssueKiosk(issueId,
                259,
                new Callback<IssueKiosk>() {
                    @Override
                    public void callback(@Nullable IssueKiosk result, int outputFlags, @NonNull ConnectionError error) {
                        if (result != null) {
                            SourceKiosk sourceKiosk = IssueKioskUtils.getBestSource(activity, result, SourceInfo.SourceType.CONTENT);
                            // With no content source the issue is not opened and nothing is saved.
                            if (sourceKiosk != null) {
                                if (!_launched) {
                                    _launched = true;
                                    // The issue is saved as last read before reading starts, and
                                    // analytics are sent after.
                                    KioskUtils.saveLastReading(activity, result);
                                    _issueManager.read(activity, result, sourceKiosk.getId(), null);
                                    KioskUtils.sendAnalyticsEvents(result, "/Read");
                                }
                            }
                        }
                    }
                });
	}

	/**
	 * Returns issues in the order of the id list. For each id it takes the first matching issue
	 * and removes it from listToSort. Ids without an issue are skipped, and issues whose id is not
	 * requested are left out. Example: ids [c, a] with issues [a, b, c] gives [c, a] and leaves
	 * listToSort as [b].
	 */
	private List<IssueKiosk> sortList(@NonNull List<String> sortedList, @NonNull List<IssueKiosk> listToSort) {

		List<IssueKiosk> result = new ArrayList<>(sortedList.size());

		for (String id : sortedList) {
			Iterator<IssueKiosk> iterator = listToSort.iterator();
			while (iterator.hasNext()) {
				IssueKiosk issue = iterator.next();
				if (id.equals(issue.getId())) {
					result.add(issue);
					// Removing the match keeps one issue from being used for two ids and shortens
					// the later scans.
					iterator.remove();
					break;
				}
			}
		}

		return result;
	}

	private LastReadItemDto transformIssueKioskToLastReadItemDto(IssueKiosk issueKiosk) {
		LastReadItemDto lastReadItemDto = new LastReadItemDto(issueKiosk);
		// The last-access date comes from the per-account preferences, looked up by issue id.
		lastReadItemDto.setLastAccess(_moduleSharedPrefManager.getDateByIssueId(issueKiosk.getId()));
		return lastReadItemDto;
	}

	/**
	 * Returns null for null input and an empty list for empty input, keeping the input order.
	 */
	private List<LastReadItemDto> transformIssueKioskToLastReadItemDto(List<IssueKiosk> issueKiosks) {
		List<LastReadItemDto> lastReadItemDtos = null;

		if (issueKiosks != null) {
			lastReadItemDtos = new ArrayList<>();

			for (IssueKiosk issueKiosk : issueKiosks) {
				lastReadItemDtos.add(transformIssueKioskToLastReadItemDto(issueKiosk));
			}
		}

		return lastReadItemDtos;
	}
}
