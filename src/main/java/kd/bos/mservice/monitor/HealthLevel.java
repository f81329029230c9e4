package kd.bos.mservice.monitor;

/**
 * Health of an indicator or a node; getLevel() rises from INITIAL to ERROR.
 */
public enum HealthLevel {

	INITIAL, NORMAL, BUSY, OVERLOAD, ERROR;

	public int getLevel() {
		return ordinal();
	}
}
