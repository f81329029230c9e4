/*
 * Runs FullGcManage.listen on a daemon thread and fills the heap to 92%, so a forced GC leaves it
 * overloaded and the counter rises. It then releases the blocks, so the next GC recovers and the
 * counter returns to zero.
 */
package kd.bos.mservice.fullgc;

import static kd.bos.mservice.TestSupport.await;
import static kd.bos.mservice.TestSupport.holdHeap;

import java.util.List;

import org.junit.jupiter.api.Test;

class FullGcManageTest {

	@Test
	void overloadedFullGcCountsAndFreeingFullGcResets() throws Exception {
		Thread listener = new Thread(() -> {
			try {
				new FullGcManage().listen();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		listener.setDaemon(true);
		listener.start();
		// Gives the listener thread time to start before the first forced GC.
		Thread.sleep(500);

		List<byte[]> held = holdHeap(92);
		System.gc();
		await(() -> FullGcManage.getFullGcOverloadCount() >= 1, 20);

		held.clear();
		System.gc();
		await(() -> FullGcManage.getFullGcOverloadCount() == 0, 20);
	}
}
