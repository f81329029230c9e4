package kd.bos.mservice.monitor;

import kd.bos.mservice.monitor.healthmanage.node.NodeHealth;

/**
 * Creates the service status and says whether the service is paused. The host stops dispatching
 * requests to a paused node.
 */
public class MserviceStatusManger {

	private static volatile boolean paused = false;

	public static MserviceStatus createMserviceStatus() {
		return new MserviceStatus(NodeHealth.getNodeHealth());
	}

	public static void pause() {
		paused = true;
	}

	public static boolean isPaused() {
		return paused;
	}
}
