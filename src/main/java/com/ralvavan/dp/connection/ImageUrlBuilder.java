/*
 * Builds a query-string URL for an image service through a fluent builder. Each setter stores one
 * option and returns the builder. build first validates the ids and the scale-type and size pair,
 * and returns null if either fails. Otherwise it appends fixed and optional parameters, in the
 * order of its calls, to the base URL taken from the connection manager's certificate. Defaults
 * are the original size, the ORIGINAL format, FILL scaling and version 0.
 */
package com.ralvavan.dp.connection;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class ImageUrlBuilder {

    private static final String TAG = "ImageUrlBuilder";

    public static final int WRAP_CONTENT = -1;

    /**
     * A Point built with no arguments is (0,0), so addSizeParameters emits no width or height for
     * it.
     */
    public static final Point ORIGINAL_SIZE = new Point();

    private final ConnectionManager _connectionManager;

    private List<String> _ids;
    private Point _size = ORIGINAL_SIZE;
    private Kyashu.Format _format = Kyashu.Format.ORIGINAL;
    private Kyashu.ScaleType _scaleType = Kyashu.ScaleType.FILL;
    private int _version = 0;

    public ImageUrlBuilder(@NonNull ConnectionManager connectionManager) {
        _connectionManager = connectionManager;
    }

    /**
     * Wraps the id in a single-element list, so it replaces any list set before.
     */
    public ImageUrlBuilder setId(@NonNull String id) {
        _ids = Collections.singletonList(id);
        return this;
    }

    public ImageUrlBuilder setIds(@NonNull List<String> ids) {
        _ids = ids;
        return this;
    }

    public ImageUrlBuilder setSize(@NonNull Point size) {
        _size = size;
        return this;
    }

    public ImageUrlBuilder setFormat(@NonNull Kyashu.Format format) {
        _format = format;
        return this;
    }

    public ImageUrlBuilder setScaleType(@NonNull Kyashu.ScaleType scaleType) {
        _scaleType = scaleType;
        return this;
    }

    public ImageUrlBuilder setVersion(int version) {
        _version = version;
        return this;
    }

    @Nullable
    public String build() {
        // Fails softly with a logged warning and a null result instead of throwing.
        if (!checkParameters()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        addBaseUrl(sb);
        addCommonParameters(sb);
        addSizeParameters(sb, _size);
        addFormat(sb, _format);
        addScaleType(sb, _scaleType);
        addIdList(sb, _ids);
        // The version is always appended, so the default gives "&version=0".
        addVersion(sb, _version);

        return sb.toString();
    }

    private boolean checkParameters() {
        if (!isIdListValid()) {
            Log.w(TAG, "No id provided.");
            return false;
        }

        if (!isScaleTypeValid()) {
            Log.w(TAG, "Invalid scaleType/size combination.");
            return false;
        }

        return true;
    }

    // Valid when at least one id is non-empty
    private boolean isIdListValid() {
        // A null or empty list is invalid. Otherwise one non-empty id is enough, for example ["",
        // "a"] passes. The empty entry is still joined, which gives "ids=;a".
        if (_ids == null || _ids.size() == 0) {
            return false;
        } else {
            for (String id : _ids) {
                if (!TextUtils.isEmpty(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    // FIT needs a bounded size on both axes
    private boolean isScaleTypeValid() {
        // Only FIT is checked. For example (300,0) is rejected under FIT but accepted under FILL.
        // A null size skips the check.
        if (_scaleType == Kyashu.ScaleType.FIT && _size != null) {
            int width = _size.x;
            int height = _size.y;
            return width > 0 && height > 0 && width < Integer.MAX_VALUE && height < Integer.MAX_VALUE;
        } else {
            return true;
        }
    }

    private void addBaseUrl(@NonNull StringBuilder sb) {
        // Every parameter below starts with "&", and nothing here adds a "?".
        sb.append(_connectionManager.getCertificate().getKyashuUrl());
    }

    private static void addCommonParameters(@NonNull StringBuilder sb) {
        sb.append("&error=404");
        sb.append("&keepaspect=1");
        sb.append("&uselength=0");
        sb.append("&ratio_filter=0");
    }

    private static void addSizeParameters(@NonNull StringBuilder sb, @NonNull Point size) {
        // If either axis is positive, both are emitted and the missing one becomes WRAP_CONTENT.
        // For example (200,0) gives "&width=200&height=-1". When both axes are 0 or less, nothing
        // is added.
        if (size.x > 0 || size.y > 0) {
            if (size.x > 0) {
                sb.append("&width=");
                sb.append(size.x);
            } else {
                sb.append("&width=");
                sb.append(WRAP_CONTENT);
            }

            if (size.y > 0) {
                sb.append("&height=");
                sb.append(size.y);
            } else {
                sb.append("&height=");
                sb.append(WRAP_CONTENT);
            }
        }
    }

    private static void addFormat(@NonNull StringBuilder sb, @NonNull Kyashu.Format format) {
        // ORIGINAL is left out. Any other format is sent by its enum toString.
        if (format != Kyashu.Format.ORIGINAL) {
            sb.append("&format=");
            sb.append(format.toString());
        }
    }

    private static void addScaleType(@NonNull StringBuilder sb, @NonNull Kyashu.ScaleType scaleType) {
        // Upscale and stickyRatio are sent for every scale type.
        sb.append("&upscale=1");
        sb.append("&stickyRatio=desc");
        sb.append("&operation=");
        sb.append(scaleType.toString());
    }

    private static void addIdList(@NonNull StringBuilder sb, @NonNull List<String> ids) {
        // The ids are joined with ";", for example ["a","b"] gives "ids=a;b". They are not
        // URL-encoded here.
        String idsString = StringUtils.join(ids.toArray(), ";");
        sb.append("&ids=").append(idsString);
    }

    private static void addVersion(@NonNull StringBuilder sb, int version) {
        sb.append("&version=").append(version);
    }

}
