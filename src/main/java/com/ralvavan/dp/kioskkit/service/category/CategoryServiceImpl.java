/*
 * Serves category lookups by single id, id list, root page, subcategories of a parent, search term
 * and navigation menu. Each call builds a Scheduler Job and hands it to the scheduler for that
 * lookup, keyed by a task id made from the method name and its arguments. Each job supplies runDB,
 * which reads through the KioskKitController's local queries, and runWS, which sends a controller
 * request and answers from a listener; both pass a result, the flags they were given and a
 * ConnectionError to the job's cacheAndNotify, and notifyCB forwards that triple to the caller's
 * Callback. In the id-list, root and subcategory lookups, a listener callback that brings a
 * different kind of payload becomes a null result with a BadParameter error. The navigation-menu
 * lookup keeps the ids from its last successful web-service answer in private SharedPreferences,
 * where its database path reads them back.
 */
package com.ralvavan.dp.kioskkit.service.category;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoriesSearchListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitCategoryListener;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.CategoryComparator;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.dp.kioskkit.service.category.interfaces.CategoryServiceInterface;
import com.ralvavan.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Holds no results itself: the per-lookup state lives in the six Scheduler fields, and the Context
 * is kept for the navigation menu's SharedPreferences access.
 */
public class CategoryServiceImpl implements CategoryServiceInterface {

	private static final String TAG = "CategoryServiceImpl";

	private Context _context;
	private KioskKitController _kkController;


	/**
	 * Key under which the navigation menu's category ids are stored as a string set; both
	 * navigation-menu paths use it, so changing it orphans ids stored under the old key.
	 */
	public static final String NAV_MENU_CATEGORY_SET_KEY = "NAV_MENU_CATEGORY_SET_KEY";
	/**
	 * Name of the SharedPreferences file that both navigation-menu paths open in MODE_PRIVATE; if
	 * they opened different files, runDB would read only the empty default set.
	 */
	protected static final String CAT_SERVICE_SHARED_PREF = "CAT_SERVICE_SHARED_PREF";

	/**
	 * There is one scheduler per lookup kind, so task ids from different methods are handed to
	 * separate instances; each Job below is created as an inner instance of its own scheduler and
	 * scheduled on that same one.
	 */
	Scheduler<Callback<Category>, Category> _retrieveCategoryByIdScheduler = new Scheduler<Callback<Category>, Category>();
	Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoriesForNavigationMenuScheduler = new Scheduler<Callback<List<Category>>, List<Category>>();
	Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoriesBySearchTerm = new Scheduler<Callback<List<Category>>, List<Category>>();
	Scheduler<Callback<List<Category>>, List<Category>> _retrieveSubcategoriesInCategoryScheduler = new Scheduler<Callback<List<Category>>, List<Category>>();
	Scheduler<Callback<List<Category>>, List<Category>> _retrieveAllRootCategoriesScheduler = new Scheduler<Callback<List<Category>>, List<Category>>();
	Scheduler<Callback<List<Category>>, List<Category>> _retrieveCategoryByIDsScheduler = new Scheduler<Callback<List<Category>>, List<Category>>();

	/**
	 * Obtains the controller once through KioskKitController.getInstance, and every job created
	 * later uses this same reference for both database and web-service work.
	 */
	public CategoryServiceImpl(Context context) {
		_context = context;
		_kkController = KioskKitController.getInstance(_context);
	}

