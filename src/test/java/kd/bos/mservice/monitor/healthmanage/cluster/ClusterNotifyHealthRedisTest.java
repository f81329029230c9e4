/*
 * Exercises the cluster health notifier against the Redis hash clusterNodeHealthValue-<cluster>.
 * One test broadcasts this instance's worst indicator and reads it back through receiveHealth. The
 * other plants a heartbeat that is never refreshed. It expects that instance to read NORMAL at
 * first, then OVERLOAD after a 1-second interval passes without change. Later it should read
 * ERROR, with its field deleted from the hash.
 */
package kd.bos.mservice.monitor.healthmanage.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.instance.Instance;
import kd.bos.mservice.keepalive.LivingKeeperUtils;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.healthmanage.indicator.WorstIndicatorInfo;
import kd.bos.redis.JedisClient;

import org.junit.jupiter.api.Test;

class ClusterNotifyHealthRedisTest {

	private final ClusterNotifyHealth notifyer = ClusterNotifyHealthFactory.getNotifyer();

	/**
	 * Returns the listed level of one instance; orElseThrow fails the test if receiveHealth did
	 * not list that instance.
	 */
	private static int levelOf(String instanceId) {
		return ClusterHealth.getInstanceHealthInfos().stream()
				.filter(info -> info.getInstanceId().equals(instanceId))
				.findFirst().orElseThrow().getLevel();
	}

	@Test
	void broadcastHealthIsReceivedAndListed() {
		WorstIndicatorInfo worst = new WorstIndicatorInfo();
		worst.setLevel(HealthLevel.BUSY.getLevel());
		notifyer.broadcastHealth(worst);
		notifyer.receiveHealth();

		assertEquals(HealthLevel.BUSY.getLevel(), levelOf(Instance.getInstanceId()));
		assertTrue(notifyer.getClusterAppIds().contains(Instance.getInstanceId()));
		assertTrue(notifyer.getClusterAppName().contains(Instance.getAppName()));
	}

	@Test
	void unchangedInstanceTurnsOverloadThenIsRemovedAsError() throws Exception {
		// The sleeps below, 1.5 s and then another 2 s, are sized against this 1-second broadcast
		// interval.
		System.setProperty("healthmanage.broadcast.interval", "1");
		String key = "clusterNodeHealthValue-" + Instance.getClusterName();
		String instanceId = "stale-" + System.nanoTime();
		try (JedisClient jedis = LivingKeeperUtils.createLivingMonitorJedisClient()) {
			// The value is the write time in milliseconds, "##", and a level. Because the time is
			// never rewritten, the entry ages between receives.
			jedis.hset(key, LivingKeeperUtils.PRE + instanceId, System.currentTimeMillis() + "##" + HealthLevel.NORMAL.getLevel());
			notifyer.receiveHealth();
			assertEquals(HealthLevel.NORMAL.getLevel(), levelOf(instanceId));

			Thread.sleep(1500);
			notifyer.receiveHealth();
			assertEquals(HealthLevel.OVERLOAD.getLevel(), levelOf(instanceId));

			Thread.sleep(2000);
			notifyer.receiveHealth();
			assertEquals(HealthLevel.ERROR.getLevel(), levelOf(instanceId));
			assertFalse(jedis.hgetAll(key).containsKey(LivingKeeperUtils.PRE + instanceId));
		}
	}
}
