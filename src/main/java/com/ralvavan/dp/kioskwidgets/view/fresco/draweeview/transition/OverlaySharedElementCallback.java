/*
 * Carries the overlay alpha of GradientOverlayDraweeView shared elements across an activity
 * transition. On the capturing side the framework snapshot is wrapped in a Bundle together with
 * the alpha; on the receiving side onCreateSnapshotView unwraps it and stores the alpha as the
 * snapshot view's tag. onSharedElementStart then sets each matching shared element to the tagged
 * alpha while remembering its own value in endOverlayAlpha. onSharedElementEnd restores those
 * values, so the start state shows the source alpha and the end state the view's own. The list
 * links the two callbacks by position and is filled by start before end reads it.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.GradientOverlayDraweeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OverlaySharedElementCallback extends SharedElementCallback {

    /**
     * Bundle keys for the wrapped framework snapshot and the overlay alpha.
     */
    private static final String BUNDLE_SNAPSHOT_SUPER_PARCEL = "sharedElement:snapshot:superparcel";
    private static final String BUNDLE_SNAPSHOT_OVERLAY_ALPHA = "sharedElement:snapshot:overlayalpha";

    /**
     * One entry per shared-element and snapshot pair, in list order: either the alpha to restore,
     * or null where nothing was changed. Positions must line up with sharedElements in
     * onSharedElementEnd.
     */
    private List<Integer> endOverlayAlpha = new ArrayList<>();

    @Override
    public Parcelable onCaptureSharedElementSnapshot(View sharedElement, Matrix viewToGlobalMatrix, RectF screenBounds) {
        Parcelable parcel = super.onCaptureSharedElementSnapshot(sharedElement, viewToGlobalMatrix, screenBounds);

        // Only overlay views are wrapped; for any other view the framework's snapshot is returned
        // unchanged.
        if (sharedElement instanceof GradientOverlayDraweeView) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(BUNDLE_SNAPSHOT_SUPER_PARCEL, parcel);

            int overlayAlpha = ((GradientOverlayDraweeView) sharedElement).getOverlayAlpha();
            bundle.putInt(BUNDLE_SNAPSHOT_OVERLAY_ALPHA, overlayAlpha);

            parcel = bundle;
        }

        return parcel;
    }

    @Override
    public View onCreateSnapshotView(Context context, Parcelable snapshot) {
        View view;

        // A non-Bundle snapshot, or a Bundle without the wrapped-parcel key, goes to super
        // unchanged, so only snapshots made by this callback get the alpha tag.
        if (!(snapshot instanceof Bundle)) {
            view = super.onCreateSnapshotView(context, snapshot);
        } else {
            Bundle bundle = (Bundle) snapshot;
            Parcelable parcel = bundle.getParcelable(BUNDLE_SNAPSHOT_SUPER_PARCEL);
            if (parcel == null) {
                view = super.onCreateSnapshotView(context, snapshot);
            } else {
                view = super.onCreateSnapshotView(context, parcel);

                // -1 marks a missing alpha, so no tag is set. The tag replaces anything super put
                // there, and onSharedElementStart reads any Integer tag as an alpha.
                int overlayAlpha = bundle.getInt(BUNDLE_SNAPSHOT_OVERLAY_ALPHA, -1);
                if (overlayAlpha != -1) {
                    view.setTag(overlayAlpha);
                }
            }
        }

        return view;
    }

    @Override
    public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);

        // Cleared on each start so its positions match the current lists rather than a previous
        // transition's.
        endOverlayAlpha.clear();

        if (sharedElementNames != null && sharedElements != null && sharedElementSnapshots != null) {
            Iterator<View> sharedElementIt = sharedElements.iterator();
            Iterator<View> snapshotIt = sharedElementSnapshots.iterator();

            // Walks both lists in step and stops at the shorter one.
            while (sharedElementIt.hasNext() && snapshotIt.hasNext()) {
                View sharedElement = sharedElementIt.next();
                View snapshot = snapshotIt.next();

                boolean added = false;

                // A swap needs both an Integer tag on the snapshot and an overlay view as the
                // shared element. For example, a view at 200 with tag 50 records 200 and shows 50
                // until the end.
                if (snapshot != null) {
                    Object tag = snapshot.getTag();
                    if (tag != null && tag instanceof Integer) {
                        if (sharedElement instanceof GradientOverlayDraweeView) {
                            GradientOverlayDraweeView overlayDraweeView = (GradientOverlayDraweeView) sharedElement;
                            endOverlayAlpha.add(overlayDraweeView.getOverlayAlpha());
                            overlayDraweeView.setOverlayAlpha((Integer) tag);
                            added = true;
                        }
                    }
                }

                // The null placeholder keeps later entries aligned with their shared elements.
                if (!added) {
                    endOverlayAlpha.add(null);
                }
            }
        }
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);

        if (sharedElementNames != null && sharedElements != null && sharedElementSnapshots != null) {
            Iterator<View> sharedElementIt = sharedElements.iterator();
            Iterator<Integer> overlayAlphaIt = endOverlayAlpha.iterator();

            // Only non-null entries are restored. Views whose alpha was never changed are left
            // alone, and the walk stops at the shorter of the two lists.
            while (sharedElementIt.hasNext() && overlayAlphaIt.hasNext()) {
                View sharedElement = sharedElementIt.next();
                Integer overlayAlpha = overlayAlphaIt.next();

                if (sharedElement instanceof GradientOverlayDraweeView) {
                    if (overlayAlpha != null) {
                        ((GradientOverlayDraweeView) sharedElement).setOverlayAlpha(overlayAlpha);
                    }
                }
            }
        }
    }

}
