package kd.bos.govern.eventdata.reporter;

import kd.bos.govern.eventdata.EventType;

import org.apache.log4j.Logger;

/**
 * Stand-in for the platform's event-data server: writes the event and its data to the log.
 */
public class EventDataReporter {

	private static Logger logger = Logger.getLogger(EventDataReporter.class);

	public static void report(EventType eventType, String data) {
		logger.warn("event " + eventType.getParentName() + "/" + eventType.getName() + " (" + eventType.getDesc() + "): " + data);
	}
}
