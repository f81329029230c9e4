/*
 * Checks that the memory-use indicator reports unhealthy only on the second check in a row above
 * the 70 percent overload setting, and reports healthy again once the held heap is released.
 */
package kd.bos.mservice.memory.indicator;

import static kd.bos.mservice.TestSupport.holdHeap;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.mservice.fullgc.FullGcManage;

import org.junit.jupiter.api.Test;

class OverMemoryUseStatusIndicatorTest {

	@Test
	void needsTwoUnhealthyChecksInARow() {
		System.setProperty(FullGcManage.GCOVERLOADPERCENT_KEY, "70");
		OverMemoryUseStatusIndicator indicator = new OverMemoryUseStatusIndicator();
		// The returned list keeps the allocation reachable until it is cleared.
		List<byte[]> held = holdHeap(80);
		assertFalse(indicator.isUnHealth());
		assertTrue(indicator.isUnHealth());
		held.clear();
		System.gc();
		assertFalse(indicator.isUnHealth());
	}
}
