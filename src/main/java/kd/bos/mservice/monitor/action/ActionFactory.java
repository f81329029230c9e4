package kd.bos.mservice.monitor.action;

import kd.bos.mservice.monitor.action.impl.Dump;
import kd.bos.mservice.monitor.action.impl.Pause;
import kd.bos.mservice.monitor.action.impl.Restart;

public class ActionFactory {

	/**
	 * A new action for "pause", "dump" or "restart"; null for any other name.
	 */
	public static Action getExcutor(String name) {
		switch (name) {
			case "pause":
				return new Pause();
			case "dump":
				return new Dump();
			case "restart":
				return new Restart();
			default:
				return null;
		}
	}
}
