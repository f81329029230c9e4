import kd.bos.mservice.fullgc.FullGcManage;
import kd.bos.mservice.monitor.healthmanage.node.NodeHealth;

/**
 * Does the host's part: starts node health, then listens for full GCs on the main thread.
 */
public class HealthManageStart {

	public static void main(String[] args) throws Exception {
		NodeHealth.init();
		new FullGcManage().listen();
	}
}
