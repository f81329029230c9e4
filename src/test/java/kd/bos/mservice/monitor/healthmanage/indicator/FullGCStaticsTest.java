/*
 * Tests the fullgc indicator taken from the indicator chain. It covers the actions returned for a
 * given overload count, how the health level moves with full GCs forced by System.gc(), and how
 * configuration sets the enabled flag. The overload count is static state in FullGcManage, so it
 * is set back to zero after each test to keep the tests independent.
 */
package kd.bos.mservice.monitor.healthmanage.indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.mservice.fullgc.FullGcManage;
import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.MserviceStatusManger;
import kd.bos.mservice.monitor.action.Action;
import kd.bos.mservice.monitor.action.impl.Dump;
import kd.bos.mservice.monitor.action.impl.Pause;
import kd.bos.mservice.monitor.action.impl.Restart;
import kd.bos.mservice.monitor.healthmanage.ServiceHealthIndicatorConfig;
import kd.bos.mservice.monitor.items.Indicator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FullGCStaticsTest {

	static {
		// Set when the class loads, ahead of the field below reaching the indicator chain.
		System.setProperty("healthmanage.fullgc.normalGcBefore", "2000");
	}

	private final Indicator fullgc = IndicatorChain.getInstance().getIndicators().get("fullgc");

	@AfterEach
	void resetOverloadCount() {
		FullGcManage.setFullGcOverloadCount(0);
	}

	@Test
	void overloadCountOfThreeGivesPauseDumpRestart() {
		assertTrue(fullgc.actionsWhenExceptions().isEmpty());
		// At a count of 0 no actions are returned. At 3 exactly three come back, in the order
		// Pause, Dump, Restart.
		FullGcManage.setFullGcOverloadCount(3);
		List<Action> actions = fullgc.actionsWhenExceptions();
		assertEquals(3, actions.size());
		assertInstanceOf(Pause.class, actions.get(0));
		assertInstanceOf(Dump.class, actions.get(1));
		assertInstanceOf(Restart.class, actions.get(2));

		// Only the first action is run, and its effect is read back through MserviceStatusManger.
		actions.get(0).execute();
		assertTrue(MserviceStatusManger.isPaused());
	}

	@Test
	void levelFollowsTheTimeSinceAndBetweenFullGcs() throws Exception {
		assertEquals(HealthLevel.NORMAL, fullgc.getHealthLevel());
		// right after its end a GC still counts as running, so each check waits a little
		System.gc();
		Thread.sleep(300);
		// the first full GC seen has no previous one close to it
		assertEquals(HealthLevel.BUSY, fullgc.getHealthLevel());
		System.gc();
		Thread.sleep(300);
		// A second full GC about 300 ms after the first reads as OVERLOAD.
		assertEquals(HealthLevel.OVERLOAD, fullgc.getHealthLevel());
		// normalGcBefore is configured to 2000 ms
		Thread.sleep(2500);
		assertEquals(HealthLevel.NORMAL, fullgc.getHealthLevel());
	}

	@Test
	void configuredEnableGivesWayToTheDefault() {
		// A configured false is honoured; clearing the property and configuring again brings back
		// enabled.
		System.setProperty("healthmanage.fullgc.enable", "false");
		ServiceHealthIndicatorConfig.configure(fullgc);
		assertFalse(fullgc.isEnable());
		System.clearProperty("healthmanage.fullgc.enable");
		ServiceHealthIndicatorConfig.configure(fullgc);
		assertTrue(fullgc.isEnable());
	}
}
