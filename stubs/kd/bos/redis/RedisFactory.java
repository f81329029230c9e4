package kd.bos.redis;

import java.util.Objects;

/**
 * Stand-in for the platform's Redis factory: a client over a real Redis server at the URL.
 */
public class RedisFactory {

	public static JedisClient getJedisClient(String url) {
		return new JedisClient(Objects.requireNonNull(url, "redis url is not configured"));
	}
}
