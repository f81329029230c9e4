package kd.bos.mservice.monitor.healthmanage.cluster;

import java.util.Set;

import kd.bos.mservice.monitor.healthmanage.indicator.WorstIndicatorInfo;

/**
 * 服务健康数据广播，通过redis
 */
public interface ClusterNotifyHealth {

	/**
	 * 广播自己的健康状态，放入redis
	 * @param worst
	 */
	void broadcastHealth(WorstIndicatorInfo worst);

	/**
	 * 从redis获取集群节点的健康状态
	 */
	void receiveHealth();

	/**
	 * Names of the apps running in the cluster nodes.
	 */
	Set<String> getClusterAppName();

	/**
	 * redis中获取当前集群节点appids
	 * @return set of appids
	 */
	Set<String> getClusterAppIds();

}
