/*
 * Keeps the overload counter held by FullGcManage up to date after each major GC. An overloaded GC
 * adds one and logs a warning with the new count. A recovered GC sets the counter back to zero, so
 * the counter is the run of overloaded GCs since the last recovery.
 */
package kd.bos.mservice.fullgc;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Counts overloaded full GCs in a row; three or more make the node unhealthy.
 */
public class FullGcRegisterMetricListener implements FullGcListener {

	private static Log log = LogFactory.getLog(FullGcRegisterMetricListener.class);

	@Override
	public String name() {
		return "fullgcRegisterMetric";
	}

	@Override
	public void overloadAction(long gcDuration, MemoryRecycle recycle) {
		FullGcManage.setFullGcOverloadCount(FullGcManage.getFullGcOverloadCount() + 1);
		log.warn("fullgc overload count " + FullGcManage.getFullGcOverloadCount() + ", duration " + gcDuration + " ms, " + recycle);
	}

	@Override
	public void recoverAction(long gcDuration, MemoryRecycle recycle) {
		FullGcManage.setFullGcOverloadCount(0);
		log.info("fullgc recovered, duration " + gcDuration + " ms, " + recycle);
	}
}
