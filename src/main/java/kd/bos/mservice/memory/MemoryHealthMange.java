/*
 * Decides whether heap usage is truly unhealthy by forcing a collection. When usage crosses a
 * threshold it allocates weakly held 1 MB blocks until FullGcManage reports a major GC, then
 * measures usage again without those blocks. lastGcTime is the state shared between the GC
 * listener and this check.
 */
package kd.bos.mservice.memory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import kd.bos.mservice.fullgc.FullGcManage;
import kd.bos.util.JVMMemoryUsage;

import org.apache.log4j.Logger;

public class MemoryHealthMange {

	private volatile static long lastGcTime = 0;

	private static Logger logger = Logger.getLogger(MemoryHealthMange.class);

	public static void recivedGcEvent() {
		lastGcTime = System.currentTimeMillis();
	}
	
	public static long getLastGcTime() {
		return lastGcTime;
	}

	public static boolean isMemoryUnhealth() {

		final long maxMemory = VMParams.getXmxMB();
		final long usedMemory = JVMMemoryUsage.getUsedMemory_MB();
		int memoryHighPercent = Integer.getInteger(FullGcManage.GCOVERLOADPERCENT_KEY, 92);
		int memoryAlarmPercent = Integer.getInteger("memory.alarm.threshold", 85);
		long usedMemoryPercent = (100 * usedMemory / maxMemory);
		// With defaults 92 and 85 this passes at any usage above 85 percent; e.g. max 4096 MB with
		// 3600 MB used is 87 percent.
		if (usedMemoryPercent > memoryHighPercent || usedMemoryPercent > memoryAlarmPercent) {
			logger.info("[quarantine] used Memory is(MB) " + usedMemory);
			Map<Integer, WeakReference> holder = new HashMap<Integer, WeakReference>(2);
			long beginTime = System.currentTimeMillis();
			// The allocation budget is 1.2 times the free memory; with 4096 and 3600 that is 595
			// blocks. If used memory already reaches max, the budget is zero or negative, the loop
			// is skipped and false is returned.
			long leftMemory = (long) ((maxMemory - usedMemory) * 1.2);
			// allocate weakly held 1MB blocks until a GC happens, then measure usage without them
			for (int i = 0; i < leftMemory; i++) {
				if (beginTime < lastGcTime || i == leftMemory - 1) {
					AtomicInteger liveBlocks = new AtomicInteger(0);
					holder.values().forEach(v -> {
						if (v.get() != null) {
							liveBlocks.incrementAndGet();
						}
					});
					// Blocks still reachable were allocated here, so each surviving MB is
					// subtracted to leave the application's own usage.
					long acctMemoryUsage = JVMMemoryUsage.getUsedMemory_MB() - liveBlocks.get();
					boolean overloaded = 100 * acctMemoryUsage / maxMemory > memoryHighPercent;
					if(overloaded) {
						logger.info("[quarantine] acctMemoryUsage Memory overload,is (MB) " + acctMemoryUsage);
					}			
					if (100 * acctMemoryUsage / maxMemory > memoryAlarmPercent) {
						// The alarm records the usage measured before the probe, not
						// acctMemoryUsage.
						StatusReceiver.memoryAlarm(maxMemory, usedMemory);
					}
					return  overloaded;
				}
				holder.put(i, new WeakReference(new byte[1024 * 1024]));
				LockSupport.parkNanos(1000);
			}
		}
		return false;
	}
}