	@Override
	public void retrieveCategory(@NonNull final String categoryId, final int inputFlags, @NonNull final Callback<Category> callback) {
		// Built from the method name and categoryId, then passed to both the Job constructor and
		// schedule, so the job and the scheduler see the same key.
		final String taskId = getTaskId("retrieveCategory", categoryId);

		// Job is an inner class of Scheduler, so the qualified new binds it to this scheduler
		// instance; requireNonNull throws NullPointerException at once if the field holds null.
		final Scheduler<Callback<Category>, Category>.Job retrieveCategoryByIDs = Objects.requireNonNull(_retrieveCategoryByIdScheduler).new Job(taskId, inputFlags) {
			@Override
			public void runDB(int flagsToNotify) {
				// A category that is not found still reaches cacheAndNotify paired with NO_ERROR,
				// so callers must check the result itself and not only the error.
				Category result = _kkController.getCategoryWithIdFromDatabase(categoryId);
				cacheAndNotify(result, flagsToNotify, ConnectionError.NO_ERROR);
			}

			@Override
			public void runWS(final int flagsToNotify) {
				_kkController.requestCategoryByID(categoryId, new KioskKitCategoryListener() {

					// Left empty, so only onRequestCategoryByIdGot reaches cacheAndNotify for a
					// web-service request.
					@Override
					public void onRequestCategoryByIdPersisted(Category category, ConnectionError error) {
					}

					@Override
					public void onRequestCategoryByIdGot(Category category, ConnectionError error) {
						// Category and error are forwarded as received, so a failed request
						// reaches the caller with the listener's own error.
						cacheAndNotify(category, flagsToNotify, error);
					}
				});
			}

			// Forwards result, flags and error unchanged; every job in this class does the same,
			// so any sorting or error rewriting has to happen before cacheAndNotify.
			@Override
			public void notifyCB(Callback<Category> callback, Category result, int outputFlags, @NonNull ConnectionError error) {
				callback.callback(result, outputFlags, error);
			}
		};

		// The same taskId, flags and callback go to schedule along with the job; building the job
		// above runs neither runDB nor runWS.
		_retrieveCategoryByIdScheduler.schedule(taskId, inputFlags, retrieveCategoryByIDs, callback);
	}

	@Override
	public void retrieveCategories(@NonNull final List<String> categoryIds, final int inputFlags,
								   @NonNull final Callback<List<Category>> callback) {
		// The whole id list is joined into the key after the method name, so the same list in a
		// different order is passed to the scheduler as a different argument.
		final String taskId = getTaskId("retrieveCategories", categoryIds);

		final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveCategoryByIDs = Objects.requireNonNull(_retrieveCategoryByIDsScheduler).new Job(taskId, inputFlags) {
			@Override
			public void runDB(int flagsToNotify) {
				// Unlike the web-service path, these database results are not sorted here, so
				// their order is whatever getCategoriesWithIds returns.
				List<Category> results = _kkController.getCategoriesWithIds(categoryIds);
				cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
			}

			@Override
			public void runWS(final int flagsToNotify) {
				_kkController.requestCategoriesByIDs(categoryIds, new KioskKitCategoriesListener() {

					// Left empty, so for a plain category request only onRequestCategoriesGot
					// notifies the caller with data.
					@Override
					public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
					}

					@Override
					public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
						// The null check keeps Collections.sort from throwing
						// NullPointerException; a null list is still forwarded with the received
						// error.
						if (categories != null) {
							// Sorts the received list in place with the name comparator from
							// ComparatorUtil, criteria flag true; the caller receives this same
							// list object.
							Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
						}
						cacheAndNotify(categories, flagsToNotify, error);
					}

					// Each callback from here on carries something other than a plain category
					// list, so it discards its arguments and reports a null result with a new
					// BadParameter error naming the mismatch.
					@Override
					public void onRequestSubcategoriesPersisted(String parentCatID, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestSubcategoriesGot(String parentCatID, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestIssuesAndCategoriesPersisted(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues and subcategories persisted");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestIssuesAndCategoriesGot(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues and subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestTitlesAndCategoriesPersisted(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got titles and subcategories persisted");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestTitlesAndCategoriesGot(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got titles and subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onError(ConnectionError error) {
						// The incoming error is not forwarded: the caller sees BadParameter with
						// this message instead of the listener's own error type.
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but just got an error");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onNoItems(ConnectionError error) {
						// An empty answer reaches the caller as a null list with BadParameter, not
						// as an empty list.
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but just got no items error");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got metadata values");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveCategories : Expected categories but got issues metadata");
						cacheAndNotify(null, flagsToNotify, e);
					}
				});

			}

			@Override
			public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
				callback.callback(result, outputFlags, error);
			}
		};

