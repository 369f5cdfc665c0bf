/*
 * Builds a long and a short offline banner and swaps between them; each is inflated lazily from
 * its own layout and cached. Tapping a banner's alert_container adds the other banner to the same
 * parent and cross-fades to it, and the long banner also slides left off the parent. The static
 * flag records which banner was shown last and is shared by every instance, so getNoInternetView
 * on a new instance returns the same kind. removeNoInternetViews detaches and drops both banners
 * so that the next call inflates them again.
 */
package com.ralvavan.storekit.view.generic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.ralvavan.kiosk.R;

public class NoInternetJeromeView {

    /**
     * Static, so the long/short choice carries across instances; only the two click handlers
     * change it.
     */
    private static boolean IS_NO_INTERNET_LONG_VIEW = true;

    private Context _context;
    private RelativeLayout _noInternetLongView;
    private RelativeLayout _noInternetShortView;

    public NoInternetJeromeView(Context context) {
        _context = context;
    }

    public RelativeLayout getNoInternetView() {
        // The caller attaches the returned view; a tap swaps banners only while the tapped banner
        // has a parent.
        return IS_NO_INTERNET_LONG_VIEW ? getNoInternetLongView() : getNoInternetShortVersionView();
    }

    protected RelativeLayout getNoInternetLongView() {
        if (_noInternetLongView == null) {

            // Inflated without a parent, so its layout params come from the container it is later
            // added to.
            _noInternetLongView = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.no_internet_layout, null, false);

            View clickView = _noInternetLongView.findViewById(R.id.alert_container);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup vgLong = (ViewGroup) _noInternetLongView.getParent();
                    // A detached long banner ignores the tap. The short banner is first taken out
                    // of any earlier parent, since a view can have only one parent.
                    if (vgLong != null) {
                        if (_noInternetShortView == null) {
                            _noInternetShortView = getNoInternetShortVersionView();
                        }

                        ViewGroup vgShort = (ViewGroup) _noInternetShortView.getParent();
                        if (vgShort != null)
                            vgShort.removeView(_noInternetShortView);

                        vgLong.addView(_noInternetShortView);

                        IS_NO_INTERNET_LONG_VIEW = false;
                        // The long banner stays in vgLong, faded to 0 and shifted left by the
                        // parent's width.
                        animate(_noInternetLongView, _noInternetShortView, true, vgLong);
                    }
                }
            });
        }

        return _noInternetLongView;
    }

    protected RelativeLayout getNoInternetShortVersionView() {
        if (_noInternetShortView == null) {

            _noInternetShortView = (RelativeLayout) LayoutInflater.from(_context).inflate(R.layout.no_internet_short_version_layout, null, false);

            View clickView = _noInternetShortView.findViewById(R.id.alert_container);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup vgShort = (ViewGroup) _noInternetShortView.getParent();
                    if (vgShort != null) {
                        if (_noInternetLongView == null) {
                            _noInternetLongView = getNoInternetLongView();
                        }

                        // After an earlier swap the long banner may still sit in its old parent,
                        // so it is detached before being added to the short banner's parent.
                        ViewGroup vgLong = (ViewGroup) _noInternetLongView.getParent();
                        if (vgLong != null)
                            vgLong.removeView(_noInternetLongView);

                        vgShort.addView(_noInternetLongView);

                        IS_NO_INTERNET_LONG_VIEW = true;
                        // With toTheLeft false the short banner does not slide, and the long
                        // banner's translationX animates back to 0, which undoes the earlier
                        // shift. Example: a parent 1080 px wide moves it to -1080 on the first
                        // swap and back to 0 here.
                        animate(_noInternetShortView, _noInternetLongView, false, vgShort);
                    }
                }
            });
        }

        return _noInternetShortView;
    }

    private void animate(final View firstView, final View secondView, boolean toTheLeft, final ViewGroup parent) {

        // The incoming view starts transparent but visible so that its fade-in can be seen; both
        // animations use the platform's short animation time and run together.
        secondView.setAlpha(0f);
        secondView.setVisibility(View.VISIBLE);

        final int animationDuration = _context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        ViewPropertyAnimator vpaFirst = firstView.animate()
                .alpha(0f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });

        if (toTheLeft)
            vpaFirst.translationX(-parent.getWidth());


        ViewPropertyAnimator vpaSecond = secondView.animate()
                .alpha(1f)
                .setDuration(animationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Sets full opacity once the fade-in has ended.
                        secondView.setAlpha(1f);
                    }
                });

        if (!toTheLeft)
            vpaSecond.translationX(0f);
    }

    /**
     * Detaches both banners and drops them, so the next request inflates fresh views.
     */
    protected void removeNoInternetViews() {
        // Each banner is detached only if it has a parent, and nulling the field makes the next
        // getter inflate it again. The static long/short flag is not reset here.
        if (_noInternetLongView != null) {
            ViewGroup vg = (ViewGroup) _noInternetLongView.getParent();
            if (vg != null) {
                vg.removeView(_noInternetLongView);
            }
            _noInternetLongView = null;
        }

        if (_noInternetShortView != null) {
            ViewGroup vg = (ViewGroup) _noInternetShortView.getParent();
            if (vg != null) {
                vg.removeView(_noInternetShortView);
            }
            _noInternetShortView = null;
        }
    }

}
