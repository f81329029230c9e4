/*
 * Test helpers. await polls a condition every 200 ms and fails with "timed out" once the limit
 * passes. holdHeap fills the heap to a target share so memory checks can trigger.
 */
package kd.bos.mservice;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class TestSupport {

	public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(200);
		}
	}

	/**
	 * Holds heap until percent of -Xmx is in use, in blocks below G1's humongous size.
	 */
	public static List<byte[]> holdHeap(int percent) {
		System.gc();
		Runtime rt = Runtime.getRuntime();
		// The shortfall from the target after a GC. With a 1024 MB max, 300 MB in use and percent
		// 92, it holds about 642 MB, rounded up to the next 64 KB block. A negative shortfall
		// holds nothing.
		long toHold = rt.maxMemory() * percent / 100 - (rt.totalMemory() - rt.freeMemory());
		List<byte[]> held = new ArrayList<>();
		for (long n = 0; n < toHold; n += 64 * 1024) {
			held.add(new byte[64 * 1024]);
		}
		return held;
	}
}
