package kd.bos.mservice.monitor.action;

/**
 * What an action is run for: the indicator, its description and level, and the seconds to wait.
 */
public class ActionParam {

	private String indicator;
	private String desc;
	private int level;
	private int waitSeconds;

	public ActionParam withIndicator(String indicator) {
		this.indicator = indicator;
		return this;
	}

	public ActionParam withDesc(String desc) {
		this.desc = desc;
		return this;
	}

	public ActionParam withLevel(int level) {
		this.level = level;
		return this;
	}

	public ActionParam withWaitSeconds(int waitSeconds) {
		this.waitSeconds = waitSeconds;
		return this;
	}

	public String getIndicator() {
		return indicator;
	}

	public String getDesc() {
		return desc;
	}

	public int getLevel() {
		return level;
	}

	public int getWaitSeconds() {
		return waitSeconds;
	}
}
