/*
 * Gives every caller one shared notifier, the Redis-backed ClusterNotifyHealthRedis built when
 * this class loads.
 */
package kd.bos.mservice.monitor.healthmanage.cluster;

import kd.bos.mservice.monitor.healthmanage.cluster.redis.ClusterNotifyHealthRedis;

public class ClusterNotifyHealthFactory {

	private static final ClusterNotifyHealth notifyer = new ClusterNotifyHealthRedis();

	public static ClusterNotifyHealth getNotifyer() {
		return notifyer;
	}
}
