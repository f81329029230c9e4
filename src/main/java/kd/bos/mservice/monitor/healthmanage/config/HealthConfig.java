package kd.bos.mservice.monitor.healthmanage.config;

public class HealthConfig {

	/**
	 * Seconds between two broadcasts of the node's health.
	 */
	public static int getBroadcastNotifyInterval() {
		return Integer.getInteger("healthmanage.broadcast.interval", 10);
	}
}
