package kd.bos.govern.eventdata;

import java.util.List;

/**
 * Stand-in for the platform's event type: a node of the event tree.
 */
public interface EventType {

	String getParentName();

	String getName();

	String getDesc();

	List<EventType> getSubTypes();

	void addSubTyp(EventType eventType);
}
