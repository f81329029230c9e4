/*
 * Drives the memory status checker through an out-of-memory episode on this instance. The test
 * expects NORMAL before any OOM, and QUARANTINE once a thread has died of OutOfMemoryError and a
 * single .hprof dump appears in the configured directory. It expects STOP only after that dump has
 * gone unchanged for the configured quiet time. Along the way it checks that a normal notification
 * lifts neither QUARANTINE nor STOP.
 */
package kd.bos.mservice.memory;

import static kd.bos.mservice.TestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import kd.bos.instance.Instance;
import kd.bos.mservice.memory.event.MemoryIsolateEvent;

import org.junit.jupiter.api.Test;

class StatusCheckerTest {

	@Test
	void oomQuarantinesDumpsAndStopsOnceTheDumpHasFinished() throws Exception {
		Path dumpDir = Files.createTempDirectory(Paths.get("target"), "quarantine");
		// These properties are set before the first check, so the checker can read the dump
		// directory, the enable switch and the 3-second quiet window.
		System.setProperty("dump.path", dumpDir.toString());
		System.setProperty("memory.checker.enable", "true");
		System.setProperty("dumpfile.finish.afterSecondsNotChanged", "3");

		StatusChecker.check();
		assertEquals(NodeStatus.NORMAL, StatusReceiver.getDistributeStatus(Instance.getInstanceId()));

		// The thread dies of an uncaught OutOfMemoryError without filling the heap, and join
		// ensures it has died before the next check.
		Thread dying = new Thread(() -> {
			throw new OutOfMemoryError("test");
		});
		dying.start();
		dying.join();

		StatusChecker.check();
		assertEquals(NodeStatus.QUARANTINE, StatusReceiver.getDistributeStatus(Instance.getInstanceId()));
		await(() -> dumpDir.toFile().list((dir, name) -> name.endsWith(".hprof")).length == 1, 30);
		// the dump has not been quiet for 3 s yet: a normal check brings neither STOP nor NORMAL
		StatusNotify.getInstance().notifyNormal();
		assertEquals(NodeStatus.QUARANTINE, StatusReceiver.getStatus());

		// The check runs inside the wait because STOP is expected only from a check made after the
		// dump has been quiet for 3 seconds.
		await(() -> {
			StatusChecker.check();
			return StatusReceiver.getStatus() == NodeStatus.STOP;
		}, 60);
		assertEquals(NodeStatus.STOP, StatusReceiver.getDistributeStatus(Instance.getInstanceId()));
		StatusNotify.getInstance().notifyNormal();
		assertEquals(NodeStatus.STOP, StatusReceiver.getStatus());
		// the OOM event was reached before its root, which still lists every subtype
		assertEquals(List.of(MemoryIsolateEvent.OOMMemoryIsolateEvent.getInstance(), MemoryIsolateEvent.FullgcMemoryIsolateEvent.getInstance(),
				MemoryIsolateEvent.MemoryOverloadIsolateEvent.getInstance()), MemoryIsolateEvent.getInstance().getSubTypes());
	}
}
