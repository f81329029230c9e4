/*
 * Builds Redis key prefixes scoped to the cluster and resolves, from system properties, which
 * Redis URL the living-monitor and node-status clients use.
 */
package kd.bos.mservice.keepalive;

import kd.bos.cache.CacheConfigKeys;
import kd.bos.instance.Instance;
import kd.bos.redis.JedisClient;
import kd.bos.redis.RedisFactory;

public class LivingKeeperUtils {

	public static final String clusterKey = "clusterLivingMap-"+Instance.getClusterName();
	
	private static final String shareClusterKey = System.getProperty("cluster.share.name");
    /**
     * When the cluster.share.name property is set it replaces the cluster name, so several
     * clusters share one prefix.
     */
    public static final String PRE= "clusterinstance-"+(shareClusterKey == null? Instance.getClusterName(): shareClusterKey)+"-";
	
	public static JedisClient createLivingMonitorJedisClient() {
		return RedisFactory.getJedisClient(getRedisUrl(null));
	}

	public static JedisClient createNodeStatusJedisClient() {
		return RedisFactory.getJedisClient(getRedisUrl("nodestatus"));
	}

	/**
	 * Tries the subRegion's sessionless key, then the livingkeeper sessionless key, then the
	 * sessionable key, and returns null if none is set. A null subRegion skips the first step.
	 */
	private static String getRedisUrl(String subRegion) {
		String url = null;
		if (subRegion != null) {
			String configKey = CacheConfigKeys.getSessionlessConfigKey(subRegion);
			url = System.getProperty(configKey);
		}
		if (url == null) {
			String configKey = CacheConfigKeys.getSessionlessConfigKey("livingkeeper");
			url = System.getProperty(configKey);
		}
		if (url == null) {
			String configKey = CacheConfigKeys.getSessionableConfigKey();
			url = System.getProperty(configKey);
		}
		return url;
	}
}
