/*
 * Turns a map from threads to frames, such as the one Thread.getAllStackTraces returns, into
 * jstack-like text. Each thread starts a new line with its quoted name and state, followed by one
 * CRLF-tab "at" line per frame.
 */
package kd.bos.mservice.monitor.assistant;

import java.util.Map;

public class ThreadStackUtils {

	/**
	 * Each thread's name, state and frames as text.
	 */
	public static String getFormatStack(Map<Thread, StackTraceElement[]> stacks) {
		StringBuilder sb = new StringBuilder();
		stacks.forEach((thread, frames) -> {
			sb.append("\r\n\"").append(thread.getName()).append("\" ").append(thread.getState());
			for (StackTraceElement frame : frames) {
				sb.append("\r\n\tat ").append(frame);
			}
		});
		return sb.toString();
	}
}
