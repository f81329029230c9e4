/*
 * Calls the private getRedisUrl by reflection and sets system properties one at a time to show the
 * lookup order. The nodestatus sub-region URL comes first, then the livingkeeper URL, then the
 * sessionable URL.
 */
package kd.bos.mservice.keepalive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class LivingKeeperUtilsTest {

	@Test
	void redisUrlFallsBackFromSubRegionToLivingkeeperToSessionable() throws Exception {
		Method getRedisUrl = LivingKeeperUtils.class.getDeclaredMethod("getRedisUrl", String.class);
		getRedisUrl.setAccessible(true);
		System.setProperty("redis.sessionable.url", "redis://sessionable");
		assertEquals("redis://sessionable", getRedisUrl.invoke(null, "nodestatus"));

		System.setProperty("redis.sessionless.url.livingkeeper", "redis://livingkeeper");
		assertEquals("redis://livingkeeper", getRedisUrl.invoke(null, "nodestatus"));

		System.setProperty("redis.sessionless.url.nodestatus", "redis://nodestatus");
		assertEquals("redis://nodestatus", getRedisUrl.invoke(null, "nodestatus"));
		// With a null sub-region name, the nodestatus property is not consulted, so the
		// livingkeeper URL wins. The properties stay set for later tests in the same JVM.
		assertEquals("redis://livingkeeper", getRedisUrl.invoke(null, (Object) null));
	}
}
