package kd.bos.redis;

import java.net.URI;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Jedis;

/**
 * Stand-in for the platform's Redis client: a thin wrapper over a Jedis connection.
 */
public class JedisClient implements AutoCloseable {

	private final Jedis jedis;

	JedisClient(String url) {
		jedis = new Jedis(URI.create(url));
	}

	public String setex(String key, long seconds, String value) {
		return jedis.setex(key, seconds, value);
	}

	public String get(String key) {
		return jedis.get(key);
	}

	public long hset(String key, String field, String value) {
		return jedis.hset(key, field, value);
	}

	public Map<String, String> hgetAll(String key) {
		return jedis.hgetAll(key);
	}

	public long hdel(String key, String... fields) {
		return jedis.hdel(key, fields);
	}

	public long sadd(String key, String... members) {
		return jedis.sadd(key, members);
	}

	public Set<String> smembers(String key) {
		return jedis.smembers(key);
	}

	/**
	 * The time is epoch seconds, as Redis's EXPIREAT takes it.
	 */
	public long expireAt(String key, long unixTime) {
		return jedis.expireAt(key, unixTime);
	}

	@Override
	public void close() {
		jedis.close();
	}
}
