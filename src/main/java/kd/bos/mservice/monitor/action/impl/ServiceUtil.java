/*
 * Helpers for actions: a local time stamp to the second, and a warning written to this class's
 * logger.
 */
package kd.bos.mservice.monitor.action.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ServiceUtil {

	private static Log logger = LogFactory.getLog(ServiceUtil.class);

	/**
	 * A time stamp fit for a file name.
	 */
	public static String getDateTime() {
		// Builds a new formatter on each call, because SimpleDateFormat instances are not safe to
		// share across threads. The result is fourteen digits, from year to second.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static void warn(String msg) {
		logger.warn(msg);
	}
}
