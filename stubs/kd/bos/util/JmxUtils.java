package kd.bos.util;

import java.lang.management.ManagementFactory;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's JMX helper: an attribute from the platform MBean server, null on
 * failure.
 */
public class JmxUtils {

	private static Logger logger = Logger.getLogger(JmxUtils.class);

	public static Object getAtt(String objectName, String attribute) {
		return getAtt(objectName, attribute, true);
	}

	public static Object getAtt(String objectName, String attribute, boolean logError) {
		try {
			return ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName(objectName), attribute);
		} catch (Exception e) {
			if (logError) {
				logger.error("get " + objectName + " " + attribute + " error", e);
			}
			return null;
		}
	}
}
