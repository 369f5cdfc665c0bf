/*
 * Action description tagged SPECIAL_ACTION_BIND_IMAGE_TO_CHECKBOX for the superclass. It links a
 * checkbox id to a checked bitmap and an unchecked bitmap, and tracks the current checked state
 * and an answer string. It also carries scoring state: whether the box has to be checked, an
 * updated flag, a score and an edit stop flag. Every field is plain state that callers read and
 * write through accessors, with no logic between them.
 */
package com.ralvavan.dp.reader.model.actions;

import android.graphics.Bitmap;

public class AveActionBindImageToCheckbox extends AveActionDescription {

	private String _leCheckbox;
	/**
	 * Kept separate from _isInitialized below; each flag has its own accessors and neither one
	 * changes the other.
	 */
	private boolean _hasBeenInitialized;
	/**
	 * Both bitmaps stay null until their setters are called.
	 */
	private Bitmap _checkImage, _uncheckImage;
	private boolean _isCheck;
	private String _answer;
	
	//ExtraPropertyInformation
	private boolean _hasToBeChecked;
	private boolean _isUpdated;
	private double _score;
	private boolean _isInitialized;
	private boolean _stopEdition;
	
	public AveActionBindImageToCheckbox() {
		super(SPECIAL_ACTION_BIND_IMAGE_TO_CHECKBOX);
		_hasBeenInitialized = false;
		_hasToBeChecked = false;
		_isUpdated = false;
		// The checked state starts as true, while the score starts at 0 and every other flag
		// starts as false.
		_isCheck = true;
		_isInitialized = false;
		
		_score = 0;
		_stopEdition = false;
	}
	
	public boolean getHasBeenInitialized() {
		return _hasBeenInitialized;
	}
	public void setHasBeenInitialized(boolean hasBeenInitialized) {
		_hasBeenInitialized = hasBeenInitialized;
	}
	
	public String getCheckboxId() {
		return _leCheckbox;
	}
	public void setCheckboxId(String id) {
		_leCheckbox = id;
	}
	
	public boolean isCheck() {
		return _isCheck;
	}
	public void setIsCheck(boolean isCheck) {
		_isCheck = isCheck;
	}
	
	public Bitmap getCheckImage() {
		return _checkImage;
	}
	public void setCheckImage(Bitmap bitmap) {
		_checkImage = bitmap;
	}
	
	public Bitmap getUncheckImage() {
		return _uncheckImage;
	}
	public void setUncheckImage(Bitmap bitmap) {
		_uncheckImage = bitmap;
	}
	
	public String getAnswer() {return _answer;}
	
	public void setAnswer(String answer) {_answer = answer;}
	
	// ExtraPropertyInformation
	
	public double getScore() {return _score;}
	
	public void setScore(double score) {_score = score;}
	
	public boolean hasToBeChecked() {return _hasToBeChecked;}
	
	public void setHasToBeChecked(boolean hasToBeChecked) {_hasToBeChecked = hasToBeChecked;}
	
	public boolean isUpdated() {return _isUpdated;}
	
	public void setIsUpdated(boolean isUpdated) {_isUpdated = isUpdated;}
	
	public boolean isInitialized() {return _isInitialized;}
	
	public void setIsInitialized(boolean isInitialized) {_isInitialized = isInitialized;}
	
	//DocumentEntityInformation
	
	public boolean stopEdition() {return _stopEdition;}

	public void setStopEdition(boolean stopEdition) {_stopEdition = stopEdition;}
	
	
}
