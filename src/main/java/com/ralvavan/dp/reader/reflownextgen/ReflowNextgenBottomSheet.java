/*
 * Shows the reflow article list in a bottom sheet dialog whose size depends on device type and
 * orientation. The size is computed in onCreate, and the view is built with the list and theme in
 * onCreateView. In onResume the sheet's behavior is looked up, the dialog window is resized and
 * the sheet is forced open; collapsing or hiding it dismisses the dialog. The article list may be
 * set before or after the view exists, because it is stored and applied once the adapter is
 * created. When the sheet stops while the reader's interface is hidden, the activity is put back
 * into fullscreen.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.DeviceUtils;

import java.util.List;

/**
 * A bottom sheet that shows the list of the reflow articles.
 */
public class ReflowNextgenBottomSheet extends BottomSheetDialogFragment {

    public static String REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID = "reflow_nextgen_articles_list_fragment";

    private View _rootView;
    private BottomSheetBehavior _behavior;
    private BottomSheetBehavior.BottomSheetCallback _callback;
    private UserInterfaceService _userInterfaceService;
    private UserInterfaceService.Theme _theme;

    private static final double PORTRAIT_PERCENT_HEIGHT       = 1.0;
    private static final double DEFAULT_PERCENT_HEIGHT        = 0.7;
    private static final double DEFAULT_PERCENT_LANDSCAPE_WIDTH = 0.1;

    private List<ReflowArticleDTO> _reflowArticleDTOList = null;
    private ReflowArticleCellViewAdapter _reflowArticleCellViewAdapter;
    private TextView _articlesTitle;
    private ImageView _articlesTitleImg;
    private LinearLayout _articlesTitleLayout;
    /**
     * -1 means not yet read; getReflowNextgenBottomSheetMargin loads the dimension once and caches
     * it.
     */
    private int _reflowNextgenBottomSheetMargin = -1;

    /**
     * Both start at 0 and are filled by calculateBottomSheetSize before the view is built.
     */
    private int _width, _height = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeUI();

        // The context must be an AVEReaderContext. The theme is read here, after the size is
        // computed and before onCreateView uses it.
        _userInterfaceService = (UserInterfaceService) ((AVEReaderContext)getContext()).getReaderService(9);
        _theme = _userInterfaceService.getTheme();
    }

    private void initializeUI() {
        calculateBottomSheetSize();

        _callback = new BottomSheetBehavior.BottomSheetCallback(){
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The sheet never rests collapsed or hidden: reaching either state closes the
                // dialog, so dragging it down dismisses it.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismiss();
                }
            }
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        _rootView = createReflowView(getContext(), container);
        return _rootView;
    }

    /**
     * Build the reflow articles list view.
     * @param context - the context used to inflate the view
     * @param parent  - the parent view
     */
    private View createReflowView(Context context, ViewGroup parent){
        View view = LayoutInflater.from(context).inflate(R.layout.afdpreader_reflow_nextgen_bar, parent, false);

        _articlesTitleLayout = (LinearLayout) view.findViewById(R.id.articlesTitleLayout);
        _articlesTitleImg = (ImageView) view.findViewById(R.id.articlesTitleImg);
        _articlesTitle = (TextView) view.findViewById(R.id.articlesTitle);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.article_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        _reflowArticleCellViewAdapter = new ReflowArticleCellViewAdapter(context);
        recyclerView.setAdapter(_reflowArticleCellViewAdapter);
        // Applies a list that was set before the view existed; it does nothing if none was set.
        setReflowArticleDTOList(_reflowArticleDTOList);

        // Fixes the height from calculateBottomSheetSize on the root layout.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _height));

        // Without a theme, the layout keeps its own colors.
        if(_theme != null) {
            _theme.apply(view);
            _articlesTitleImg.setColorFilter(_theme.getTextPrimaryColor());
            _articlesTitleLayout.setBackgroundColor(_theme.getDarkPrimaryColor());
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The behavior comes from the root view's parent, the sheet container the dialog places it
        // in, and is forced to expanded on every resume.
        initBehavior(_rootView, getDialog());
        _behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Stores the list and, once the adapter exists, shows it and puts its size into the title; for
     * example, 12 articles put "12" into the title string. A null list leaves the current display
     * unchanged.
     */
    public void setReflowArticleDTOList(final List<ReflowArticleDTO> reflowArticleDTOList) {
        _reflowArticleDTOList = reflowArticleDTOList;
        if(_reflowArticleCellViewAdapter != null && _reflowArticleDTOList != null) {
            _articlesTitle.setText(getResources().getString(R.string.afdpreader_reflow_nextgen_articles_list_bottom_sheet_title, ""+_reflowArticleDTOList.size()));
            _reflowArticleCellViewAdapter.loadDatas(_reflowArticleDTOList);
        }
    }

    private void initBehavior(View view, Dialog dialog){
        _behavior = BottomSheetBehavior.from((View) view.getParent());
        // With a positive width, the dialog window is resized to that width and full height, then
        // shown again so the new attributes apply.
        if(_width > 0) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = _width;
            dialog.getWindow().setAttributes(params);
            dialog.show();
        }

        if (_callback != null){
            _behavior.setBottomSheetCallback(_callback);
        }
    }

    /**
     * Calculate the bottom sheet screen size (width x height).
     */
    private void calculateBottomSheetSize(){
        // Phones use the whole display. Tablets in portrait get a sheet as wide as the display and
        // as tall as it is wide, capped at 70% of the height if that would be taller, so 800x1280
        // gives 800x800. In landscape a tenth of the width is cut from each side and the height is
        // 70%, so 1280x800 gives 1024x560.
        final Point size = DeviceUtils.getDisplaySize(getContext());

        if(DeviceUtils.isPhone(getContext())){
            _width = size.x;
            _height = size.y;
        }
        else if(DeviceUtils.isInPortrait(getContext())) {
            _width = size.x;
            _height = (int)(size.x * PORTRAIT_PERCENT_HEIGHT);
            if(_height > size.y){
                _height = (int)(size.y * DEFAULT_PERCENT_HEIGHT);
            }
        }
        else{
            _width = size.x - (int)(2 * DEFAULT_PERCENT_LANDSCAPE_WIDTH * size.x);
            _height = (int)(size.y * DEFAULT_PERCENT_HEIGHT);
        }
    }

    public int getReflowNextgenBottomSheetMargin() {
        if(_reflowNextgenBottomSheetMargin == -1) {
            _reflowNextgenBottomSheetMargin = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_bottom_sheet_margin);
        }
        return _reflowNextgenBottomSheetMargin;
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the reader UI is hidden, fullscreen is set again: through the window flag before
        // Jelly Bean, and through the decor view's system UI flag from then on.
        if(!_userInterfaceService.isUIVisible()){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else {
                final View decorView = getActivity().getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }
}
