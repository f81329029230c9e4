/*
 * Node-wide corrective steps: a requested GC, and running the actions that each named indicator
 * returns from actionsWhenExceptions.
 */
package kd.bos.mservice.monitor.action;

import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.healthmanage.indicator.IndicatorChain;

public class NodeAction {

	private static Log log = LogFactory.getLog(NodeAction.class);

	public static void performFullGc() {
		log.warn("perform full gc");
		// This only asks the JVM for a collection, and a JVM option can make it ignore the
		// request.
		System.gc();
	}

	/**
	 * Runs, in order, the actions of each named indicator.
	 */
	public static void notifyAction(Set<String> indicatorNames) {
		// Each name must belong to an indicator registered in IndicatorChain, because the result
		// of the map lookup is used directly.
		for (String name : indicatorNames) {
			for (Action action : IndicatorChain.getInstance().getIndicators().get(name).actionsWhenExceptions()) {
				action.execute();
			}
		}
	}
}
