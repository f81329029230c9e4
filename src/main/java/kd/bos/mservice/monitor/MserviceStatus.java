package kd.bos.mservice.monitor;

import kd.bos.mservice.monitor.healthmanage.indicator.WorstIndicatorInfo;

/**
 * The service's status on this node: its health.
 */
public class MserviceStatus {

	private final WorstIndicatorInfo nodeHealthLevel;

	public MserviceStatus(WorstIndicatorInfo nodeHealthLevel) {
		this.nodeHealthLevel = nodeHealthLevel;
	}

	public WorstIndicatorInfo getNodeHealthLevel() {
		return nodeHealthLevel;
	}
}
