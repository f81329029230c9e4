/*
 * Contract for one health check. IndicatorChain stores it under getName and samples it through
 * touch. NodeAction runs its actionsWhenExceptions, which are none by default, and
 * UnhealthInfomationCollector reads getHealthDetail and getAssistDiagnoseType.
 */
package kd.bos.mservice.monitor.items;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.mservice.monitor.HealthLevel;
import kd.bos.mservice.monitor.action.Action;

/**
 * A health indicator of the node, touched every other second.
 */
public interface Indicator {

	HealthLevel getHealthLevel();

	String getName();

	String getDesc();

	String getHealthDetail();

	void touch();

	boolean canResponse();

	boolean isOnlyMservice();

	Set<String> getAssistDiagnoseType();

	default List<Action> actionsWhenExceptions() {
		return Collections.emptyList();
	}

	default boolean $configEnable() {
		return true;
	}

	/**
	 * isEnable defaults to $configEnable, which is itself true by default, so an indicator that
	 * overrides neither is always sampled.
	 */
	default boolean isEnable() {
		return $configEnable();
	}
}
