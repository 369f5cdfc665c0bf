/*
 * Lets the user draw on one draw layout element that is configured from an AveActionSimpleDraw
 * passed in the intent. onCreate reads the action and fills its palette. It then builds a
 * brush-based LEDrawDescription on INTERNAL_CHANNEL and lays out a weighted event well, which
 * holds the LEDraw and a show-model button, next to a fixed-width color list. The draw element's
 * lifecycle starts on its first global layout, once it has real bounds, and picking a color pushes
 * that palette entry to the element through the internal channel. A model image, when present, is
 * loaded through a BitmapWrapper whose callbacks turn the show-model popup on or off.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity which edits and shows the effect of the simpledraw action.
 */
public class SimpleDrawActivity extends AQReportableActivity implements BitmapWrapper.BitmapWrapperListener {

    /**
     * Key of the AveActionSimpleDraw in the intent's extras.
     */
    public static final String EXTRA_ACTION = "leDescription";

    /**
     * Simpledraw composite channel.
     */
    public static final int INTERNAL_CHANNEL = -1337;

    /**
     * Width (in dips) of the color picker.
     */
    public static int PICKER_SIZE = 80;

    private EventWellLayout _eventWell;
    private ListView _colorPicker;
    private AFGenAdapter<ColorPickerCell> _colorAdapter;
    private LinearLayout _contents;
    private ImageView _model;
    private ImageView _showModel;
    private ArrowPopup _modelPopup;
    private LEDraw _leDraw;
    private LEDrawDescription _leDescription;
    private List<ColorPickerCell> _colors;
    /**
     * Guards the one-time preload, load and start sequence in the layout listener, because global
     * layout fires on every layout pass.
     */
    private boolean _leStarted = false;
    /**
     * Index of the selected picker cell; it starts at 0, so the first selectColorPickerCell(0)
     * call deselects and then reselects the same cell.
     */
    private int _curColor = 0;
    /**
     * Stays null when the action has no model, which onDestroy checks before destroying it.
     */
    private BitmapWrapper _modelWrapper = null;

    /**
     * The action of the interaction passed by the intent.
     */
    private AveActionSimpleDraw _action;

    /**
     * Fills the action's palette with default colors when it is empty and builds the picker cells.
     */
    private void buildColors(){
        // The defaults are written into the action's own list, so buildDescription and the click
        // handler read the same seven colors, by index, as the picker cells built below.
        if(_action.getColors().isEmpty()){
            _action.getColors().add(Color.WHITE);
            _action.getColors().add(Color.BLACK);
            _action.getColors().add(Color.RED);
            _action.getColors().add(Color.BLUE);
            _action.getColors().add(Color.GREEN);
            _action.getColors().add(Color.YELLOW);
            _action.getColors().add(Color.rgb(255, 127, 0));
        }
        // One cell per palette entry in the same order, so adapter position n matches
        // _action.getColors().get(n).
        _colors = new ArrayList<ColorPickerCell>();
        for(Integer color : _action.getColors()){
            _colors.add(new ColorPickerCell(color));
        }
    }

