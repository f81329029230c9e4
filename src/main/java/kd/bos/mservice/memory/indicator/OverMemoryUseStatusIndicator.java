/*
 * Flags heap overuse as reported by MemoryHealthMange, normally only after two unhealthy checks in
 * a row, and maps it to the heap overload isolation event.
 */
package kd.bos.mservice.memory.indicator;

import kd.bos.govern.eventdata.EventType;
import kd.bos.mservice.memory.MemoryHealthMange;
import kd.bos.mservice.memory.VMParams;
import kd.bos.mservice.memory.event.MemoryIsolateEvent;
import kd.bos.mservice.monitor.assistant.ThreadStackUtils;
import kd.bos.util.JVMMemoryUsage;

/**
 * 内存使用超限状态
 */
public class OverMemoryUseStatusIndicator implements StatusIndicator{
	
	private volatile boolean lastUnhealth=false;
	
	@Override
	public boolean isUnHealth() {
		// memory.overload.disable turns the check off; memory.overload.once reports the first
		// unhealthy check directly.
		if (Boolean.getBoolean("memory.overload.disable")) {
			return false;
		}
		boolean unhealth = MemoryHealthMange.isMemoryUnhealth();
		if (Boolean.getBoolean("memory.overload.once")) {
			return unhealth;
		}
		// The first unhealthy check stores true and returns false, and the second returns true;
		// any healthy check resets the stored flag.
		if (lastUnhealth && unhealth) {
			return true;
		}
		lastUnhealth=unhealth;
		return false;
	}

	@Override
	public String desc() {
		return "OverMemoryUseStatusIndicator : max is "+VMParams.getXmxMB()+"MB"+
				", used is " + JVMMemoryUsage.getUsedMemory_MB() +
				",stack : " + ThreadStackUtils.getFormatStack(Thread.getAllStackTraces());
	}

	@Override
	public EventType getEventType() {
		return MemoryIsolateEvent.MemoryOverloadIsolateEvent.getInstance();
	}

}
