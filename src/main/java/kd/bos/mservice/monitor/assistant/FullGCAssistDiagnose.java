package kd.bos.mservice.monitor.assistant;

/**
 * Holds the memory detail of the last full GC.
 */
public class FullGCAssistDiagnose {

	private static final FullGCAssistDiagnose instance = new FullGCAssistDiagnose();

	private volatile String lastGcInfo;

	public static FullGCAssistDiagnose getInstance() {
		return instance;
	}

	public void setLastGcInfo(String lastGcInfo) {
		this.lastGcInfo = lastGcInfo;
	}

	public String getLastGcInfo() {
		return lastGcInfo;
	}
}
