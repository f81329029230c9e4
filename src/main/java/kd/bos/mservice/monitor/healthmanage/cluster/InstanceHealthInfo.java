package kd.bos.mservice.monitor.healthmanage.cluster;

/**
 * One cluster node's health: when it last broadcast, when it was read, and its level.
 */
public class InstanceHealthInfo {

	private String instanceId;
	private long instanceUpdateTime;
	private long curTouchTime;
	private int level;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setInstanceUpdateTime(long instanceUpdateTime) {
		this.instanceUpdateTime = instanceUpdateTime;
	}

	public void setCurTouchTime(long curTouchTime) {
		this.curTouchTime = curTouchTime;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
