/*
 * Sets the GC overload percentage to 70 and the alarm threshold to 60 in a static block, so they
 * are in place before the test runs. The test then holds 80% of the heap and expects an unhealthy
 * result and an alarm naming the max heap.
 */
package kd.bos.mservice.memory;

import static kd.bos.mservice.TestSupport.holdHeap;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.mservice.fullgc.FullGcManage;

import org.junit.jupiter.api.Test;

class MemoryHealthMangeTest {

	static {
		System.setProperty(FullGcManage.GCOVERLOADPERCENT_KEY, "70");
		System.setProperty("memory.alarm.threshold", "60");
	}

	@Test
	void heldHeapIsOverloadAndWritesTheAlarm() {
		// The test expects no alarm beforehand, so it relies on being the first to raise one in
		// its JVM.
		assertNull(StatusReceiver.getAlarm());
		List<byte[]> held = holdHeap(80);
		assertTrue(MemoryHealthMange.isMemoryUnhealth());
		assertTrue(StatusReceiver.getAlarm().startsWith("max: " + VMParams.getXmxMB() + "MB,used: "));
		held.clear();
	}
}
