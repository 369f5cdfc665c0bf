/*
 * Helpers for kiosk issues and their sources: building and parsing the composite ids under which a
 * source's files are downloaded, choosing the source that best fits the current device, deriving
 * download state, and building cover image URLs. getBestSource reads device traits once into
 * static fields, ranks every source with a weighted score, and returns the winner only if its type
 * matches the request. bindIssue rebuilds each source's flags and progress from
 * ZaveDownloadManager, with a fallback to legacy file names when enabled. asyncBindIssue runs that
 * binding off the main thread and notifies each issue's observers as it finishes.
 */
package com.ralvavan.dp.kioskwidgets.model.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.log.IssueLogMapper;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.event.LogEvent;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * All members are static, so the device fields below are shared by every caller in the process.
 */
public class IssueKioskUtils {

    /**
     * Progress is kept as a percentage: 0 means nothing downloaded and 100 means the part or the
     * whole download is complete.
     */
    public static final int DOWNLOAD_START = 0;
    public static final int DOWNLOAD_COMPLETED = 100;


    /**
     * These hold device traits that getBestSource caches. A value of -1, or null for the size,
     * means not computed yet; once set, every later call reuses it.
     */
    public static float _deviceDiagonalInches = -1;
    public static float _deviceRatio = -1;
    public static Point _targetDeviceSize = null;

    /**
     * Smallest screen width in dp; it stays -1 until DeviceUtils reports it.
     */
    public static int _targetSmallestWidthWithDP = -1;

    /**
     * Width buckets in dp, in ascending order; getSmallestWidthCategory relies on this order to
     * stop at the first bucket above the value.
     */
    public static int _smallestWidthCategoryList[] = {320, 480, 600, 720};
    /**
     * Bucket of _targetSmallestWidthWithDP, computed only once that width is known.
     */
    public static int _targetSmallestWidthWithDPCategory = -1;


    @NonNull
    public static String getZaveId(final Issue issue, String targetSourceId) {
        // Issue id 42 and source id 7 give "_42_7"; the two parsers below split on the first two
        // underscores to recover these parts.
        return "_" + issue.getId() + "_" + targetSourceId;
    }

    /**
     * Returns the text between the first and second underscore, so "_42_7" yields "42". Null or
     * empty input, or input with no underscore, returns null.
     */
    public static String getIssueIdFromZaveId(String zaveId) {
        if (!TextUtils.isEmpty(zaveId)) {
            int firstCharPosition = zaveId.indexOf('_');
            if (firstCharPosition >= 0) {
                int secondCharPosition = zaveId.indexOf('_', firstCharPosition + 1);
                return zaveId.substring(firstCharPosition + 1, secondCharPosition);
            }
        }
        return null;
    }

    /**
     * Returns everything after the second underscore, so "_42_7" yields "7"; any later underscores
     * stay in the result.
     */
    public static String getSourceIdFromZaveId(String zaveId) {
        if (!TextUtils.isEmpty(zaveId)) {
            int firstCharPosition = zaveId.indexOf('_');
            if (firstCharPosition >= 0) {
                int secondCharPosition = zaveId.indexOf('_', firstCharPosition + 1);
                return zaveId.substring(secondCharPosition + 1, zaveId.length());
            }
        }
        return null;
    }

