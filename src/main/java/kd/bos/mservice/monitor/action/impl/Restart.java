package kd.bos.mservice.monitor.action.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.action.AbstractAction;

/**
 * Ends the JVM with a non-zero status, so that the container's supervisor starts it again.
 */
public class Restart extends AbstractAction {

	private static Log logger = LogFactory.getLog(Restart.class);

	@Override
	public void execute() {
		waitSeconds();
		logger.warn("restart for " + param.getIndicator() + ": " + param.getDesc());
		System.exit(1);
	}
}
