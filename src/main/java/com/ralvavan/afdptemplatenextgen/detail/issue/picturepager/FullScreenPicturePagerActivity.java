/*
 * Hosts a ViewPager of full-screen pictures built from an ordered list of picture ids passed in
 * the intent, opening on the page of the current id. The adapter creates a
 * FullScreenPictureItemFragment for the id at each position. On Lollipop and later it sets a
 * shared-element enter transition and postpones it under the current id, which the item fragment
 * uses as its transition name. Back press finishes plainly when the user has swiped away from the
 * starting page.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskwidgets.utils.TransitionUtils;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPicturePagerActivity extends AppCompatActivity {
    /**
     * Intent extra keys; CURRENT_PICTURE_ID is also the argument key that the item fragment reads.
     */
    public static final String PICTURE_IDS = "pictureIds";
    public static final String CURRENT_PICTURE_ID = "currentPictureId";

    private ViewPager _pager;
    private PagerAdapter _pagerAdapter;
    private int _startPictureIndex;
    private List<String> _pictureIds;
    private String _currentPictureId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_picture_pager);

        // Defaults to an empty list, so without the extra the adapter reports zero pages.
        _pictureIds = new ArrayList<>();
        _pager = (ViewPager) findViewById(R.id.pager);

        if (getIntent() != null) {
            if (getIntent().hasExtra(PICTURE_IDS)) {
                _pictureIds = getIntent().getStringArrayListExtra(PICTURE_IDS);
            }
            if (getIntent().hasExtra(CURRENT_PICTURE_ID)) {
                _currentPictureId = getIntent().getStringExtra(CURRENT_PICTURE_ID);
            }
        }

        _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        _pager.setAdapter(_pagerAdapter);
        if (!_pictureIds.isEmpty() && !TextUtils.isEmpty(_currentPictureId)) {
            // For example, ids [a, b, c] with current id b give index 1. An id that is not in the
            // list gives -1, and because the pager's current item is never -1, back press then
            // always takes the finish() branch.
            _startPictureIndex = _pictureIds.indexOf(_currentPictureId);
            _pager.setCurrentItem(_startPictureIndex);
        }

        setupTransitions();
    }

    private void setupTransitions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition =
                    TransitionInflater.from(this).inflateTransition(R.transition.line_cover_transition);
            getWindow().setSharedElementEnterTransition(transition);

            TransitionUtils.safePostponeEnterTransition(this, _currentPictureId);
        }
    }

    @Override
    public void onBackPressed() {
        // Started on page 1 and now on page 2 means finish(), because the picture on screen is not
        // the shared element that entered. Still on page 1 means the default back handling.
        if (_pager.getCurrentItem() != _startPictureIndex) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A pager adapter that creates one {@link FullScreenPictureItemFragment} per picture id.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position lies within 0 to getCount() minus 1, so it indexes the same list that
            // getCount measures.
            String pictureId = _pictureIds.get(position);
            return FullScreenPictureItemFragment.newInstance(pictureId);
        }

        @Override
        public int getCount() {
            return _pictureIds.size();
        }
    }
}
