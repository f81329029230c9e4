package kd.bos.util;

import java.lang.management.ManagementFactory;

/**
 * Stand-in for the platform's memory probe: heap in use, in MB.
 */
public class JVMMemoryUsage {

	public static long getUsedMemory_MB() {
		return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed() / (1024 * 1024);
	}
}
