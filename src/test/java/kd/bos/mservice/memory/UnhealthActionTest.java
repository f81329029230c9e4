/*
 * Checks that the pause action pauses this instance only when another live instance of the same
 * app is NORMAL in Redis. A NORMAL instance of a different app, or a QUARANTINE instance of this
 * app, is not enough.
 */
package kd.bos.mservice.memory;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.instance.Instance;
import kd.bos.mservice.keepalive.LivingKeeperUtils;
import kd.bos.mservice.monitor.MserviceStatusManger;
import kd.bos.redis.JedisClient;

import org.junit.jupiter.api.Test;

class UnhealthActionTest {

	static {
		// A cluster name unique to each run keeps entries left by earlier runs out of the cluster
		// hash.
		System.setProperty("clusterName", "UnhealthActionTest-" + System.nanoTime());
	}

	/**
	 * Marks an instance as live: a heartbeat field in the cluster hash holding the current millis,
	 * "##" and level 1, plus a status key that expires after 60 seconds.
	 */
	private static void liveInstance(JedisClient jedis, String instanceId, NodeStatus status) {
		jedis.hset("clusterNodeHealthValue-" + Instance.getClusterName(), LivingKeeperUtils.PRE + instanceId, System.currentTimeMillis() + "##1");
		jedis.setex("instanceIdstatus-" + instanceId, 60, status.getName());
	}

	@Test
	void pausesOnlyWhenAnotherInstanceOfTheAppIsNormal() {
		UnhealthAction action = new UnhealthAction();
		try (JedisClient jedis = LivingKeeperUtils.createNodeStatusJedisClient()) {
			liveInstance(jedis, Instance.getInstanceId(), NodeStatus.NORMAL);
			liveInstance(jedis, "otherapp-1", NodeStatus.NORMAL);
			// Instance ids are the app name, "-" and a suffix, so "-2" and "-3" belong to this app
			// while "otherapp-1" does not.
			liveInstance(jedis, Instance.getAppName() + "-2", NodeStatus.QUARANTINE);
			action.doAction(UnhealthAction.IsolateAction.PAUSED_ACTION);
			assertFalse(MserviceStatusManger.isPaused());

			liveInstance(jedis, Instance.getAppName() + "-3", NodeStatus.NORMAL);
			action.doAction(UnhealthAction.IsolateAction.PAUSED_ACTION);
			assertTrue(MserviceStatusManger.isPaused());
		}
	}
}
