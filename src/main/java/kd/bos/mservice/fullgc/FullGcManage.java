/*
 * Registers this object with the platform MBean server for GC notifications from the
 * old-generation collector (G1 or Parallel). At the end of each major GC it logs the details,
 * records the event time in MemoryHealthMange, and compares summed heap usage before and after the
 * collection against configurable percentages. If usage was high and the collection barely reduced
 * it, every registered FullGcListener gets overloadAction; if usage dropped a lot, they get
 * recoverAction instead. listen must be called to start watching and then blocks its thread, while
 * notifications arrive on JMX threads.
 */
package kd.bos.mservice.fullgc;

import com.sun.management.GarbageCollectionNotificationInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.memory.MemoryHealthMange;

public class FullGcManage implements NotificationListener {

	private static Log log = LogFactory.getLog(FullGcManage.class);

	/**
	 * Listeners keyed by name, so a second listener with the same name replaces the first; the
	 * concurrent map lets handleNotification iterate on a JMX thread.
	 */
	private static Map<String, FullGcListener> listeners = new ConcurrentHashMap<String, FullGcListener>();

	static {
		FullGcRegisterMetricListener gcMetric = new FullGcRegisterMetricListener();
		listeners.put(gcMetric.name(), gcMetric);
	}
	
	/**
	 * Set in listen from the last matching collector bean and read in handleNotification to pick
	 * the "G1 " or "PS " prefix passed to MemoryRecycle.sum.
	 */
	private volatile boolean isG1 = false;
	
	private static int fullGcOverloadCount = 0;
	
	public static int getFullGcOverloadCount() {
		return fullGcOverloadCount;
	}

	public static void setFullGcOverloadCount(int fullGcOverloadCount) {
		FullGcManage.fullGcOverloadCount = fullGcOverloadCount;
	}

	public static final String GCOVERLOADPERCENT_KEY = "fullgc.overload.recycle.percent";
	
	public static final String GCRECOEVERPERCENT_KEY = "fullgc.overload.recover.percent";

	@SuppressWarnings("restriction")
	public void listen() throws Exception {

		List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
		for (GarbageCollectorMXBean gcBean : gcBeans) {
			// Only the old-generation collectors of G1 and Parallel are watched; with another
			// collector nothing is registered and no notifications arrive.
			if (gcBean.getName().equals("G1 Old Generation") || gcBean.getName().equals("PS MarkSweep")) {
				isG1 = gcBean.getName().equals("G1 Old Generation");
				ObjectName objName = gcBean.getObjectName();
				NotificationFilter filter = new NotificationFilter() {
					private static final long serialVersionUID = 1L;

					@Override
					public boolean isNotificationEnabled(Notification notification) {
						return notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION);
					}
				};
				ManagementFactory.getPlatformMBeanServer().addNotificationListener(objName, this, filter, null);
			}
		}
		log.info("Full GC listener started.");
		
		// Keeps the calling thread parked after registration; only an interrupt ends it, which
		// surfaces as InterruptedException from listen.
		for(int ii=0;ii<Integer.MAX_VALUE;ii++) {
			Thread.sleep(Long.MAX_VALUE);
		}
	}
	
	@SuppressWarnings("restriction")
	@Override
	public void handleNotification(Notification notification, Object handback) {

		GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo
				.from((CompositeData) notification.getUserData());
		// Young collections are ignored; only the end of a major collection is evaluated.
		if (info.getGcAction().equals("end of major GC")) {

			// GcInfo times are milliseconds since the JVM started.
			long jvmStartTime = ManagementFactory.getRuntimeMXBean().getStartTime();
			StringBuilder sb = new StringBuilder();
			sb.append("\r\n").append("fullgc event occurred:");
			sb.append("\r\n").append("GC action: ").append(info.getGcAction());
			sb.append("\r\n").append("GC name: ").append(info.getGcName());
			sb.append("\r\n").append("GC cause: ").append(info.getGcCause());
			// Adding the JVM start time turns the GcInfo offsets into wall-clock dates.
			sb.append("\r\n").append("GC start time: ").append(new Date(jvmStartTime + info.getGcInfo().getStartTime()));
			sb.append("\r\n").append("GC end time: ").append(new Date(jvmStartTime + info.getGcInfo().getEndTime()));
			sb.append("\r\n").append("GC duration: ").append(info.getGcInfo().getDuration()).append(" ms");
			sb.append("\r\n").append("GC memory usage before: ").append(info.getGcInfo().getMemoryUsageBeforeGc());
			sb.append("\r\n").append("GC memory usage after: ").append(info.getGcInfo().getMemoryUsageAfterGc());

			log.warn(sb.toString());
			
			List<MemoryRecycle> ls = MemoryRecycle.parseRecycleInfo(info.getGcInfo());
			String keyPre = isG1 ? "G1 " : "PS ";
			MemoryRecycle summ = MemoryRecycle.sum(ls, keyPre);
			
			// Defaults are 90 and 60 percent; MemoryHealthMange reads the same overload key with a
			// default of 92.
			int overloadPercent = Integer.getInteger(GCOVERLOADPERCENT_KEY, 90);
			int recoverPercent = Integer.getInteger(GCRECOEVERPERCENT_KEY, 60);
			long useBefore = summ.getUseBefore();

			long useAfter = summ.getAfter();
			long max = summ.getMax();
			// Recorded before the threshold checks, so every major GC moves lastGcTime, which
			// isMemoryUnhealth waits on.
			MemoryHealthMange.recivedGcEvent();
			// Overload needs usage above overloadPercent of max before the GC and the GC freeing
			// less than (100 - overloadPercent) percent of it. For example, max 1000, before 950,
			// after 900 gives 95000 > 90000 and 90000 > 85500, so it counts as overload. Recovery
			// needs usage after to be under recoverPercent of usage before: before 950, after 400
			// gives 40000 < 57000. Between the two cases no listener is called.
			if (useBefore * 100 > max * overloadPercent && useAfter * 100 > useBefore * overloadPercent) {
				listeners.forEach((k, v) -> {
					try {
						// Each listener's failure is logged and swallowed so the remaining
						// listeners still run.
						v.overloadAction(info.getGcInfo().getDuration(), summ);
					} catch (Exception e) {
						log.error("doAction for fullgc error,"+k, e);
					}
				});
			} else if (useAfter * 100 < useBefore * recoverPercent) {
				listeners.forEach((k, v) -> {
					try {
						v.recoverAction(info.getGcInfo().getDuration(), summ);
					} catch (Exception e) {
						log.error("doAction for fullgc error,"+k, e);
					}
				});
			}
		}
	}
}
