/*
 * Checks how DumpFileManage derives its dump directory from VMParams' dumpPath, and when it treats
 * a dump file as finished.
 */
package kd.bos.mservice.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class DumpFileManageTest {

	/**
	 * Writes VMParams' private static dumpPath directly, so getDumpPath is tested without JVM
	 * options.
	 */
	private static String dumpPathFor(String heapDumpPath) throws Exception {
		Field field = VMParams.class.getDeclaredField("dumpPath");
		field.setAccessible(true);
		field.set(null, heapDumpPath);
		return DumpFileManage.getDumpPath();
	}

	@Test
	void dumpPathComesFromHeapDumpPathElseUserDir() throws Exception {
		String userDir = System.getProperty("user.dir");
		assertEquals(userDir, dumpPathFor(null));
		// A path to a file gives its parent directory with either slash style. A bare file name,
		// or a file directly under the root, falls back to user.dir.
		assertEquals("/data/dumps", dumpPathFor("/data/dumps"));
		assertEquals("/data/dumps", dumpPathFor("/data/dumps/heap.hprof"));
		assertEquals("C:\\dumps", dumpPathFor("C:\\dumps\\heap.bin"));
		assertEquals(userDir, dumpPathFor("heap.hprof"));
		assertEquals(userDir, dumpPathFor("/heap.hprof"));
	}

	@Test
	void dumpHasFinishedOnceUnchangedLongEnough() throws Exception {
		// A newly created file was modified just now, so it is not yet finished. Dating it back 31
		// seconds makes it finished, and once deleted it is not finished.
		Path file = Files.createTempFile("heap", ".hprof");
		assertFalse(DumpFileManage.hasFinish(file.toString()));
		Files.setLastModifiedTime(file, FileTime.from(Instant.now().minusSeconds(31)));
		assertTrue(DumpFileManage.hasFinish(file.toString()));
		Files.delete(file);
		assertFalse(DumpFileManage.hasFinish(file.toString()));
	}
}
