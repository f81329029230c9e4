/*
 * Base for actions that hold their ActionParam. withParam stores it and returns this for chaining,
 * and must be called before waitSeconds, which reads it.
 */
package kd.bos.mservice.monitor.action;

import java.util.concurrent.locks.LockSupport;

public abstract class AbstractAction implements Action {

	protected ActionParam param;

	@Override
	public Action withParam(ActionParam param) {
		this.param = param;
		return this;
	}

	protected void waitSeconds() {
		// Zero or negative seconds skip the wait.
		if (param.getWaitSeconds() > 0){
			// Seconds become nanoseconds, so 5 becomes 5,000,000,000; parkNanos may return early.
			LockSupport.parkNanos(param.getWaitSeconds() * 1000000000L);
		}
	}
}
