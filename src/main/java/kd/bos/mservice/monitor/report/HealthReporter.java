/*
 * init logs the instance's cluster, app, id and local IP once. report logs one multi-line entry:
 * this node's health, the last TPS from TpsMetric, then one line per cluster instance held by
 * ClusterHealth.
 */
package kd.bos.mservice.monitor.report;

import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.monitor.healthmanage.cluster.ClusterHealth;
import kd.bos.mservice.monitor.healthmanage.cluster.InstanceHealthInfo;
import kd.bos.mservice.monitor.healthmanage.inspect.TpsMetric;
import kd.bos.mservice.monitor.healthmanage.node.NodeHealth;
import kd.bos.util.NetAddressUtils;

/**
 * Writes the node's and the cluster's health to the log.
 */
public class HealthReporter {

	private static final HealthReporter instance = new HealthReporter();
	private static Log log = LogFactory.getLog(HealthReporter.class);
	/**
	 * compareAndSet lets only the first init call write the banner, even when threads race, and
	 * later calls do nothing.
	 */
	private final AtomicBoolean inited = new AtomicBoolean(false);

	public static HealthReporter getInstance() {
		return instance;
	}

	public void init() {
		if (inited.compareAndSet(false, true)) {
			log.info("health report of cluster " + Instance.getClusterName() + ", app " + Instance.getAppName()
					+ ", instance " + Instance.getInstanceId() + " at " + NetAddressUtils.getLocalIpAddress());
		}
	}

	public void report() {
		// The node health is appended through WorstIndicatorInfo.toString, which prints its name,
		// level and description.
		StringBuilder sb = new StringBuilder("node health: ").append(NodeHealth.getNodeHealth())
				.append(", tps: ").append(TpsMetric.getInstance().getLastTps());
		// The list reference is read once, so an updateHealth call during the loop swaps the
		// reference without changing this iteration.
		for (InstanceHealthInfo info : ClusterHealth.getInstanceHealthInfos()) {
			sb.append("\r\n").append(info.getInstanceId()).append(" level:").append(info.getLevel());
		}
		log.info(sb.toString());
	}
}
