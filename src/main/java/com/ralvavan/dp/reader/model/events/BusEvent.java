package com.ralvavan.dp.reader.model.events;

/**
 * Carries no state; subclasses group events by domain while staying distinguishable from plain
 * model objects.
 */
public class BusEvent {
	
	// NOTHING HERE ; this is just a marker class to make the difference between
	// classic model objects and events
	
}
