package kd.bos.cache;

/**
 * Stand-in for the platform's cache configuration keys: the names of the system properties that
 * hold a Redis URL.
 */
public class CacheConfigKeys {

	public static String getSessionlessConfigKey(String region) {
		return "redis.sessionless.url." + region;
	}

	public static String getSessionableConfigKey() {
		return "redis.sessionable.url";
	}
}