		_retrieveCategoryByIDsScheduler.schedule(taskId, inputFlags, retrieveCategoryByIDs, callback);
	}

	@Override
	public void retrieveAllRootCategories(final int inputFlags, final int limit, final int offset,
										  @NonNull final Callback<List<Category>> callback) {
		// Limit and offset are joined into the key, so pages with different offsets, such as limit
		// 20 with offset 0 and with offset 20, get separate task ids.
		final String taskId = getTaskId("retrieveAllRootCategories", limit, offset);

		final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveAllRootCategories = Objects.requireNonNull(_retrieveAllRootCategoriesScheduler).new Job(taskId, inputFlags) {
			@Override
			public void runDB(int flagsToNotify) {
				// Only limit is passed to the database query; offset reaches only the web-service
				// request and the task id.
				List<Category> results = _kkController.getAllRootCategories(limit);
				// Database results are sorted here as well as in the web-service path, so both
				// paths apply the same name comparator before notifying.
				if (results != null) {
					Collections.sort(results, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
				}
				cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
			}

			@Override
			public void runWS(final int flagsToNotify) {
				// The controller takes offset before limit, the reverse of this method's parameter
				// order.
				_kkController.requestAllCategories(offset, limit, new KioskKitCategoriesListener() {

					@Override
					public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
					}

					@Override
					public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
						if (categories != null) {
							Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
						}
						cacheAndNotify(categories, flagsToNotify, error);
					}

					@Override
					public void onError(ConnectionError error) {
						// Unlike retrieveCategories, this lookup forwards the listener's error
						// unchanged.
						cacheAndNotify(null, flagsToNotify, error);
					}

					@Override
					public void onNoItems(ConnectionError error) {
						// If the no-items answer carries a success code, it is replaced with
						// BadParameter so the caller still sees a failure alongside the null list;
						// a failure code is passed on as it came.
						if (ConnectionError.isSuccess(error)) {
							final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got no items");
							cacheAndNotify(null, flagsToNotify, e);
						} else {
							cacheAndNotify(null, flagsToNotify, error);
						}
					}

					@Override
					public void onRequestSubcategoriesPersisted(String parentCatID, List<Category> categories, ConnectionError error) {
						// The callbacks from here on bring subcategories, issues, titles or
						// metadata rather than root categories, so each reports a null result with
						// a BadParameter error describing the mismatch.
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestSubcategoriesGot(String parentCatID, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestIssuesAndCategoriesPersisted(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got issues and subcategories persisted");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestIssuesAndCategoriesGot(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got issues and subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestTitlesAndCategoriesPersisted(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got titles and subcategories persisted");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestTitlesAndCategoriesGot(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but got titles and subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but metadatasValues");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveAllRootCategories : Expected categories but issuesInfo");
						cacheAndNotify(null, flagsToNotify, e);
					}
				});
			}

			@Override
			public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
				callback.callback(result, outputFlags, error);
			}
		};

		_retrieveAllRootCategoriesScheduler.schedule(taskId, inputFlags, retrieveAllRootCategories, callback);
	}

	@Override
	public void retrieveSubcategoriesInCategory(@NonNull final String categoryID, final int inputFlags, final int limit, final int offset,
												@NonNull final Callback<List<Category>> callback) {
		// Delegates with issueFields null, so this overload and the longer one called with null
		// build the same task id on the same scheduler.
		this.retrieveSubcategoriesInCategory(categoryID, inputFlags, limit, offset, null, callback);
	}

	public void retrieveSubcategoriesInCategory(@NonNull final String categoryID, final int inputFlags, final int limit, final int offset,
												final Map<String, Object> issueFields,
												@NonNull final Callback<List<Category>> callback) {
		// issueFields is joined into the key with the parent id, limit and offset, so one page
		// requested with different field maps gets separate task ids.
		final String taskId = getTaskId("retrieveSubcategoriesInCategory", categoryID, limit, offset, issueFields);

		final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveSubcategoriesInCategory = Objects.requireNonNull(_retrieveSubcategoriesInCategoryScheduler).new Job(taskId, inputFlags) {
			@Override
			public void runDB(int flagsToNotify) {
				// The database path uses only categoryID and limit; offset and issueFields are
				// ignored, and the list is not sorted before notifying.
				cacheAndNotify(_kkController.getSubcategoriesForCategoryFromDatabase(categoryID, limit), flagsToNotify, ConnectionError.NO_ERROR);
			}

			@Override
			public void runWS(final int flagsToNotify) {
				// Requests subcategory items of categoryID, passing issueFields, then offset
				// before limit; the answer is expected through onRequestSubcategoriesGot, not
				// onRequestCategoriesGot.
				_kkController.requestItemsForCategory(categoryID, issueFields, offset, limit, true, ConnectionGlobals.CategoryItemsType.SUBCATEGORY, new KioskKitCategoriesListener() {

					// Left empty, so only onRequestSubcategoriesGot delivers data for this
					// request.
					@Override
					public void onRequestSubcategoriesPersisted(String parentCatID, List<Category> categories, ConnectionError error) {
					}

					@Override
					public void onRequestSubcategoriesGot(String parentCatID, List<Category> categories, ConnectionError error) {
						// Guarded against null before sorting in place with the same name
						// comparator used by the other list lookups.
						if (categories != null) {
							Collections.sort(categories, ComparatorUtil.getComparator(new ComparatorCriteria(CategoryComparator.NAME_SORT, true)));
						}
						cacheAndNotify(categories, flagsToNotify, error);
					}

					@Override
					public void onError(ConnectionError error) {
						cacheAndNotify(null, flagsToNotify, error);
					}

					@Override
					public void onNoItems(ConnectionError error) {
						// Same rule as the root lookup: a success-coded no-items answer becomes
						// BadParameter, and a failure code is forwarded unchanged.
						if (ConnectionError.isSuccess(error)) {
							final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got no items");
							cacheAndNotify(null, flagsToNotify, e);
						} else {
							cacheAndNotify(null, flagsToNotify, error);
						}
					}


					// For this lookup a plain category list counts as the wrong payload, so both
					// category callbacks report a null result with BadParameter.
					@Override
					public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected categories but got categories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected categories but got subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestIssuesAndCategoriesPersisted(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories persisted");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestIssuesAndCategoriesGot(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got issues and subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestTitlesAndCategoriesPersisted(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories persisted");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onRequestTitlesAndCategoriesGot(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but got titles and subcategories");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but metadatasValues");
						cacheAndNotify(null, flagsToNotify, e);
					}

					@Override
					public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {
						final ConnectionError e = new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "retrieveSubcategoriesInCategory : Expected subcategories but issuesInfo");
						cacheAndNotify(null, flagsToNotify, e);
					}
				});

			}

			@Override
			public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
				callback.callback(result, outputFlags, error);
			}
		};
		_retrieveSubcategoriesInCategoryScheduler.schedule(taskId, inputFlags, retrieveSubcategoriesInCategory, callback);
	}

	@Override
	public void retrieveCategoriesBySearchTerm(@NonNull final String searchTerm, final int inputFlags, @NonNull final Callback<List<Category>> callback) {
		// The key depends only on the search term, so repeated searches for the same term share
		// one task id.
		final String taskId = getTaskId("retrieveCategoriesBySearchTerm", searchTerm);

		final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveCategoriesBySearchTerm = Objects.requireNonNull(_retrieveCategoriesBySearchTerm).new Job(taskId, inputFlags) {
			@Override
			public void runDB(int flagsToNotify) {
				// The local search result is forwarded as returned, unsorted, and always paired
				// with NO_ERROR.
				List<Category> results = _kkController.performLocalCategorySearchWithTerm(searchTerm);
				cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
			}

			@Override
			public void runWS(final int flagsToNotify) {
				// Passes null as the second argument, and the callback ignores its searchTerms
				// parameter; the web-service result is forwarded unsorted with the received error.
				_kkController.requestCategoriesWithSearchTerm(searchTerm, null, new KioskKitCategoriesSearchListener() {
					@Override
					public void onCategoriesWithSearchTermRetrieved(List<Category> categories, String searchTerms, ConnectionError error) {
						cacheAndNotify(categories, flagsToNotify, error);
					}
				});
			}

			@Override
			public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
				callback.callback(result, outputFlags, error);
			}
		};

		_retrieveCategoriesBySearchTerm.schedule(taskId, inputFlags, retrieveCategoriesBySearchTerm, callback);
	}

	@Override
	public void retrieveNavigationMenuCategories(final int inputFlags, @NonNull final Callback<List<Category>> callback) {
		// No arguments are joined besides the name, so every navigation-menu call uses the same
		// task id.
		final String taskId = getTaskId("retrieveNavigationMenuCategories");

		final Scheduler<Callback<List<Category>>, List<Category>>.Job retrieveCategoriesForNavigationMenu = Objects.requireNonNull(_retrieveCategoriesForNavigationMenuScheduler).new Job(taskId, inputFlags) {
			@Override
			public void runDB(int flagsToNotify) {
				// When the key has never been written, the empty default set is returned, so
				// getCategoriesWithIds is called with no ids until a web-service answer has been
				// stored.
				Set<String> idSet = _context.getSharedPreferences(CAT_SERVICE_SHARED_PREF, Context.MODE_PRIVATE).getStringSet(NAV_MENU_CATEGORY_SET_KEY,
						new HashSet<String>());
				List<Category> results = _kkController.getCategoriesWithIds(idSet);
				cacheAndNotify(results, flagsToNotify, ConnectionError.NO_ERROR);
			}

			@Override
			public void runWS(final int flagsToNotify) {
				// onRequestCategoriesGot, onError and onNoItems notify here; every other listener
				// method leaves the job without a cacheAndNotify call.
				_kkController.requestCategoriesForNavigationMenu(new KioskKitCategoriesListener() {

					@Override
					public void onRequestCategoriesPersisted(List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onRequestCategoriesGot(List<Category> categories, ConnectionError error) {
						// A new set is built from the answer rather than changing the set that
						// runDB read from SharedPreferences.
						Set<String> idSet = new HashSet<String>();
						// Ids are stored only for a non-null list with a success code; on failure
						// the previously stored ids stay in place, and a successful empty list
						// stores an empty set.
						if (categories != null && ConnectionError.isSuccess(error)) {
							for (Category cat : categories) {
								// Collecting into a HashSet collapses duplicate ids and drops the
								// server's order, so runDB does not reproduce this order.
								idSet.add(cat.getId());
							}
							// commit() writes synchronously, so the new ids are stored before
							// cacheAndNotify runs on the next line and any later runDB reads them.
							_context.getSharedPreferences(CAT_SERVICE_SHARED_PREF, Context.MODE_PRIVATE).edit().putStringSet(NAV_MENU_CATEGORY_SET_KEY, idSet).commit();
						}
						// The list is forwarded unsorted with the received error, even when the
						// ids were not stored.
						cacheAndNotify(categories, flagsToNotify, error);
					}

					@Override
					public void onError(ConnectionError error) {
						cacheAndNotify(null, flagsToNotify, error);
					}

					@Override
					public void onNoItems(ConnectionError error) {
						// Unlike the root and subcategory lookups, a no-items answer is forwarded
						// with its own error and is not turned into BadParameter.
						cacheAndNotify(null, flagsToNotify, error);
					}

					@Override
					public void onRequestSubcategoriesPersisted(String parentCatID, List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onRequestSubcategoriesGot(String parentCatID, List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onRequestIssuesAndCategoriesPersisted(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onRequestIssuesAndCategoriesGot(String parentCatID, List<Issue> issues, List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onRequestTitlesAndCategoriesPersisted(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onRequestTitlesAndCategoriesGot(String parentCatID, List<Title> titles, List<Category> categories, ConnectionError error) {

					}

					@Override
					public void onMetadataValuesGot(HashMap<String, Object> metadatasValues, ConnectionError error) {

					}

					@Override
					public void onIssuesMetadataGot(HashMap<String, Object> issuesInfo, ConnectionError error) {

					}
				});
			}

			// Forwards result, flags and error unchanged, like the other jobs in this class.
			@Override
			public void notifyCB(Callback<List<Category>> callback, List<Category> result, int outputFlags, @NonNull ConnectionError error) {
				callback.callback(result, outputFlags, error);
			}
		};

		_retrieveCategoriesForNavigationMenuScheduler.schedule(taskId, inputFlags, retrieveCategoriesForNavigationMenu, callback);
	}

	/**
	 * Clears four of the six schedulers; the single-category and navigation-menu schedulers are
	 * left untouched by this call.
	 */
	@Override
	public void invalidateRequestCache() {
		_retrieveCategoriesBySearchTerm.clearRequestsCache();
		_retrieveSubcategoriesInCategoryScheduler.clearRequestsCache();
		_retrieveAllRootCategoriesScheduler.clearRequestsCache();
		_retrieveCategoryByIDsScheduler.clearRequestsCache();
	}

	/**
	 * Touches the same four schedulers as invalidateRequestCache, calling clearQueriesCache on
	 * each.
	 */
	@Override
	public void invalidateQueriesCache() {
		_retrieveCategoriesBySearchTerm.clearQueriesCache();
		_retrieveSubcategoriesInCategoryScheduler.clearQueriesCache();
		_retrieveAllRootCategoriesScheduler.clearQueriesCache();
		_retrieveCategoryByIDsScheduler.clearQueriesCache();
	}

	/**
	 * Joins the method name and arguments through StringUtils.join with a single space as
	 * separator; equal inputs give equal keys, which is what the schedulers receive as task ids.
	 */
	private String getTaskId(Object... objItems) {
		return StringUtils.join(objItems," ");
	}
}
