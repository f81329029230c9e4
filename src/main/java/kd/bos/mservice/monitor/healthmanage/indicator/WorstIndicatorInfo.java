/*
 * Mutable result of a node health check: the name, level and description of the worst indicator,
 * plus two sets of indicator names filled by callers. The sets are HashSets, so adding a name
 * twice keeps one copy and iteration order is unspecified. toString prints only the name, level
 * and description.
 */
package kd.bos.mservice.monitor.healthmanage.indicator;

import java.util.HashSet;
import java.util.Set;

/**
 * The worst indicator of the node, and the names of the unhealthy and of the error indicators.
 */
public class WorstIndicatorInfo {

	private String name;
	private int level;
	private String des;
	private final Set<String> unHealthIndicators = new HashSet<>(2);
	private final Set<String> errorIndicators = new HashSet<>(2);

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public void addUnHealthIndicator(String indicatorName) {
		unHealthIndicators.add(indicatorName);
	}

	public void addErrorIndicator(String indicatorName) {
		errorIndicators.add(indicatorName);
	}

	/**
	 * Returns the live set rather than a copy, so a caller's changes show in this object.
	 */
	public Set<String> getUnHealthIndicators() {
		return unHealthIndicators;
	}

	public Set<String> getErrorIndicators() {
		return errorIndicators;
	}

	@Override
	public String toString() {
		return "name:" + name + ",level:" + level + ",des:" + des;
	}
}
