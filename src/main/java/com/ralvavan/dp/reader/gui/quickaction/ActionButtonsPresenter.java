/*
 * Keeps a quick-action button bar in step with the annotations of the page being read: it shows
 * how many notes that page has and whether it is bookmarked, and turns button presses into note
 * and bookmark actions. The constructor registers four listeners: one on the annotations manager,
 * one on the view's interaction callbacks, and two on the shared dispatch manager, for note
 * requests from a selection and for the quick-action on/off switch. clearListeners removes the
 * same four. Page changes arrive through an Otto @Subscribe method. computeNotes updates
 * _numberOfNotes as it counts, and onShowNotes reads that field to choose the notes screen mode.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.events.reader.PageChangedEvent;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchListenersManager;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ActionButtonsPresenter {

	private AVEReaderContext _context;
	private IActionButtonsView _view;
	private ReaderView _readerView;
	private AVEDocument _aveDocument;
	/**
	 * Note count of the current page as last counted by computeNotes. It is left unchanged when
	 * there is no page or the manager returns null, so it can hold an older count.
	 */
	private int _numberOfNotes;
	private AnnotationsManager _manager;

	/**
	 * Used as a dispatch-manager key; true enables and shows the bar, false disables it.
	 */
	public interface OnQuickActionActivatedResquest {
		void onQuickActionActivated(boolean activated);
	}

	AnnotationsManager.AnnotationsModificationListener _annotationsModificationListener = new AnnotationsManager.AnnotationsModificationListener() {

		@Override
		public void onLoaded() {

			List<IAnnotation> notes = computeNotes();
			// A null list, returned when there is no reader view or current page yet, is shown as
			// zero notes.
			_view.setNumberOfNotes(notes != null ? notes.size() : 0);
			// The annotations may load before the first page is shown; the bookmark state then
			// comes with the page change.
			if (_readerView.getCurrentPage() != null) {
				_view.isBookmarked(_manager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations()));
			}
			_view.show();

		}

		@Override
		public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
			List<IAnnotation> notes = computeNotes();
			// Any change that is not a bookmark refreshes the note count, provided a list came
			// back. A bookmark change refreshes only the toggle, and only while a page is
			// displayed.
			if (notes != null && annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
				_view.setNumberOfNotes(notes.size());
				_view.show();
			} else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK && _readerView.getCurrentPage() != null) {
				_view.isBookmarked(_manager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations()));
				_view.show();
			}

			// -1 means no toast. Only new or deleted notes produce one, so edited notes and every
			// bookmark change stay silent.
			int resource = -1;

			if (annotation.getType() == AnnotationTypeEnum.NOTE) {
				if (modificationType == AnnotationsManager.ModificationType.Deleted) {
					resource = R.string.note_deleted;
				} else if (modificationType == AnnotationsManager.ModificationType.New) {
					resource = R.string.note_added;
				}
			}

			if (resource != -1) {
				Toast toast = Toast.makeText(_readerView.getContext(), resource, Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	};

	IActionButtonsView.InteractionListener _interactionListener = new IActionButtonsView.InteractionListener() {

		@Override
		public void onShowNotes() {
			// With 3 notes counted on the current page the mode is 1. With none it is 0, the same
			// mode onCreateNote passes.
			int mode = 1;
			if (_numberOfNotes == 0) {
				mode = 0;
			}

			NotesActivity.startNoteActivity(_context, _manager, _readerView.getCurrentPage(), mode, null, AnnotationsUtils.createMetadata(_readerView));
		}

		@Override
		public void onCreateNote() {
			NotesActivity.startNoteActivity(_context, _manager, _readerView.getCurrentPage(), 0, null,
					AnnotationsUtils.createMetadata(_readerView));
		}

		@Override
		public void onConfigurationChanged() {

		}

		@Override
		public void onToggleBookmark() {
			// Dereferences the current page directly, so it relies on a page being displayed when
			// the toggle is pressed.
			BookmarkUtil.toogleBookmarks(_manager, _readerView.getCurrentPage().getLocationList(), _context, _readerView);
		}

	};

	SelectionCustomiser.OnCreateNoteRequest _onCreateNoteRequest = new SelectionCustomiser.OnCreateNoteRequest() {

		@Override
		public boolean onCreateNote(IAnnotation customisingAnnotation) {

			// Hands the annotation being customised to the notes screen, then returns true.
			NotesActivity.startNoteActivity(_context, _manager, _readerView.getCurrentPage(), 0, customisingAnnotation,
					AnnotationsUtils.createMetadata(_readerView));

			return true;
		}
	};

	/**
	 * Note count comes from the reader view's current page through computeNotes, while the
	 * bookmark state is read from the page carried by the event.
	 */
	@Subscribe
	public void onNewLocation(PageChangedEvent event) {

		List<IAnnotation> notes = computeNotes();
		_view.setNumberOfNotes(notes != null ? notes.size() : 0);
		_view.isBookmarked(_manager.isBookmarkedLocations(event.getCurrentPage().getLocations()));
		_view.show();

	}

	/**
	 * Returns null when there is no reader view, no current page, or the manager gives null;
	 * callers treat null as zero notes.
	 */
	private List<IAnnotation> computeNotes() {
		List<IAnnotation> annotations = null;

		if (_readerView != null && _readerView.getCurrentPage() != null) {

			annotations = _manager.getNotes(_readerView.getCurrentPage().getLocations());
			if (annotations != null) {
				_numberOfNotes = annotations.size();
			}
		}

		return annotations;

	}

	OnQuickActionActivatedResquest _onQuickActionActivatedResquest = new OnQuickActionActivatedResquest() {

		@Override
		public void onQuickActionActivated(boolean activated) {
			if (activated) {
				_view.enable();
				_view.show();
			} else {
				_view.disable();
			}
		}
	};

	public ActionButtonsPresenter(AVEReaderContext ctx, AnnotationsManager manager, ReaderView readerView, IActionButtonsView view) {
		_context = ctx;
		_view = view;
		_readerView = readerView;
		_manager = manager;

		// The bar is shown first and then hidden if the persisted quick-action preference is off.
		_view.show();

		_aveDocument = _readerView.getAveDocument();
		if (!ReaderPersistance.getInstance().isQuickActionButtonActivated()) {
			_view.disable();
		}

		// Every registration here is undone in clearListeners; leaving any out there keeps this
		// presenter reachable from the shared dispatch manager.
		_manager.addModificationListener(_annotationsModificationListener);
		_view.addInteractionListener(_interactionListener);
		DispatchListenersManager.getInstance().addListener(SelectionCustomiser.OnCreateNoteRequest.class, _onCreateNoteRequest);
		DispatchListenersManager.getInstance().addListener(OnQuickActionActivatedResquest.class, _onQuickActionActivatedResquest);
	}

	public void clearListeners() {
		_manager.removeModificationListener(_annotationsModificationListener);
		_view.removeInteractionListener(_interactionListener);
		DispatchListenersManager.getInstance().removeListener(SelectionCustomiser.OnCreateNoteRequest.class, _onCreateNoteRequest);
		DispatchListenersManager.getInstance().removeListener(OnQuickActionActivatedResquest.class, _onQuickActionActivatedResquest);

	}

}
