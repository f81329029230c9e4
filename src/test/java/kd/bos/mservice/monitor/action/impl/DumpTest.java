/*
 * Runs the dump action once against a temporary directory. It expects a non-empty heap dump under
 * the action's own file name, which the dump file lookup then finds in that directory.
 */
package kd.bos.mservice.monitor.action.impl;

import static kd.bos.mservice.TestSupport.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import kd.bos.mservice.memory.DumpFileManage;
import kd.bos.mservice.monitor.action.ActionParam;

import org.junit.jupiter.api.Test;

class DumpTest {

	@Test
	void executeWritesTheNamedHeapDump() throws Exception {
		Path dumpDir = Files.createTempDirectory(Paths.get("target"), "dump");
		System.setProperty(Dump.DUMPPATH_KEY, dumpDir.toString());

		Dump dump = (Dump) new Dump().withParam(new ActionParam());
		dump.execute();

		// The test polls for up to 30 seconds for the file to grow past zero bytes, rather than
		// checking right after execute.
		await(() -> new File(dump.getDumpFullName()).length() > 0, 30);
		assertEquals(dump.getDumpFullName(), DumpFileManage.getDumpFileIfExists(dumpDir.toString()));
	}
}
