/*
 * Starts node health publishing and checks that the worst indicator reaches both the
 * node.health.value system property and this instance's field in the cluster Redis hash. It also
 * checks that getNodeHealth returns the same name and level. A second test checks the text of
 * percent indicators before they have a sample.
 */
package kd.bos.mservice.monitor.healthmanage.node;

import static kd.bos.mservice.TestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.instance.Instance;
import kd.bos.mservice.keepalive.LivingKeeperUtils;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.healthmanage.indicator.HeapMemoryIndicator;
import kd.bos.mservice.monitor.healthmanage.indicator.PodCpuIndicator;
import kd.bos.mservice.monitor.healthmanage.indicator.WorstIndicatorInfo;
import kd.bos.redis.JedisClient;

import org.junit.jupiter.api.Test;

class NodeHealthTest {

	@Test
	void initPublishesAndBroadcastsTheWorstIndicator() throws Exception {
		System.setProperty("healthmanage.broadcast.interval", "1");
		// a full GC a moment ago makes "fullgc" BUSY, worse than the NORMAL indicators after it
		System.gc();
		// Publishing happens after init returns, so the property and the Redis field are each
		// polled for up to 15 seconds.
		NodeHealth.init();

		String field = LivingKeeperUtils.PRE + Instance.getInstanceId();
		await(() -> System.getProperty("node.health.value") != null, 15);
		await(() -> {
			// Each poll opens a fresh client, which try-with-resources closes.
			try (JedisClient jedis = LivingKeeperUtils.createLivingMonitorJedisClient()) {
				return jedis.hgetAll("clusterNodeHealthValue-" + Instance.getClusterName()).containsKey(field);
			}
		}, 15);
		// The published text starts with "name:<indicator>,level:<number>".
		assertTrue(System.getProperty("node.health.value").startsWith("name:fullgc,level:" + HealthLevel.BUSY.getLevel()));

		WorstIndicatorInfo worst = NodeHealth.getNodeHealth();
		assertEquals("fullgc", worst.getName());
		assertEquals(HealthLevel.BUSY.getLevel(), worst.getLevel());
	}

	@Test
	void percentIndicatorsDescribeThemselvesBeforeTheirFirstSample() {
		// With no sample yet, the percent is 0, shown with two decimals after a leading space.
		assertEquals(" pod cpu percent: 0.00%", new PodCpuIndicator().getDesc());
		assertTrue(new HeapMemoryIndicator().getHealthDetail().startsWith(" heap used percent: 0.00%"));
	}
}
