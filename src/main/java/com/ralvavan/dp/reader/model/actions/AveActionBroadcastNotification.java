/*
 * Action description typed ACTION_TYPE_BROADCAST_NOTIFICATION. It carries a notification name and
 * one string parameter, both null until their setters are called.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionBroadcastNotification extends AveActionDescription {
	private static final long serialVersionUID = -5797768785604516538L;
	private String _notificationName;
	private String _parameter;
	
	public AveActionBroadcastNotification() {
		super(ACTION_TYPE_BROADCAST_NOTIFICATION);
		
	}
	
	public String getNotificationName() {
		return _notificationName;
	}
	
	public void setNotificationName(String notificationName) {
		_notificationName = notificationName;
	}
	
	public String getParameter() {
		return _parameter;
	}
	
	public void setParameter(String parameter) {
		_parameter = parameter;
	}
}
