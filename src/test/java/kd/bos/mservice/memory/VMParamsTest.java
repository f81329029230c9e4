/*
 * Checks how VMParams reads this JVM's own launch arguments, and how it turns an -Xmx value into
 * megabytes.
 */
package kd.bos.mservice.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class VMParamsTest {

	@Test
	void readsTheTestJvmArguments() {
		// surefire starts the test JVM with -Xmx256m -XX:HeapDumpPath=target/dumps -XX:+HeapDumpOnOutOfMemoryError
		assertEquals(256, VMParams.getXmxMB());
		assertTrue(Paths.get(VMParams.getDumpPath()).endsWith(Paths.get("target", "dumps")));
		assertTrue(VMParams.isIsHeapDumpOnOutOfMemeoryError());
	}

	@Test
	void xmxUnitsAreTurnedIntoMB() throws Exception {
		// parseXmxValue is private and static, so it is reached through reflection and invoked
		// with a null target.
		Method parse = VMParams.class.getDeclaredMethod("parseXmxValue", String.class);
		parse.setAccessible(true);
		// Each unit is scaled to MB: 2048k is 2, 2g is 2048, and 1t is 1024 × 1024. A bare number
		// counts as bytes, so 536870912 / 1048576 = 512.
		assertEquals(2L, parse.invoke(null, "-Xmx2048k"));
		assertEquals(512L, parse.invoke(null, "-Xmx512M"));
		assertEquals(2048L, parse.invoke(null, "-Xmx2g"));
		assertEquals(1024L * 1024, parse.invoke(null, "-Xmx1t"));
		assertEquals(512L, parse.invoke(null, "-Xmx536870912"));
	}
}
