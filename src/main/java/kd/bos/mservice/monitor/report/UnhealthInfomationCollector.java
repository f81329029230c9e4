/*
 * For each named indicator, builds one warning with the indicator's detail, then one section per
 * diagnosis type it asks for. Three types are recognized: "fullgcinfo" (text stored by
 * FullGCAssistDiagnose), "stack" (all thread stacks) and "topthread" (the threads with most CPU
 * time). Any other type gets only its label. Each name must be registered in IndicatorChain.
 */
package kd.bos.mservice.monitor.report;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.assistant.FullGCAssistDiagnose;
import kd.bos.mservice.monitor.assistant.ThreadStackUtils;
import kd.bos.mservice.monitor.healthmanage.indicator.IndicatorChain;
import kd.bos.mservice.monitor.items.Indicator;

/**
 * Logs what helps to diagnose the unhealthy indicators.
 */
public class UnhealthInfomationCollector {

	private static final int TOP_THREADS = 5;
	private static Log log = LogFactory.getLog(UnhealthInfomationCollector.class);

	public static void notifyCollect(Set<String> indicatorNames) {
		for (String name : indicatorNames) {
			Indicator indicator = IndicatorChain.getInstance().getIndicators().get(name);
			// A name missing from IndicatorChain gives null here, so getHealthDetail throws and
			// the names after it are not logged.
			StringBuilder sb = new StringBuilder("unhealthy ").append(name).append(":").append(indicator.getHealthDetail());
			for (String type : indicator.getAssistDiagnoseType()) {
				sb.append("\r\n").append(type).append(":");
				if ("fullgcinfo".equals(type)) {
					// This is null until some GC info has been stored, in which case StringBuilder
					// appends "null".
					sb.append(FullGCAssistDiagnose.getInstance().getLastGcInfo());
				} else if ("stack".equals(type)) {
					// Captures every live thread at this moment, so the entry can be long.
					sb.append(ThreadStackUtils.getFormatStack(Thread.getAllStackTraces()));
				} else if ("topthread".equals(type)) {
					sb.append(getTopThreads());
				}
			}
			log.warn(sb.toString());
		}
	}

	/**
	 * The threads that used the most CPU time.
	 */
	private static String getTopThreads() {
		// getThreadCpuTime gives -1 for a thread that has died or when CPU time measurement is
		// disabled, so such threads sort last.
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// One reading per thread: times read again while sorting could change and break the order.
		Map<Long, Long> cpuTimes = new HashMap<>();
		for (long id : bean.getAllThreadIds()) {
			cpuTimes.put(id, bean.getThreadCpuTime(id));
		}
		StringBuilder sb = new StringBuilder();
		cpuTimes.entrySet().stream()
				.sorted(Map.Entry.<Long, Long>comparingByValue().reversed())
				.limit(TOP_THREADS)
				.forEach(e -> {
					// A thread can end between the two reads, in which case getThreadInfo returns
					// null and the thread is skipped, so fewer than five lines can appear.
					// Nanoseconds are shown as whole milliseconds: 2,500,000,000 ns prints as 2500
					// ms.
					ThreadInfo info = bean.getThreadInfo(e.getKey());
					if (info != null) {
						sb.append("\r\n\"").append(info.getThreadName()).append("\" ").append(info.getThreadState())
								.append(" cpu ").append(e.getValue() / 1000000).append(" ms");
					}
				});
		return sb.toString();
	}
}
