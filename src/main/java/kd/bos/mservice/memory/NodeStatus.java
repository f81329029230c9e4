/*
 * Node health states, each with a string name that getType maps back to its constant.
 */
package kd.bos.mservice.memory;

import java.util.HashMap;

public enum NodeStatus {

	NORMAL("NORMAL"), QUARANTINE("QUARATINE"), STOP("STOP");

	private String name;
	private static HashMap<String, NodeStatus> map;

	private NodeStatus(String name) {
		this.name = name;
		// Enum constants are built before a static map initialiser would run, so getMap creates
		// the map lazily; getType matches getName() values, not name().
		getMap().put(name, this);
	}

	public String getName() {
		return this.name;
	}

	private static synchronized HashMap<String, NodeStatus> getMap() {
		if (map == null) {
			map = new HashMap<>(4);
		}
		return map;
	}

	public static NodeStatus getType(String name) {
		return map.get(name);
	}
}