    @NonNull
    public static String getZavePath(@NonNull Context context, @NonNull IssueKiosk issue, @NonNull String sourceId, boolean checkLegacyFolder) {
        // The legacy layout names files by issue id alone and adds "-preview" for preview sources,
        // which keeps an issue's content and preview apart. The current layout uses the composite
        // id instead.
        final String legacyZaveId = issue.getId() + (issue.getSourceKiosk(sourceId).getType() == SourceInfo.SourceType.PREVIEW ? "-preview" : "");
        String legacyZavePath = KioskConstants.buildLegacyIssueFilePath(context, legacyZaveId);

        final String zaveId = getZaveId(issue, sourceId);

        String zavePath = KioskConstants.buildIssueFilePath(context, zaveId);

        // With checkLegacyFolder set, a finished download already under the legacy name takes
        // priority over the current path, so older files keep being read where they are.
        if (checkLegacyFolder) {
            boolean isLegacyZaveDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(legacyZaveId, "");

            zavePath = isLegacyZaveDownloaded ? legacyZavePath : zavePath;
        }

        return zavePath;
    }

    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType) {
        // Without a format preference, scoring favors sources whose format comes earlier in
        // SourceFormatType.
        return getBestSource(context, issueKiosk, sourceType, SourceInfo.SourceFormatType.UNKNOW);
    }

    @Nullable
    public static SourceKiosk getBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull SourceInfo.SourceType sourceType, @NonNull SourceInfo.SourceFormatType sourceFormat) {
        SourceKiosk sourceFound = null;


        Collection<SourceKiosk> sks = issueKiosk.getSourcesKiosk().values();

        // Zero or one source needs no scoring, but the type check at the end still applies, so a
        // lone source of another type yields null.
        if (sks.isEmpty()) {
            sourceFound = null;
        } else if (sks.size() == 1) {
            sourceFound = sks.iterator().next();
        } else {

            // extract device's properties
            SourceInfo.SourceScreenDensity targetDensity;
            // Unrecognized density strings fall back to XHDPI, and unrecognized size strings fall
            // back to XXLARGE.
            String densityString = ConnectionHelper.getDeviceDensity(context);
            if (densityString.contentEquals("ldpi")) {
                targetDensity = SourceInfo.SourceScreenDensity.LDPI;
            } else if (densityString.contentEquals("mdpi")) {
                targetDensity = SourceInfo.SourceScreenDensity.MDPI;
            } else if (densityString.contentEquals("hdpi")) {
                targetDensity = SourceInfo.SourceScreenDensity.HDPI;
            } else {
                targetDensity = SourceInfo.SourceScreenDensity.XHDPI;
            }

            SourceInfo.SourceScreenSize targetSize;
            String sizeString = ConnectionHelper.getDeviceSizeType(context);
            if (sizeString.contentEquals("small")) {
                targetSize = SourceInfo.SourceScreenSize.SMALL;
            } else if (sizeString.contentEquals("normal")) {
                targetSize = SourceInfo.SourceScreenSize.NORMAL;
            } else if (sizeString.contentEquals("large")) {
                targetSize = SourceInfo.SourceScreenSize.LARGE;
            } else if (sizeString.contentEquals("xlarge")) {
                targetSize = SourceInfo.SourceScreenSize.XLARGE;
            } else {
                targetSize = SourceInfo.SourceScreenSize.XXLARGE;
            }

            // Each device trait is fetched at most once and kept in the static fields. The ratio
            // stays -1 when the display size is not positive, so it is tried again on the next
            // call.
            if (_deviceDiagonalInches == -1) {
                _deviceDiagonalInches = DeviceUtils.getDeviceDiagonalInches(context);
            }

            if (_deviceRatio == -1) {
                Point deviceResolution = DeviceUtils.getDisplaySize(context);
                if (deviceResolution.x > 0 && deviceResolution.y > 0) {
                    // The ratio is long side over short side, so it is at least 1 in either
                    // orientation; 1920x1080 gives about 1.78.
                    _deviceRatio = deviceResolution.x > deviceResolution.y ? ((float) deviceResolution.x) / deviceResolution.y : ((float) deviceResolution.y) / deviceResolution.x;
                }
            }

            if (_targetDeviceSize == null) {
                _targetDeviceSize = DeviceUtils.getDisplaySize(context);
            }

            if (_targetSmallestWidthWithDP == -1) {
                _targetSmallestWidthWithDP = DeviceUtils.getSmallestScreenWithDP(context);
            }

            if (_targetSmallestWidthWithDPCategory == -1 && _targetSmallestWidthWithDP != -1) {
                _targetSmallestWidthWithDPCategory = getSmallestWidthCategory(_targetSmallestWidthWithDP);
            }


            // Only a strictly higher score replaces the current pick. Among equal scores the first
            // in the map's iteration order wins, and a source scoring 0 or less is never picked.
            int bestScore = 0;
            for (SourceKiosk sk : sks) {
                // targetKind is null here, so the only kind bonus that can apply is the one for
                // MULTI_PART.
                int currentScore = evaluateSourceMatchingScore(sk, sourceType, sourceFormat, _targetSmallestWidthWithDP,
                        _targetSmallestWidthWithDPCategory, _targetDeviceSize, _deviceDiagonalInches, _deviceRatio, targetSize, targetDensity, null);
                if (currentScore > bestScore) {
                    bestScore = currentScore;
                    sourceFound = sk;
                }
            }
        }

        // The winner is dropped if its type differs from the one requested.
        if (sourceFound == null) {
            sourceFound = null;
        } else if (sourceFound.getType() != sourceType) {
            sourceFound = null;
        }

        return sourceFound;
    }

    /**
     * Returns the largest bucket not above the given width, with 320 as the floor: 540 gives 480,
     * 720 gives 720 and 200 gives 320.
     */
    protected static int getSmallestWidthCategory(int targetSmallestWidthWithDP) {
        int targetSmallestWidthWithDPCategory = _smallestWidthCategoryList[0];
        for (int i = 1; i < _smallestWidthCategoryList.length; i++) {
            if (targetSmallestWidthWithDP >= _smallestWidthCategoryList[i]) {
                targetSmallestWidthWithDPCategory = _smallestWidthCategoryList[i];
            } else {
                break;
            }
        }
        return targetSmallestWidthWithDPCategory;
    }

    /**
     * Adds up tiered criteria into one integer, each tier scaled about ten times smaller than the
     * one before. The order is type, then format, then either width bucket and aspect ratio or
     * diagonal and screen size, then density, resolution and kind.
     */
    private static int evaluateSourceMatchingScore(@NonNull final Source source,
                                                   @NonNull final SourceInfo.SourceType targetType,
                                                   @NonNull final SourceInfo.SourceFormatType targetFormatType,
                                                   final int targetSmallestWidthWithDP,
                                                   final int targetSmallestWidthWithDPCategory,
                                                   final Point targetSize,
                                                   final float targetDiagonal,
                                                   final float targetRatio,
                                                   @NonNull final SourceInfo.SourceScreenSize targetScreenSize,
                                                   @NonNull final SourceInfo.SourceScreenDensity targetScreenDensity,
                                                   @Nullable final SourceInfo.SourceKind targetKind) {
        int res = 0;
        // Type is the most important value
        if (source.getType() == targetType) {
            res += 9000000;
        }

        // With no target format, ordinal 0 earns 800000, ordinal 1 earns 700000 and so on down.
        // With a target format, only an exact match scores, at 900000.
        if (targetFormatType == SourceInfo.SourceFormatType.UNKNOW) {
            res += 800000 - 100000 * source.getFormatType().ordinal();
        } else if (source.getFormatType() == targetFormatType) {
            res += 900000;
        }

        float sourceDiagonal = source.getScreenDiagonal();
        int sourceSmallestWidthWithDPCategory = -1;
        float ratio = -1;
        // The resolution is read as "WIDTHxHEIGHT". A parse failure is caught and printed, leaving
        // whatever ratio, bucket and diagonal were set before it.
        if (!TextUtils.isEmpty(source.getResolution())) {
            String[] resolution = source.getResolution().split("x", 2);
            try {
                int pixelWidth = Integer.parseInt(resolution[0]);
                int pixelHeight = Integer.parseInt(resolution[1]);
                if (pixelWidth > 0 && pixelHeight > 0) {
                    if (pixelWidth > pixelHeight) {
                        ratio = ((float) pixelWidth) / (pixelHeight);
                    } else {
                        ratio = ((float) pixelHeight) / (pixelWidth);
                    }

                    // The shorter side is converted to dp with the source's density before
                    // bucketing, so it is measured the same way as the device's smallest width.
                    sourceSmallestWidthWithDPCategory = getSmallestWidthCategory(Pixels.convertPixelsToDips(Math.min(pixelWidth, pixelHeight), source.getScreenDensity().getCoeff()));

                    // When a density is present, a diagonal computed from pixels and dpi replaces
                    // the declared one: 1920x1080 at 320 dpi is 6 by 3.375 inches, about 6.88
                    // inches.
                    if (source.getScreenDensity() != null) {
                        double inchWidth = (double) pixelWidth / source.getScreenDensity().getDpiValue();
                        double inchHeight = (double) pixelHeight / source.getScreenDensity().getDpiValue();

                        if (inchWidth != 0 && inchHeight != 0) {
                            sourceDiagonal = (float) Math.sqrt(Math.pow(inchWidth, 2) + Math.pow(inchHeight, 2));

                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A source in the device's width bucket takes this branch and skips the diagonal and
        // screen size checks entirely.
        if (sourceSmallestWidthWithDPCategory != -1 && sourceSmallestWidthWithDPCategory == targetSmallestWidthWithDPCategory) {
            res += 90000;

            // An exact ratio match adds 90000. Otherwise the gap times 10000 is subtracted from
            // 80000 and the compound assignment truncates the result to int, so 1.6 against 1.78
            // adds about 78200.
            if (ratio == targetRatio) {
                res += 90000;
            } else {
                res += 80000 - 10000 * Math.abs(ratio - targetRatio);
            }
        } else {

            // Outside the bucket, a larger source diagonal costs 500 per inch and a smaller one
            // costs 1000. For a 10 inch target, a 12 inch source adds 7000 and an 8 inch source
            // adds 6000.
            if (sourceDiagonal == targetDiagonal) {
                res += 9000;
            } else if (targetDiagonal < sourceDiagonal) {
                res += 8000 - 500 * (sourceDiagonal - targetDiagonal);
            } else {
                res += 8000 - 1000 * (targetDiagonal - sourceDiagonal);

            }

            // check screenSize
            // 8000 - Delta puissance of 10
            if (source.getScreenSize() == targetScreenSize) {
                // Equal sizes add 9000, and the NORMAL and SMALL pair counts as near. Otherwise
                // each ordinal step to a larger source costs 1000, while a smaller source also
                // pays 5 minus the target ordinal. With a target ordinal of 2, one step larger
                // adds 7000 and one step smaller adds 4000.
                res += 9000;
            } else if (targetScreenSize == SourceInfo.SourceScreenSize.NORMAL && source.getScreenSize() == SourceInfo.SourceScreenSize.SMALL) {
                res += 8000;
            } else if (targetScreenSize == SourceInfo.SourceScreenSize.SMALL && source.getScreenSize() == SourceInfo.SourceScreenSize.NORMAL) {
                res += 8000;
            } else if (targetScreenSize.ordinal() < source.getScreenSize().ordinal()) {
                res += 8000 - (source.getScreenSize().ordinal() - targetScreenSize.ordinal()) * 1000;
            } else {
                res += 8000 - ((5 - targetScreenSize.ordinal()) + (targetScreenSize.ordinal() - source.getScreenSize().ordinal())) * 1000;
            }
        }

        // 900 - Delta puissance of 10
        if (targetScreenDensity.ordinal() <= source.getScreenDensity().ordinal()) {
            // Density follows the same pattern at the hundreds scale: a denser source loses 100
            // per ordinal step, and a less dense one also pays 4 minus the target ordinal.
            res += 900 - (source.getScreenDensity().ordinal() - targetScreenDensity.ordinal()) * 100;
        } else {
            res += 900 - ((4 - targetScreenDensity.ordinal()) + (targetScreenDensity.ordinal() - source.getScreenDensity().ordinal())) * 100;
        }

        // Specific case
        if (TextUtils.isEmpty(source.getResolution()) || source.getResolution().contentEquals("0x0")) {
            // If no resolution found, low priority
            res += 50;

        } else if (source.getResolution().contentEquals("1136x640")) {
            // The 1136x640 resolution gets the lowest priority
            res += 40;
        } else {
            // Any other real resolution gets 60, the most of the three resolution cases.
            res += 60;
        }

        // Kind only breaks near ties: a match with the requested kind adds 2, otherwise a
        // multi-part source adds 1.
        if (targetKind != null && targetKind == source.getKind()) {
            res += 2;
        } else if (source.getKind() == SourceInfo.SourceKind.MULTI_PART) {
            res += 1;
        }


        return res;
    }

    /**
     * An acquired issue shows a read or download label depending on whether the source is
     * readable, and source must then be non-null. An issue that is not acquired shows its price
     * instead.
     */
    public static String getIssueState(@NonNull Context context, @NonNull Issue issue, SourceKiosk source) {
        if (issue.isAcquired()) {
            if (source.isReadable()) {
                return context.getResources().getString(R.string.read);
            } else {
                return context.getResources().getString(R.string.download);
            }
        } else {
            return issue.getPrice();
        }
    }

    public static boolean isDownloading(SourceKiosk sourceKiosk) {
        // Unlike the two checks below, this one accepts null and reports false.
        return sourceKiosk != null && sourceKiosk.isDownloading();
    }

    public static boolean isDownloaded(SourceKiosk sourceKiosk) {
        // Complete means no active download, a readable source and global progress at 100;
        // sourceKiosk must not be null.
        return !sourceKiosk.isDownloading() && sourceKiosk.isReadable() && sourceKiosk.getGlobalDownloadProgress() == DOWNLOAD_COMPLETED;
    }

    public static boolean isDownloadable(SourceKiosk sourceKiosk) {
        // Because && binds tighter than ||, this is true when nothing is downloading and the
        // source is either unreadable or readable with global progress below 100, as when only the
        // first part has arrived.
        return !sourceKiosk.isDownloading() && !sourceKiosk.isReadable() || !sourceKiosk.isDownloading() && sourceKiosk.isReadable() && sourceKiosk.getGlobalDownloadProgress() < DOWNLOAD_COMPLETED;
    }

    /**
     * Retrieve URLs to issue preview for List.
     *
     * @param context          Any context
     * @param pictureId        Picture identifier
     * @param coverSize        Picture Size wanted
     * @param targetedScaleType Returned picture scale type
     * @return {@link CoverURL} of the picture.
     */
    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(@NonNull final Context context, @NonNull String pictureId, @NonNull Point coverSize, @NonNull Kyashu.ScaleType targetedScaleType) {
        // Configures CoverManager's URL provider with the id, size and scale type, then returns
        // the URL it builds.
        return CoverManager.getInstance(context).getUrlProvider()
                .setId(pictureId)
                .setSize(coverSize)
                .setScaleType(targetedScaleType)
                .getCoverURL();
    }

    /**
     * Retrieve URLs to issue preview for List.
     *
     * @param context   Any context
     * @param pictureId Picture identifier
     * @param coverSize Picture Size wanted
     * @return {@link CoverURL} of the picture.
     */
    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(@NonNull final Context context, @NonNull String pictureId, @NonNull Point coverSize) {
        // Defaults the scale type to FILL.
        return getIssuePreviewUrlsCachedAndNotCached(context, pictureId, coverSize, Kyashu.ScaleType.FILL);
    }

    @NonNull
    public static CoverURL getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point coverSize) {
        // Defaults optimizeRequest to true.
        return getCoverURLFromBestSource(context, issueKiosk, coverSize, true);
    }

    @NonNull
    public static CoverURL getCoverURLFromBestSource(@NonNull Context context, @NonNull IssueKiosk issueKiosk, @NonNull Point coverSize, boolean optimizeRequest) {
        List<String> coverIdentifers = getCoverIdentifierFromBestSource(context, issueKiosk);

        CoverManager coverManager = CoverManager.getInstance(context);
        // The provider gets the issue's cover ids and version, so a new issue version yields
        // different URLs.
        CoverManager.UrlProvider urlProvider = coverManager.getUrlProvider()
                .setSize(coverSize)
                .setIds(coverIdentifers)
                .setVersion(issueKiosk.getVersion());

        // Both URLs come from the same configured provider; optimizeRequest is passed only to the
        // request URL, not the cache URL.
        final String cacheURL = urlProvider.getCacheImageURL();
        final String coverURL = urlProvider.getImageURL(optimizeRequest);

        return new CoverURL(cacheURL, coverURL);
    }

    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk issue) {
        return getCoverIdentifierFromBestSource(context, issue, false);
    }

    public static List<String> getCoverIdentifierFromBestSource(@NonNull Context context, @NonNull IssueKiosk issue, boolean addBestSourceIssueId) {
        // The result is the issue's own cover id list, taken from getCoverIdList.
        final List<String> ids = issue.getCoverIdList();
        return ids;
    }

    public static void bindIssue(final Context context, @Nullable IssueKiosk issue) {
        if (issue != null) {
            // The issue reads as unbound while its sources are rebuilt, and is marked bound only
            // after every source and the legacy check are done.
            issue.setBinded(Boolean.FALSE);

            // loop on source to check available source...
            for (Map.Entry<String, SourceKiosk> entry : issue.getSourcesKiosk().entrySet()) {
                SourceKiosk currentSource = entry.getValue();

                String currentZaveId = IssueKioskUtils.getZaveId(issue, currentSource.getId());
                // Every flag and progress value is cleared first, so no state left from an earlier
                // bind survives once the files or task are gone.
                currentSource.setDownloadStarted(false);
                currentSource.setDownloading(false);
                currentSource.setDownloaded(false);

                currentSource.setDownloadCancelling(false);

                currentSource.setGlobalDownloadProgress(0);
                currentSource.setFirstPartDownloadProgress(0);
                currentSource.setReadable(false);

                // A downloaded first part is enough to make the source readable before the whole
                // download ends.
                boolean isReadable = ZaveDownloadManager.getInstance(context).isFirstPartDownloaded(currentZaveId);
                if (isReadable) {
                    currentSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                    currentSource.setReadable(true);
                }

                boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(currentZaveId);
                if (isDownloaded) {
                    currentSource.setDownloaded(true);
                    currentSource.setReadable(true);

                    currentSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                    currentSource.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                }

                // Now, check for an active task
                Task<?, ?, ?> task = ZaveDownloadManager.getInstance(context).getTaskFromZaveId(currentZaveId);
                // Checked last, a running task overrides the progress set above; progress the
                // manager reports as -1 is shown as 0.
                if (task != null) {
                    currentSource.setDownloadStarted(true);
                    currentSource.setDownloading(true);
                    currentSource.setDownloadCancelling(false);

                    int taskGlobalProgress = ZaveDownloadManager.getInstance(context).getGlobalProgress(currentZaveId);
                    if (taskGlobalProgress == -1) {
                        taskGlobalProgress = 0;
                    }
                    currentSource.setGlobalDownloadProgress(taskGlobalProgress);

                    int taskFirstPartProgress = ZaveDownloadManager.getInstance(context).getFirstPartProgress(currentZaveId);
                    if (taskFirstPartProgress == -1) {
                        taskFirstPartProgress = 0;
                    }
                    currentSource.setFirstPartDownloadProgress(taskFirstPartProgress);
                }
            }

            //Support legacy zave directory
            if (IssueManagerImpl.CHECK_LEGACY_FOLDER) {
                // Only sources still at 0 global progress after the checks above are looked up
                // under the legacy names, which match the names used in getZavePath.
                SourceKiosk contentSource = issue.getSourceKiosk(SourceInfo.SourceType.CONTENT);
                SourceKiosk previewSource = issue.getSourceKiosk(SourceInfo.SourceType.PREVIEW);
                if (contentSource != null && contentSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId(), KioskConstants.buildLegacyIssueFilePath(context, issue.getId()));
                    if (isDownloaded) {
                        contentSource.setDownloaded(true);
                        contentSource.setReadable(true);
                        contentSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                        contentSource.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                    }
                }
                if (previewSource != null && previewSource.getGlobalDownloadProgress() == 0) {
                    boolean isDownloaded = ZaveDownloadManager.getInstance(context).isDownloaded(issue.getId() + "-preview", KioskConstants.buildLegacyIssueFilePath(context, issue.getId() + "-preview"));
                    if (isDownloaded) {
                        previewSource.setDownloaded(true);
                        previewSource.setReadable(true);
                        previewSource.setFirstPartDownloadProgress(DOWNLOAD_COMPLETED);
                        previewSource.setGlobalDownloadProgress(DOWNLOAD_COMPLETED);
                    }
                }
            }

            issue.setBinded(Boolean.TRUE);
        }
    }

    public static void asyncBindIssue(final Context context, @Nullable IssueKiosk issue) {
        if (issue != null) {
            // A single issue is wrapped in a list and handled like any batch.
            asyncBindIssue(context, Arrays.asList(issue));
        }
    }

    public static void asyncBindIssue(final Context context, @Nullable List<IssueKiosk> issueKioskList) {
        if (issueKioskList != null && !issueKioskList.isEmpty()) {
            // The list is copied so that later changes by the caller do not affect the background
            // loop or the log.
            final List<IssueKiosk> issues = new ArrayList<>(issueKioskList);
            new AsyncTask<Void, IssueKiosk, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    // Binding runs on the background thread, and publishProgress hands each issue
                    // to onProgressUpdate on the main thread, so its observers hear about it as
                    // soon as it is bound.
                    for (IssueKiosk currentIssue : issues) {
                        IssueKioskUtils.bindIssue(context, currentIssue);
                        publishProgress(currentIssue);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // After all issues are bound, one info log entry is posted, with the bound
                    // issues turned into JSON through the Callable.
                    new LogEvent.LogEventBuilder(LogEvent.INFO)
                            .addTags("data", "bindIssue")
                            .message("IssueKioskUtils.asyncBindIssue")
                            .processData(new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                return IssueLogMapper.transformToJson(issues);
                                }
                            }).build().post();
                }

                @Override
                protected void onProgressUpdate(IssueKiosk... values) {
                    super.onProgressUpdate(values);
                    // Each publishProgress call passes one issue, so values[0] is the issue just
                    // bound.
                    values[0].notifyObservers();
                }
            }.execute();
        }
    }

}
