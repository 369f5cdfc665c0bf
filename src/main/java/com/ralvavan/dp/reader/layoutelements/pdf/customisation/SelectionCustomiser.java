/*
 * Drives the contextual action bar shown while the user edits a selected PDF text annotation.
 * onCustomiseSelection records the annotation and starts a single action mode. Menu clicks then
 * call underline, crossOut, color, copy, createNote or delete, which act on or replace the current
 * annotation and report to the stored listener. updateModeTag keeps the action mode's tag on the
 * current annotation, so onDestroyActionMode can report it as closed. onEndSelection finishes the
 * mode and clears the state. Saves and deletes go through the annotation provider, and saved()
 * uses a save result to enable or disable the delete item.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.Annotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.ZalteroTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.data.ZalteroAnnotationProvider;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.ContextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionStageListener;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

public class SelectionCustomiser implements SelectionStageListener, SelectionCustomisationActionModeCallback, SelectionCustomisationListener {

    /**
     * Icon alpha out of 255 for a disabled delete item, about 30% opaque, so the icon appears
     * dimmed.
     */
    private static final int DISABLED_ALPHA = 77;

    private static final int ENABLED_ALPHA = 255;
    /**
     * The annotation being edited. underline, crossOut and color swap it for a new decorated
     * instance, so its identity changes the first time each decoration is applied.
     */
    private PDFTextAnnotation _customisingAnnotation;
	/**
	 * Set from the value returned by OnCreateNoteRequest receivers in createNote, and overwritten
	 * by each dispatch.
	 */
	boolean isManaged=false;
	private ContextHelper _contextHelper;

    /**
     * Non-null only from the first accepted onCustomiseSelection until onEndSelection.
     */
    private ActionMode _customisationMode;

    private SelectionCustomisationListener _customisationListener;

    private DefaultAnnotationDecorator _annotationEnhancer;

    private ZalteroAnnotationProvider _provider;

    private PDFTextHelper _textHelper;

	public SelectionCustomiser(SelectionCustomisationListener scl, ContextHelper contextHelper, PDFTextHelper textHelper, ZalteroAnnotationProvider provider) {
		_contextHelper = contextHelper;

        _textHelper = textHelper;

        _provider = provider;

        _customisationListener = scl;

        // Created here rather than passed in; its stored options feed the decorators this class
        // builds.
        _annotationEnhancer = new DefaultAnnotationDecorator();
	}

    /**
     * Does nothing while the menu is not yet available. Dimming the icon as well as disabling the
     * item keeps its look in step with its state.
     */
    private void configureItem(boolean canDelete) {
        if(_customisationMode.getMenu() != null) {
            MenuItem deleteItem = _customisationMode.getMenu().findItem(R.id.pdf_selection_action_bar_delete);
            if (canDelete) {
                deleteItem.setEnabled(true);
                deleteItem.getIcon().setAlpha(ENABLED_ALPHA);
            } else {
                deleteItem.setEnabled(false);
                deleteItem.getIcon().setAlpha(DISABLED_ALPHA);
            }
        }
    }

    @Override
	public void onCustomiseSelection(Annotation annotationToCustomize) {
		// A null argument fails the instanceof test, so only a non-null PDFTextAnnotation that
		// differs from the current one gets through. Choosing the same annotation again, or one
		// that is not a text annotation, changes nothing.
		if((annotationToCustomize == null || !annotationToCustomize.equals(_customisingAnnotation)) && annotationToCustomize instanceof PDFTextAnnotation) {

			_customisingAnnotation = (PDFTextAnnotation)annotationToCustomize;

			// The action mode starts only once. The tag follows the current annotation, and
			// onDestroyActionMode reports that tag as closed.
			if(_customisationMode == null) {
                // startSupportActionMode makes the framework call onCreateActionMode on this
                // object, which inflates the menu.
                _customisationMode = _contextHelper.getActivity().startSupportActionMode(this);
                _customisationMode.setTitleOptionalHint(true);
			}
			updateModeTag();

            // A new selection whose original has an empty id gets a dimmed, disabled delete item.
            configureItem(canDeleteAnnotation());
		}
	}

	@Override
	public void onEndSelection() {
        // Finishing the mode makes the framework call onDestroyActionMode, which reports the
        // tagged annotation as closed. The fields are cleared afterwards, so the next selection
        // starts a new mode.
        if(_customisationMode != null) {
			_customisationMode.finish();
		}
		_customisationMode = null;
		_customisingAnnotation = null;
	}

    @Override
    public void setAnnotationCustomisationListener(SelectionCustomisationListener acl) {
        _customisationListener = acl;
    }

    /**
     * Returns this customiser rather than the stored listener. Its listener methods forward to the
     * stored one, and saved also updates the delete item.
     */
    @Override
    public SelectionCustomisationListener getAnnotationCustomisationListener() {
        return this;
    }

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.pdf_text_selection_contextual_menu, menu);
		return true;
	}

	/**
	 * Returns false for the mode this class started, meaning no update is needed; any other mode,
	 * or null, gives true.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return mode == null || !mode.equals(_customisationMode);
	}
	
	/**
	 * The receivers get the current annotation, which may already be wrapped in decorators.
	 */
	protected void createNote(){
		DispatchListenersManager.getInstance().perform(new DispatchEvent<OnCreateNoteRequest>(OnCreateNoteRequest.class) {
            @Override
            public void dispatch(OnCreateNoteRequest listener) {
                isManaged=listener.onCreateNote(_customisingAnnotation);
            }
        });
	}

	/**
	 * Every click is reported as handled, including ids that match none of the branches.
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		if (item.getItemId() == R.id.pdf_selection_action_bar_underline) {
			underline();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_cross_out) {
			crossOut();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_copy) {
			copy();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_add_note) {
			createNote();
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_blue) {
			color(CustomisationColor.BLUE);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_green) {
			color(CustomisationColor.GREEN);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_pink) {
			color(CustomisationColor.PINK);
        } else if (item.getItemId() == R.id.pdf_selection_action_bar_color_yellow) {
			color(CustomisationColor.YELLOW);
        }else if (item.getItemId()== R.id.pdf_selection_action_bar_delete) {
			delete();
		}
		return true;
	}

	/**
	 * The tag is the annotation last set by updateModeTag. After a delete it still refers to the
	 * deleted annotation, because delete does not update the tag.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		close((PDFTextAnnotation)mode.getTag());
	}

    /**
     * The new underline wraps getOriginal() rather than the current decorator chain. The listener
     * is told customized even when an underline was already present.
     */
    public void underline(){
        if (!_customisingAnnotation.has(ZalteroTextUnderline.class)) {
            _customisingAnnotation = new ZalteroTextUnderline(_customisingAnnotation.getOriginal(), _textHelper, _annotationEnhancer.getUnderlineOptions());
            updateModeTag();
        }
        _customisationListener.customized();
    }

    /**
     * Follows the same pattern as underline, using the cross-out options.
     */
    public void crossOut(){
        if (!_customisingAnnotation.has(ZalteroTextCrossOut.class)) {
            _customisingAnnotation = new ZalteroTextCrossOut(_customisingAnnotation.getOriginal(), _textHelper, _annotationEnhancer.getCrossOutOptions());
            updateModeTag();
        }
        _customisationListener.customized();
    }

    /**
     * Copies the current annotation's excerpt without changing the annotation.
     */
    public void copy(){
        _textHelper.copyToClipboard(_contextHelper.getApplicationContext(), _customisingAnnotation.getExcerpt());
        _customisationListener.copied();
    }

    /**
     * First makes sure a highlight exists in the chain, then recolours that highlight's paint in
     * place. Picking another colour later reuses the same highlight instead of adding a second
     * one.
     */
    public void color(int argb) {
        if (!_customisingAnnotation.has(ZalteroTextHighlight.class)) {
            _customisingAnnotation = new ZalteroTextHighlight(_customisingAnnotation.getOriginal(), _textHelper, _annotationEnhancer.getHighlightOptions());
            updateModeTag();
        }

        ZalteroTextHighlight fth = _customisingAnnotation.get(ZalteroTextHighlight.class);
        // For example, color(BLUE) sets this paint to argb(140, 115, 205, 255).
        fth.getDrawOption().getPaint().setColor(argb);

        _customisationListener.customized();
    }

    /**
     * DEFAULT and NONE both fall to the default branch, which applies
     * DefaultAnnotationDecorator.DEFAULT, that is BLUE.
     */
    public void color(CustomisationColor color){
        switch (color) {
            case BLUE:
                color(DefaultAnnotationDecorator.BLUE);
                break;
            case GREEN:
                color(DefaultAnnotationDecorator.GREEN);
                break;
            case PINK:
                color(DefaultAnnotationDecorator.PINK);
                break;
            case YELLOW:
                color(DefaultAnnotationDecorator.YELLOW);
                break;
            default:
                color(DefaultAnnotationDecorator.DEFAULT);
                break;
        }
    }

    public void close(PDFTextAnnotation annotation){
        closed(annotation);
    }

    /**
     * Does nothing before the mode starts. onCustomiseSelection calls this again right after
     * starting the mode, so the first tag is not lost.
     */
    private void updateModeTag() {
        if (_customisationMode != null) {
            _customisationMode.setTag(_customisingAnnotation);
        }
    }

    /**
     * Needs a current annotation whose original has a non-empty id; otherwise nothing happens and
     * no listener is called.
     */
    public void delete() {
        PDFTextAnnotation deleteAnnotation = _customisingAnnotation;
        if (canDeleteAnnotation()) {
            // Cleared only when the provider reports success, so a failed delete keeps the selection.
            deleteAnnotation.setModificationDate(System.currentTimeMillis());
            // The provider receives the original, while the date above was set on the current
            // annotation.
            if (_provider.delete(deleteAnnotation.getOriginal())) {
                _customisingAnnotation = null;
                deleted(deleteAnnotation);
            }
        }
    }

    /**
     * Stamps the current time, then saves. Does nothing when no annotation is being customised.
     */
    public void save(){
        if(_customisingAnnotation != null ) {
            _customisingAnnotation.setModificationDate(System.currentTimeMillis());
            save(_customisingAnnotation);
        }
    }

    /**
     * Acts only while an action mode is open: a true result enables the delete item, false
     * disables it, and then the stored listener is told.
     */
    @Override
    public void saved(Annotation saved, Boolean result) {
        if(_customisationMode != null) {
            configureItem(result);
            _customisationListener.saved(saved, result);
        }
    }

    @Override
    public void copied() {
        _customisationListener.copied();
    }

    @Override
    public void customized() {
        _customisationListener.customized();
    }

    @Override
    public void deleted(Annotation toDelete) {
        _customisationListener.deleted(toDelete);
    }

    @Override
    public void closed(Annotation currentClosed) {
        _customisationListener.closed(currentClosed);
    }

    /**
     * Returns false when there is no current annotation, and also when the original's id is null
     * or empty, as TextUtils.isEmpty checks both.
     */
    public boolean canDeleteAnnotation() {
        return _customisingAnnotation != null && !TextUtils.isEmpty(_customisingAnnotation.getOriginal().getId());
    }
    public PDFTextAnnotation getCustomzingAnnotation(){
        return _customisingAnnotation;
    }

    public AnnotationEnhancer getAnnotationEnhncer(){
        return _annotationEnhancer;
    }

    public ActionMode getMode() {
        return _customisationMode;
    }

    /**
     * Reports straight to the stored listener rather than through this class's saved, so this path
     * does not reconfigure the delete item.
     */
    public void save(PDFTextAnnotation toSave) {
        boolean result = _provider.save(toSave);

        _customisationListener.saved(toSave, result);
    }


    /**
     * Receivers of the event that createNote dispatches; the boolean they return is stored in
     * isManaged.
     */
    public interface OnCreateNoteRequest {
        boolean onCreateNote(IAnnotation annotation);
    }
}
