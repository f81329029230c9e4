/*
 * Static cluster state shared across threads. It holds a concurrent String-to-String map that is
 * handed out for callers to fill, and a list of per-instance health that updateHealth replaces
 * whole and HealthReporter reads.
 */
package kd.bos.mservice.monitor.healthmanage.cluster;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cluster's nodes as last received: their hosts and their health.
 */
public class ClusterHealth {

	private static final Map<String, String> instancehostsMap = new ConcurrentHashMap<>(4);

	/**
	 * The reference is volatile and starts as an empty list, so readers see either the old list or
	 * the new one. Writers replace the list rather than edit it.
	 */
	private static volatile List<InstanceHealthInfo> instanceHealthInfos = Collections.emptyList();

	public static Map<String, String> getInstancehostsMap() {
		return instancehostsMap;
	}

	public static void updateHealth(List<InstanceHealthInfo> healthInfos) {
		instanceHealthInfos = healthInfos;
	}

	public static List<InstanceHealthInfo> getInstanceHealthInfos() {
		return instanceHealthInfos;
	}
}
