/*
 * Action description tagged SPECIAL_ACTION_BIND_SUBLAYOUT that stores one target string, null
 * until set.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionBindSubLayout extends AveActionDescription {

	private String _toBindTo;
	
	public AveActionBindSubLayout() {
		super(SPECIAL_ACTION_BIND_SUBLAYOUT);
	}
	
	public void setTargetToBindTo(String target) {
		_toBindTo = target;
	}
	
	public String getTargetToBindTo() {
		return _toBindTo;
	}
}
