/*
 * Reports the node unhealthy after an OutOfMemoryError has been observed, describes it by the
 * first recorded OOM stack and maps it to the OOM isolation event.
 */
package kd.bos.mservice.memory.indicator;

import kd.bos.govern.eventdata.EventType;
import kd.bos.mservice.memory.event.MemoryIsolateEvent;
import kd.bos.thread.OutOfMemoryObserver;

/**
 * OOM状态
 */
public class OOMStatusIndicator implements StatusIndicator{

	@Override
	public boolean isUnHealth() {
		return OutOfMemoryObserver.hasOOM();
	}

	@Override
	public String desc() {
		return "OOM:" + OutOfMemoryObserver.getFirstOOMStack();
	}

	@Override
	public EventType getEventType() {
		return MemoryIsolateEvent.OOMMemoryIsolateEvent.getInstance();
	}

}