    /**
     * Initialize the UI of the activity.
     */
    private void buildUI(){

        // root container (HORIZONTAL)
        _contents = new LinearLayout(this);
        _contents.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _contents.setBackgroundColor(Color.WHITE);

        // event well hosting the draw layout
        _eventWell = new EventWellLayout(this);
        LinearLayout.LayoutParams ewLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1, with the tools column at a fixed width, lets the event well take all remaining
        // horizontal space.
        ewLParams.weight = 1.0f;
        _eventWell.setLayoutParams(ewLParams);

        _leDraw = new LEDraw(this);
        _leDraw.setLayoutElementDescription(_leDescription);
        _leDraw.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The draw element needs its laid-out size, so its bounds are refreshed on every layout
        // pass while the start sequence runs only once.
        _leDraw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                com.ralvavan.dp.reader.model.Constants.Rect bounds = _leDraw.getBounds();
                bounds.origin.x = _leDraw.getLeft();
                bounds.origin.y = _leDraw.getTop();
                bounds.size.width = _leDraw.getWidth();
                bounds.size.height = _leDraw.getHeight();
                if (!_leStarted){
                    // The brush drawable is forced before onPreload so that loading uses it; the
                    // calls then follow the element lifecycle order of preload, load and start.
                    _leDraw.forceBrushRes(R.drawable.afdpreaderengine_simpledraw_brush);
                    _leDraw.onPreload();
                    _leDraw.onLoad();
                    _leDraw.onStart();
                    _leStarted = true;
                }
            }
        });
        // Touches that reach the event well are forwarded to the draw element through its
        // listener.
        _eventWell.addViewToReceiveEvents(_leDraw.getEventWellListener());

        // tools container (VERTICAL)
        LinearLayout tools = new LinearLayout(this);
        // PICKER_SIZE is read here, after onCreate may have lowered it to 60 dips on phones.
        tools.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(PICKER_SIZE), LinearLayout.LayoutParams.MATCH_PARENT));
        tools.setOrientation(LinearLayout.VERTICAL);

        // showModel button
        _showModel = new ImageView(this);
        FrameLayout.LayoutParams lpShowModel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Pixels.convertDipsToPixels(60));
        lpShowModel.gravity = Gravity.RIGHT | Gravity.TOP;
        lpShowModel.rightMargin = Pixels.convertDipsToPixels(20);
        lpShowModel.topMargin = Pixels.convertDipsToPixels(20);
        _showModel.setLayoutParams(lpShowModel);
        _showModel.setImageResource(R.drawable.afdpreaderengine_simpledraw_showmodel);

        // model (in the popup)
        _model = new ImageView(this);
        _modelPopup = new ArrowPopup(this);
        _modelPopup.setContentView(_model);

        // colorPicker
        _colorPicker = new ListView(this);
        _colorPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // add adapter
        _colorAdapter = new AFGenAdapter<ColorPickerCell>(this, _colors, ColorPickerCellItem.class);
        _colorPicker.setAdapter(_colorAdapter);
        // A transparent selector and no dividers leave the selected look entirely to the cells
        // themselves.
        _colorPicker.setSelector(android.R.color.transparent);
        _colorPicker.setDivider(null);
        _colorPicker.setDividerHeight(0);
        _colorPicker.setFadingEdgeLength(25);
        _colorPicker.setVerticalFadingEdgeEnabled(true);
        _colorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectColorPickerCell(position);
                // INTERNAL_CHANNEL is the channel the description was created with, so the color
                // change reaches this draw element.
                _leDraw.onColorChannelModified(INTERNAL_CHANNEL, _action.getColors().get(position));
            }
        });

        // add views
        _eventWell.addView(_leDraw);
        _eventWell.addView(_showModel);
        tools.addView(_colorPicker);
        _contents.addView(_eventWell);
        _contents.addView(tools);

        // set root view
        setContentView(_contents);
    }

    /**
     * Initialize internal LEDrawDescription based on the action parameters.
     */
    private void buildDescription(){
        // The description is bound to INTERNAL_CHANNEL, the same channel the picker's click
        // handler sends on, and starts with the brush tool.
        _leDescription = new LEDrawDescription(INTERNAL_CHANNEL, true, false, LEDrawDescription.Tool.BRUSH.getRawValue());
        // Relies on buildColors having run, which guarantees at least one color; this first entry
        // is also the cell that onCreate selects.
        _leDescription.setDefaultColor(_action.getColors().get(0));
        _leDescription.setPersistent(false);
        _leDescription.setUserInteractionEnable(true);
        if(_action.getOverlay() != null){
            LEDrawDescription.Overlay overlay = _leDescription.new Overlay("__HI__", 50);
            overlay.setImage(_action.getOverlay());
            _leDescription.addOverlay(overlay);
        }
        // Fixed brush settings: size 32, full opacity and step 5, with every scatter and angle
        // option off, so strokes are uniform.
        LEDrawDescription.Brush brush = _leDescription.new Brush();
        brush.setAngle(0);
        brush.setAngleScatter(0.f);
        brush.setAngleTracked(false);
        brush.setAssisted(false);
        brush.setOpacity(1.f);
        brush.setOpacityScatter(0.f);
        brush.setScatteringRadius(0);
        brush.setSize(32);
        brush.setSizeScatter(0.f);
        brush.setStep(5);
        _leDescription.setBrush(brush);
    }

    //
    //  OVERRIDDEN METHODS
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PICKER_SIZE is static, so once it is lowered to 60 on a phone it keeps that value for
        // later instances in the same process.
        if(DeviceUtils.getDeviceType(this) == DeviceUtils.DeviceType.PHONE){
            PICKER_SIZE = 60;
        }
        // The action must be in the extras under EXTRA_ACTION; every step below reads it.
        _action = (AveActionSimpleDraw) this.getIntent().getExtras().getSerializable(SimpleDrawActivity.EXTRA_ACTION);
        // Order matters: buildDescription reads the first palette color, buildUI needs the cells
        // and the description, and selection needs the adapter that buildUI creates.
        buildColors();
        buildDescription();
        buildUI();
        selectColorPickerCell(0);
        if(_action.getModel() != null){
            // The activity is its own listener, so onValidBitmap or onInvalidBitmap decides
            // whether the show-model button responds.
            _modelWrapper = new BitmapWrapper(this, _action.getModel().getAbsoluteFilePath(), this);
            _modelWrapper.load();
        }
    }

    @Override
    public void onDestroy() {
        // The draw element is unloaded and destroyed before the activity's own teardown, and the
        // model wrapper is released only if one was created.
        _leDraw.onUnload();
        _leDraw.onDestroy();
        if(_modelWrapper != null){
            _modelWrapper.destroy();
        }
        super.onDestroy();
    }

    //
    //  HELPER METHODS
    //

    /**
     * @brief Manage selection of the color picker cells
     * @param cellPos : the argument to specify the cell to select
     */
    private void selectColorPickerCell(int cellPos) {
        ((ColorPickerCell)_colorAdapter.getItem(_curColor)).setSelected(false);
        ((ColorPickerCell)_colorAdapter.getItem(cellPos)).setSelected(true);
        // The previous index is deselected before it is replaced, so at most one cell stays
        // flagged as selected.
        _curColor = cellPos;
        // Redraws the list so that both the old and the new cell show their changed state.
        _colorAdapter.notifyDataSetChanged();

    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, final Bitmap bitmap) {
        // The click listener is attached only once the model bitmap has loaded, so until then
        // tapping the button does nothing.
        _model.setImageBitmap(bitmap);
        _showModel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                _modelPopup.show(_showModel);
            }
        });
    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable t) {
        Log.d("SimpleDrawActivity", "Unable to load/unloaded model, showModel is disabled");
        // Both the model image and the click listener are cleared, so the popup cannot show a
        // stale model.
        _model.setImageResource(android.R.color.transparent);
        _showModel.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fade-out and no enter animation for the
        // screen being revealed.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
