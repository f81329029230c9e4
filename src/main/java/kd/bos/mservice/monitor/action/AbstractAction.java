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
		if (param.getWaitSeconds() > 0) {
			LockSupport.parkNanos(param.getWaitSeconds() * 1000000000L);
		}
	}
}
