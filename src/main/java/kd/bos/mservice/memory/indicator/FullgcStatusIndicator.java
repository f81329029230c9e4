/*
 * Reports the node unhealthy once the full GC overload count reaches 3. It describes the fault
 * with that count and every thread's stack, and maps it to the full GC isolation event.
 */
package kd.bos.mservice.memory.indicator;

import kd.bos.govern.eventdata.EventType;
import kd.bos.mservice.fullgc.FullGcManage;
import kd.bos.mservice.memory.event.MemoryIsolateEvent;
import kd.bos.mservice.monitor.assistant.ThreadStackUtils;

/**
 * FullGc状态
 */
public class FullgcStatusIndicator implements StatusIndicator{

	@Override
	public boolean isUnHealth() {
		return FullGcManage.getFullGcOverloadCount() >= 3;
	}

	@Override
	public String desc() {
		return "fullgc overload for " + FullGcManage.getFullGcOverloadCount() + 
				",stack is " + ThreadStackUtils.getFormatStack(Thread.getAllStackTraces());
	}

	@Override
	public EventType getEventType() {
		return MemoryIsolateEvent.FullgcMemoryIsolateEvent.getInstance();
	}

}
