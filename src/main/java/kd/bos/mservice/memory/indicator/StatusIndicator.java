/*
 * One memory health check: its verdict, a text description and its event type.
 */
package kd.bos.mservice.memory.indicator;

import kd.bos.govern.eventdata.EventType;

public interface StatusIndicator {

	boolean isUnHealth();
	
	String desc();
	
	EventType getEventType();
	
	
}
