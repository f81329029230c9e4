/*
 * Sets MserviceStatusManger's shared paused flag, logs the indicator and description from the
 * parameters, then blocks the calling thread for the configured wait. withParam must be called
 * before execute, because execute reads param.
 */
package kd.bos.mservice.monitor.action.impl;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.MserviceStatusManger;
import kd.bos.mservice.monitor.action.AbstractAction;

/**
 * Takes the node out of service.
 */
public class Pause extends AbstractAction {

	private static Log logger = LogFactory.getLog(Pause.class);

	@Override
	public void execute() {
		MserviceStatusManger.pause();
		logger.warn("pause service for " + param.getIndicator() + ": " + param.getDesc());
		waitSeconds();
	}
}
